/*
 * Makes a FrameLayout whose height is always its measured width times a multiplier read from the
 * height_multiplier dimension resource.
 */
package dev.ralvirex.frames.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout

import dev.ralvirex.frames.R

class PortraitFrameLayout(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs, 0) {

    /**
     * Falls back to 1.25 when the resource cannot be read or holds zero or less.
     */
    private val aspectMultiplier: Float = context.runCatching {
        TypedValue().also {
            getResources().getValue(R.dimen.height_multiplier, it, true)
        }.float
    }.getOrDefault(1.25f).takeIf { it > 0f } ?: 1.25f

    /**
     * The parent's height constraint is ignored: a 400 px width gives an exact 500 px height at
     * 1.25.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wSize = MeasureSpec.getSize(widthMeasureSpec)
        super.onMeasure(
            widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                (wSize * aspectMultiplier).toInt(), MeasureSpec.EXACTLY
            )
        )
    }
}
