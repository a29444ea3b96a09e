/*
 * Sizes the view's height from its measured width times a multiplier, which starts from
 * R.dimen.height_multiplier and can be changed at run time.
 */
package dev.ralvirex.frames.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import dev.ralvirex.frames.R

/** Wallpaper thumbnail whose height is its width times a multiplier (portrait by default). */
class PortraitImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    /**
     * With 1.5, a view 400 px wide is measured 600 px tall.
     */
    private var heightMultiplier = ResourcesCompat.getFloat(resources, R.dimen.height_multiplier)

    fun setHeightMultiplier(multiplier: Float) {
        // Zero, negative and unchanged values are ignored, so they cause no relayout.
        if (multiplier <= 0f || multiplier == heightMultiplier) return
        heightMultiplier = multiplier
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // EXACTLY overrides any height the parent offered; the width spec passes through
        // unchanged.
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec((width * heightMultiplier).toInt(), MeasureSpec.EXACTLY),
        )
    }
}
