package dev.ralvirex.frames.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

/** The favourite toggle on a wallpaper tile. */
class FavoriteCheckbox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatCheckBox(context, attrs)
