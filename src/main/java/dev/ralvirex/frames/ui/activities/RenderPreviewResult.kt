/*
 * Builds the Studio preview frame by rendering the clock composition over black at the
 * background's size, then drawing selection outlines on top. When the clock is angled, each
 * outline is drawn with the canvas rotated about that element's anchor. The clock bounds and
 * custom-text line bounds are returned with the bitmap, and any exception yields null instead.
 */
package dev.ralvirex.frames.ui.activities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import dev.ralvirex.frames.ui.live.DepthClockConfig
import dev.ralvirex.frames.ui.live.DepthClockRenderer

/**
 * Render the full preview frame on the calling thread and return the bitmap,
 * the clock bounds and the custom text line bounds (or null on failure).
 */
internal fun DepthClockStudioActivity.renderPreviewResult(
    config: DepthClockConfig,
    bg: Bitmap,
    fg: Bitmap,
): Triple<Bitmap, RectF, Pair<RectF, RectF>>? {
    return try {
        val typeface = resolveTypefaceCachedByKey(config.fontFamily)
        val is24Hour = DepthClockRenderer.resolveIs24Hour(this, config)
        val now = System.currentTimeMillis()
        val clockBounds = DepthClockRenderer.computeClockBounds(bg.width, bg.height, config, typeface, is24Hour, now)
        val hasCustom = config.showCustomText && config.customText2.trim().isNotBlank()
        val customBounds = if (hasCustom) {
            DepthClockRenderer.computeCustomTextLineBounds(bg.width, bg.height, config, typeface)
        } else {
            RectF() to RectF()
        }
        val bitmap = Bitmap.createBitmap(bg.width, bg.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The black fill shows through wherever the draw leaves pixels uncovered.
        canvas.drawColor(Color.BLACK)
        DepthClockRenderer.draw(canvas, bg.width, bg.height, bg, fg, config, typeface, is24Hour, now)

        // Selection outlines follow the clock rotation; with custom text each line gets its own outline.
        val rot = config.clockAngle
        val hasRot = rot != 0f
        if (hasCustom) {
            // With custom text, the first rect from the line-bounds call is outlined instead of
            // clockBounds.
            val (clockFrame, customFrameRaw) = customBounds
            if (hasRot) {
                canvas.save()
                // The pivot is the clock position as a fraction of the bitmap size, e.g. 0.5 × 720
                // = 360 px.
                canvas.rotate(rot, bg.width * config.clockPositionX, bg.height * config.clockPositionY)
            }
            drawClockSelectionOutline(canvas, clockFrame, bg.width, bg.height)
            // Restore is paired with save only when rotated, so later outlines start unrotated.
            if (hasRot) canvas.restore()

            if (!customFrameRaw.isEmpty) { // line-2 only
                if (hasRot) {
                    canvas.save()
                    canvas.rotate(rot, bg.width * config.textLine2PosX, bg.height * config.textLine2PosY)
                }
                drawClockSelectionOutline(canvas, customFrameRaw, bg.width, bg.height)
                if (hasRot) canvas.restore()
            }
        } else {
            if (hasRot) {
                canvas.save()
                canvas.rotate(rot, bg.width * config.clockPositionX, bg.height * config.clockPositionY)
            }
            drawClockSelectionOutline(canvas, clockBounds, bg.width, bg.height)
            if (hasRot) canvas.restore()
        }
        Triple(bitmap, clockBounds, customBounds)
    } catch (t: Throwable) { null }
}
