package extensions

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** Shows [sheet] under its class name. */
fun FragmentManager.showSheet(sheet: DialogFragment) = sheet.show(this, sheet.javaClass.simpleName)
