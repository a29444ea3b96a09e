package dev.ralvirex.frames.ui.diy

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import dev.ralvirex.frames.ui.live.DepthClockConfig

/**
 * Represents a single overlay layer drawn on the DIY canvas.
 * Position is stored as fractions of the canvas, relative to the layer's
 * center. Scale is a multiplier on the layer's base size.
 */
sealed class DiyLayer {
    /** Rotation in degrees. */
    var rotation: Float = 0f

    /** Center position as a fraction (0..1) of the canvas/view. */
    var centerX: Float = 0.5f
    var centerY: Float = 0.5f

    /** Uniform scale multiplier applied on top of the base size. */
    var scale: Float = 1f
    var effect: DiyEffect = DiyEffect.NONE

    /** Returns a duplicate offset 0.04 in x/y (capped at 1.1) so it doesn't sit
     * exactly on top of the source; same content/effect/angle/scale (ImageLayer
     * gets its own copy of the source bitmap, which replaceBitmap may recycle;
     * TextLayer shares the immutable String + typeface).
     *
     * `when` is exhaustive over the sealed subclasses, so adding/removing a
     * subclass forces this to be revisited. */
    fun duplicated(): DiyLayer = when (this) {
        is ImageLayer -> ImageLayer(bitmap.copy(Bitmap.Config.ARGB_8888, false), isCutout, isPlaceholder, isSlot, isSample, frameStyle).apply {
            // The render cache and content sizes are not copied. The copy builds its own on its
            // first renderBitmap().
            isSticker = this@DiyLayer.isSticker
            maskShape = this@DiyLayer.maskShape
            outlineWidthFraction = this@DiyLayer.outlineWidthFraction
            outlineColor = this@DiyLayer.outlineColor
            slotAspect = this@DiyLayer.slotAspect
            cropZoom = this@DiyLayer.cropZoom
            cropOffsetX = this@DiyLayer.cropOffsetX
            cropOffsetY = this@DiyLayer.cropOffsetY
        }
        is TextLayer -> TextLayer(text, fontKey, color).apply {
            typeface = this@DiyLayer.typeface
        }
        is ClockLayer -> ClockLayer(fontKey, color, showDate, isCustomText, customText).apply {
            typeface = this@DiyLayer.typeface
        }
    }.also { copy ->
        copy.centerX = (centerX + 0.04f).coerceAtMost(1.1f)
        copy.centerY = (centerY + 0.04f).coerceAtMost(1.1f)
        copy.scale = scale
        copy.rotation = rotation
        copy.effect = effect
    }

    /**
     * A live clock/date element. Carries no rendered bitmap; it is turned
     * into a [DepthClockConfig] using [toConfig].
     */
    class ClockLayer(
        var fontKey: String = "",
        var color: Int = Color.BLACK,
        var showDate: Boolean = true,
        var isCustomText: Boolean = false,
        var customText: String = "",
    ) : DiyLayer() {
        /** Resolved font; null until set. */
        var typeface: Typeface? = null

        /** Builds a clock config at the layer's position, offset by the given deltas. */
        fun toConfig(dx: Float, dy: Float, baseSize: Float, dRotation: Float): DepthClockConfig =
            DepthClockConfig(
                fontFamily = fontKey,
                clockColor = color,
                hourColor = color,
                minuteColor = color,
                dateColor = color,
                clockSizeFraction = BASE_SIZE_FRACTION * scale * baseSize,
                clockPositionX = centerX + dx,
                clockPositionY = centerY + dy,
                clockAngle = rotation + dRotation,
                showDate = showDate && !isCustomText,
                showCustomText = isCustomText,
                customText = customText,
            )

        companion object {
            /** Clock text size at scale 1. */
            private const val BASE_SIZE_FRACTION = 0.10f
        }
    }

    class ImageLayer(
        bitmap: Bitmap,
        /** True when this layer's bitmap already carries transparent pixels
         *  (auto-cutout). */
        val isCutout: Boolean = false,
        /** Default/fill layer; not cover-cropped until its bitmap is replaced. */
        var isPlaceholder: Boolean = false,
        /** Cover-cropped to [slotAspect] when rendered. */
        var isSlot: Boolean = false,
        /** Marks a sample photo. */
        var isSample: Boolean = false,
        /** Decorative frame drawn around the photo; applied only when no mask is set. */
        var frameStyle: FrameStyle = FrameStyle.NONE,
    ) : DiyLayer() {
        /**
         * Only replaceBitmap() can change the source, which keeps the cache and crop reset
         * together with it.
         */
        var bitmap: Bitmap = bitmap
            private set

        /** True when the layer is a die-cut sticker. */
        var isSticker: Boolean = false

        /**
         * The output aspect when this photo is bound to a slot (0 = free,
         * no binding). Lets render cover-crop the photo to that aspect.
         */
        var slotAspect: Float = 0f

        /** Optional mask applied after the slot crop. */
        var maskShape: MaskShape = MaskShape.NONE

        /** Outline width as a fraction of the bitmap width; 0 = no outline. */
        var outlineWidthFraction: Float = 0f

        /** Per-photo outline colour; white by default. */
        var outlineColor: Int = Color.WHITE

        /**
         * Interactive cover-crop zoom for slot photos. `1f` is the largest-fit
         * crop; values above 1 crop more tightly to the same cell.
         */
        var cropZoom: Float = 1f

        /** Horizontal source-crop offset, 0 (left) to 1 (right). */
        var cropOffsetX: Float = 0.5f

        /** Vertical source-crop offset, 0 (top) to 1 (bottom). */
        var cropOffsetY: Float = 0.5f

        /** Post-crop, pre-outline raster dimensions; maintained by commitRender. */
        var contentWidth: Int = bitmap.width
            /**
             * Holds the source size until the first commitRender().
             */
            private set

        var contentHeight: Int = bitmap.height
            private set

        class RenderResult(
            val bitmap: Bitmap,
            val contentWidth: Int,
            val contentHeight: Int,
        )

        /** The last render, if any (see [renderBitmap]). */
        var renderCache: Bitmap? = null
            private set

        private fun cropForSlot(bitmap: Bitmap): Bitmap {
            val srcW = bitmap.width
            val srcH = bitmap.height
            val srcAspect = srcW.toFloat() / srcH
            val domainW: Float
            val domainH: Float
            // Picks the largest rectangle of slotAspect that fits inside the source. For a
            // 4000x3000 source and slotAspect 1, this gives a 3000x3000 domain. buildRender only
            // calls this when slotAspect > 0, which keeps the division below finite.
            if (srcAspect > slotAspect) {
                domainH = srcH.toFloat()
                domainW = domainH * slotAspect
            } else {
                domainW = srcW.toFloat()
                domainH = domainW / slotAspect
            }
            val zoom = cropZoom.coerceIn(1f, MAX_CROP_ZOOM)
            // Zoom shrinks the domain. At zoom 2 the 3000x3000 domain becomes a 1500x1500 crop.
            // The bounds keep the crop at least 1 px and never wider or taller than the source, so
            // createBitmap gets valid sizes.
            val cropW = (domainW / zoom).toInt().coerceIn(1, srcW)
            val cropH = (domainH / zoom).toInt().coerceIn(1, srcH)
            // The offset spreads the leftover width. (4000-1500)*0.5 gives left 1250, and top is
            // (3000-1500)*0.5, which gives 750. Clamping keeps left+cropW within the source.
            val left = ((srcW - cropW) * cropOffsetX.coerceIn(0f, 1f))
                .toInt()
                .coerceIn(0, srcW - cropW)
            val top = ((srcH - cropH) * cropOffsetY.coerceIn(0f, 1f))
                .toInt()
                .coerceIn(0, srcH - cropH)
            return Bitmap.createBitmap(bitmap, left, top, cropW, cropH)
        }

        /** Pure crop + masking + framing + outline work. */
        fun buildRender(): RenderResult {
            var current: Bitmap = bitmap
            // Placeholders and free layers (slotAspect 0) keep the whole source.
            if (isSlot && !isPlaceholder && slotAspect > 0f) {
                current = cropForSlot(current)
            }
            if (maskShape != MaskShape.NONE) {
                val masked = MaskShapes.applyMask(current, maskShape)
                // Only intermediates are recycled. The source and a mask result that is the same
                // object must survive.
                if (current !== bitmap && current !== masked && !current.isRecycled) {
                    current.recycle()
                }
                current = masked
            }
            // A mask takes precedence, so a frame is skipped whenever a mask is set.
            if (frameStyle != FrameStyle.NONE && maskShape == MaskShape.NONE) {
                val framed = FrameStyles.applyFrame(current, frameStyle)
                if (current !== bitmap && !current.isRecycled) {
                    current.recycle()
                }
                current = framed
            }
            // Captured before the outline, so these sizes exclude the outline padding.
            val contentWidth = current.width
            val contentHeight = current.height
            val result = if (outlineWidthFraction > 0f) {
                // Thickness follows the content width with a 1 px floor. 800 px at 0.02 gives 16
                // px.
                val thickness = (current.width * outlineWidthFraction).toInt().coerceAtLeast(1)
                OutlineUtils.createOutlined(current, thickness, outlineColor)
            } else {
                current
            }
            // Recycle the intermediate unless it is the source or the result itself.
            if (current !== bitmap && result !== current && !current.isRecycled) {
                current.recycle()
            }
            return RenderResult(result, contentWidth, contentHeight)
        }

        /** Commits a buildRender result, recycling the previous cache. */
        fun commitRender(result: RenderResult) {
            // Never recycles the source or the bitmap being installed, since both stay in use.
            renderCache?.takeIf { it !== bitmap && it !== result.bitmap && !it.isRecycled }?.recycle()
            renderCache = result.bitmap
            contentWidth = result.contentWidth
            contentHeight = result.contentHeight
        }

        /** Drops a cached render so the next renderBitmap() rebuilds it. */
        fun releaseCache() {
            // Drops only the reference and does not recycle it.
            renderCache = null
        }

        /** The image actually drawn on the canvas: the source cropped, masked,
         *  framed and/or outlined per the layer settings. Cached. */
        fun renderBitmap(): Bitmap {
            // A cache that was recycled elsewhere counts as missing and is rebuilt.
            renderCache?.takeIf { !it.isRecycled }?.let { return it }
            val result = buildRender()
            commitRender(result)
            return result.bitmap
        }

        /**
         * Swaps in a new source bitmap. Transforms stay where the user put them,
         * the crop is reset, and the mask/outline are re-applied inside
         * renderBitmap(). Recycles the previously owned source.
         */
        fun replaceBitmap(newBitmap: Bitmap) {
            val old = bitmap
            // The cache is cleared before the swap so renderBitmap() cannot return a render of the
            // old source.
            releaseCache()
            bitmap = newBitmap
            isPlaceholder = false
            cropZoom = 1f
            cropOffsetX = 0.5f
            cropOffsetY = 0.5f
            // The replaced source is recycled here, so no other holder may draw it afterwards.
            if (old !== newBitmap && !old.isRecycled) {
                old.recycle()
            }
        }

        companion object {
            /**
             * Upper bound applied to cropZoom in cropForSlot. The lower bound is 1, the
             * largest-fit crop.
             */
            const val MAX_CROP_ZOOM = 4f
        }
    }

    /** A free text element. */
    class TextLayer(
        var text: String,
        var fontKey: String = "",
        var color: Int = Color.WHITE,
    ) : DiyLayer() {
        /** Resolved font; null until set. */
        var typeface: Typeface? = null
    }
}
