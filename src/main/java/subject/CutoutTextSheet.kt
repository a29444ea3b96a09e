/*
 * Builds, in code, a bottom sheet for composing a text sticker: a text field, a row of font chips,
 * a row of colour chips and an add button. Each chip stores its font family name or colour int in
 * its tag, and the button reads those tags back when tapped. In both rows the first chip is
 * checked at the start and a selection is required, so the user cannot leave a row with nothing
 * chosen.
 */
package subject

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import dev.ralvirex.frames.R

/** Composes a text sticker: the text, a font family and a colour. */
class CutoutTextSheet : BottomSheetDialogFragment() {

    /**
     * Called once for each accepted tap of the add button, with text that is trimmed and not
     * empty. The default does nothing, so the host must assign this to receive the result.
     */
    var onTextComposed: (text: String, fontFamily: String, color: Int) -> Unit = { _, _, _ -> }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // 16 dp converted to pixels, for example 32 px at density 2.
        val pad = (16 * resources.displayMetrics.density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
        }
        val input = EditText(context).apply { setHint(R.string.cutout_text_hint) }
        root.addView(input)
        val fonts = ChipGroup(context).apply { isSingleSelection = true; isSelectionRequired = true }
        FONTS.forEach { family ->
            fonts.addView(Chip(context).apply {
                text = family
                // Each chip shows its own family in bold as a preview.
                typeface = Typeface.create(family, Typeface.BOLD)
                isCheckable = true
                tag = family
            })
        }
        (fonts.getChildAt(0) as Chip).isChecked = true
        root.addView(fonts)
        val colors = ChipGroup(context).apply { isSingleSelection = true; isSelectionRequired = true }
        COLORS.forEach { color ->
            colors.addView(Chip(context).apply {
                chipBackgroundColor = android.content.res.ColorStateList.valueOf(color)
                isCheckable = true
                // Colour chips carry no text, so the colour's eight-digit hex ARGB form serves as
                // their accessibility label.
                contentDescription = String.format("#%08X", color)
                tag = color
            })
        }
        (colors.getChildAt(0) as Chip).isChecked = true
        root.addView(colors)
        root.addView(MaterialButton(context).apply {
            setText(R.string.cutout_text_add)
            setOnClickListener {
                val text = input.text.toString().trim()
                // Text that is empty or only whitespace keeps the sheet open and skips the
                // callback.
                if (text.isEmpty()) return@setOnClickListener
                // When nothing is checked, checkedChipId is View.NO_ID, findViewById returns null,
                // and the first font is used instead; the same applies to the colour on the next
                // line.
                val family = fonts.findViewById<Chip>(fonts.checkedChipId)?.tag as? String ?: FONTS[0]
                val color = colors.findViewById<Chip>(colors.checkedChipId)?.tag as? Int ?: COLORS[0]
                // The sheet is dismissed before the callback runs, so the host receives the text
                // while the sheet is already closing.
                dismiss()
                onTextComposed(text, family, color)
            }
        })
        return root
    }

    private companion object {
        val FONTS = arrayOf("sans-serif", "serif", "monospace", "cursive")
        val COLORS = intArrayOf(Color.WHITE, Color.BLACK, -45747, -11264, -13787941)
    }
}
