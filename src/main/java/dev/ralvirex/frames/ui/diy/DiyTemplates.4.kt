package dev.ralvirex.frames.ui.diy

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RadialGradient
import android.graphics.Shader
import androidx.core.graphics.createBitmap
import androidx.core.graphics.toColorInt
import cache.BitmapCacheKey
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

object DiyTemplates {
    /**
     * 16 * 1024 * 1024 = 16,777,216 bytes. A 300x300 heart from createBitmap (ARGB_8888 by
     * default) takes 300 * 300 * 4 = 360,000 bytes, so about 46 of them fit.
     */
    private const val BITMAP_CACHE_SIZE_BYTES = 16 * 1024 * 1024

    private val decorBitmapCache = OwnedBitmapLruCache<BitmapCacheKey>(BITMAP_CACHE_SIZE_BYTES)

    enum class DecorType {
        TAPE,
        SHEET,
        HEART,
        HEART_OUTLINE,
        SPRIG,
        BARS,
        LIGHTS,
        FLOWER,
        CIRCLE_DOODLE,
        ARROW,
        HIBISCUS,
        SUNFLOWER,
        TORN_SHEET,
        HEART_FEATHER,
        GINGHAM_TAPE,
        POLKA_TAPE,
        GINGHAM_PATCH,
        CHERRY_PATCH,
        GINGHAM_BOW,
        DAISY,
        HEART_FLOWER,
        CHERRIES,
        LIST_NOTE,
        STITCHED_HEART,
        CLOTHESPIN,
        LINED_CARD,
        STAR_PATCH,
        RIBBON_BOW,
        DRIED_LEAF
    }

    // Hands out a copy of the cached master bitmap, rendering and caching it on a miss.
    private fun createDecorBitmap(type: DecorType, color: Int, accentColor: Int = 0): Bitmap {
        // Type, color and accent together form the key, so the same type in a different color
        // renders and caches its own master. Callers that omit the accent share the entry keyed
        // with 0.
        val key = BitmapCacheKey(type, color, accentColor)
        val cache = decorBitmapCache
        copyCachedBitmap(cache, key)?.let { return it }
        // renderDecorBitmap runs only on a miss.
        return cacheMasterAndCopy(cache, key, renderDecorBitmap(type, color, accentColor))
    }

    private fun createHeartBitmap(color: Int): Bitmap {
        val size = 300
        val bitmap = createBitmap(size, size)
        val canvas = Canvas(bitmap)
        canvas.drawPath(
            MaskShapes.buildPath(MaskShape.HEART, size.toFloat(), size.toFloat()),
            Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color })
        return bitmap
    }

    private fun createCherryPatchBitmap(color: Int): Bitmap {
        val width = 400
        val height = 340
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)
        val inset = width * 0.062f
        val left = inset
        val top = inset
        val right = width - inset
        val bottom = height - inset
        // Order matters: the shadow and frayed edge go down first, then the solid patch covers
        // their inner part. Only the fringe outside the rect stays visible.
        drawScrapShadow(canvas, left, top, right, bottom, width * 0.013f)
        drawFraying(canvas, left, top, right, bottom, shade(color, 0.88f), inset * 0.85f)
        canvas.drawRect(left, top, right, bottom, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color })
        canvas.save()
        // The clip keeps cherries that spill past the patch edge from drawing onto the fringe. The
        // restore after the loops removes it again.
        canvas.clipRect(left, top, right, bottom)

        val cherry = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = "#C8202A".toColorInt() }
        val leaf = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = "#5C7A3C".toColorInt()
            style = Paint.Style.STROKE
            strokeWidth = width * 0.008f
            strokeCap = Paint.Cap.ROUND
        }
        val leafFill = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = "#5C7A3C".toColorInt() }
        val columns = 2
        val rows = 2
        for (row in 0 until rows) {
            for (column in 0 until columns) {
                // Odd rows shift right by 0.35 of a column. On this 400x340 patch, row 1, column 1
                // centers at 24.8 + 350.4 * 0.925 ≈ 348.9. Its right cherry reaches about 382,
                // which is past the clipped edge at 375.2.
                val centerX = left + (right - left) *
                    ((column + 0.5f + if (row % 2 == 0) 0f else 0.35f) / columns.toFloat())
                val centerY = top + (bottom - top) * ((row + 0.5f) / rows.toFloat())
                val radius = width * 0.085f
                val stemPath = Path().apply {
                    moveTo(centerX, centerY - radius * 1.1f)
                    quadTo(centerX - radius * 0.7f, centerY - radius * 0.5f,
                        centerX - radius * 0.55f, centerY + radius * 0.15f)
                }
                canvas.drawPath(stemPath, leaf)
                val stemPath2 = Path().apply {
                    moveTo(centerX, centerY - radius * 1.1f)
                    quadTo(centerX + radius * 0.7f, centerY - radius * 0.4f,
                        centerX + radius * 0.55f, centerY + radius * 0.2f)
                }
                canvas.drawPath(stemPath2, leaf)
                canvas.drawCircle(centerX - radius * 0.55f, centerY + radius * 0.55f,
                    radius * 0.42f, cherry)
                canvas.drawCircle(centerX + radius * 0.55f, centerY + radius * 0.6f,
                    radius * 0.42f, cherry)
                canvas.save()
                // The leaf is rotated -35° about the stem top. The save/restore pair keeps the
                // rotation out of the next cherry's coordinates.
                canvas.rotate(-35f, centerX, centerY - radius * 1.1f)
                canvas.drawOval(centerX, centerY - radius * 1.35f,
                    centerX + radius * 0.8f, centerY - radius * 0.85f, leafFill)
                canvas.restore()
            }
        }
        canvas.restore()
        return bitmap
    }

    private fun createGinghamBowBitmap(color: Int): Bitmap =
        createBowBitmap(color, true)

    private fun createClothespinBitmap(color: Int, accentColor: Int): Bitmap {
        val width = 260
        val height = 440
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)
        val left = width * 0.26f
        val right = width * 0.74f
        val top = height * 0.2f
        val bottom = height * 0.97f

        canvas.save()
        // The shadow is the same rect offset right and down and blurred. It is drawn before the
        // body so the body covers all but its offset edge.
        canvas.translate(width * 0.03f, width * 0.045f)
        canvas.drawRect(left, top, right, bottom, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = "#3D000000".toColorInt()
            maskFilter = BlurMaskFilter(width * 0.05f, BlurMaskFilter.Blur.NORMAL)
        })
        canvas.restore()

        canvas.drawRect(left, top, right, bottom, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(left, 0f, right, 0f,
                intArrayOf(towardWhite(color, 0.3f), color, shade(color, 0.74f)),
                floatArrayOf(0f, 0.45f, 1f), Shader.TileMode.CLAMP)
        })
        canvas.drawLine(width * 0.5f, top, width * 0.5f, bottom, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = shade(color, 0.62f)
            strokeWidth = width * 0.022f
        })
        canvas.drawRect(width * 0.44f, height * 0.86f, width * 0.56f, bottom,
            Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = shade(color, 0.55f) })
        canvas.drawRect(left, height * 0.46f, right, height * 0.54f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = shade(color, 0.8f) })

        canvas.drawLine(left - width * 0.06f, height * 0.5f, right + width * 0.06f, height * 0.5f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = "#9AA0A6".toColorInt()
                style = Paint.Style.STROKE
                strokeWidth = width * 0.045f
                strokeCap = Paint.Cap.ROUND
            })
        val hooks = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = "#9AA0A6".toColorInt()
            style = Paint.Style.STROKE
            strokeWidth = width * 0.045f
            strokeCap = Paint.Cap.ROUND
        }
        canvas.drawCircle(left - width * 0.02f, height * 0.5f, width * 0.1f, hooks)
        canvas.drawCircle(right + width * 0.02f, height * 0.5f, width * 0.1f, hooks)

        // An accent of 0, which is also the default, falls back to the built-in red. A fully
        // transparent black accent therefore cannot be chosen.
        val clipHeart = if (accentColor != 0) accentColor else "#C8302A".toColorInt()
        val clipSize = width * 0.86f
        canvas.save()
        // This centers the heart horizontally: clipSize = 223.6, so the offset is (260 - 223.6) /
        // 2 = 18.2. The gradient and highlight below use the heart's local coordinates because of
        // this translate.
        canvas.translate((width - clipSize) / 2f, height * 0.01f)
        val clipPath = MaskShapes.buildPath(MaskShape.HEART, clipSize, clipSize)
        canvas.drawPath(clipPath, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = RadialGradient(clipSize * 0.36f, clipSize * 0.32f, clipSize * 0.85f,
                towardWhite(clipHeart, 0.28f), shade(clipHeart, 0.7f), Shader.TileMode.CLAMP)
        })
        canvas.drawCircle(clipSize * 0.33f, clipSize * 0.3f, clipSize * 0.07f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = Color.WHITE
                alpha = 190
            })
        canvas.restore()
        return bitmap
    }

    private fun createDaisyBitmap(color: Int): Bitmap {
        val size = 340
        val bitmap = createBitmap(size, size)
        val canvas = Canvas(bitmap)
        val center = size / 2f

        // Each petal is an oval drawn upright, then rotated into place. The 22.5° start puts
        // petals between the axes rather than on them.
        fun petals(scale: Float, paintFor: (Float, Float) -> Paint) {
            repeat(8) { index ->
                canvas.save()
                canvas.rotate(index * 45f + 22.5f, center, center)
                // At scale 1, tipY = 170 - 149.6 = 20.4. baseY stays at 180.2 whatever the scale,
                // so every layer's petals run under the center disc.
                val tipY = center - size * 0.44f * scale
                val baseY = center + size * 0.03f
                val halfWidth = size * 0.125f * scale
                canvas.drawOval(center - halfWidth, tipY, center + halfWidth, baseY,
                    paintFor(tipY, baseY))
                canvas.restore()
            }
        }

        // Three passes of the petals: a blurred shadow offset down-right, a 7% larger darker rim,
        // then the gradient fill on top. Reordering them hides the rim or the fill.
        canvas.save()
        canvas.translate(size * 0.018f, size * 0.026f)
        petals(1.06f) { _, _ ->
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = "#33000000".toColorInt()
                maskFilter = BlurMaskFilter(size * 0.03f, BlurMaskFilter.Blur.NORMAL)
            }
        }
        canvas.restore()
        petals(1.07f) { _, _ ->
            Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = shade(color, 0.8f) }
        }
        petals(1f) { tipY, baseY ->
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                shader = LinearGradient(center, tipY, center, baseY,
                    towardWhite(color, 0.35f), shade(color, 0.88f), Shader.TileMode.CLAMP)
            }
        }

        canvas.drawCircle(center, center, size * 0.135f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                shader = RadialGradient(center - size * 0.04f, center - size * 0.045f,
                    size * 0.2f, "#FFDA6B".toColorInt(), "#D99A24".toColorInt(),
                    Shader.TileMode.CLAMP)
            })
        val center3 = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = "#B77F1C".toColorInt() }
        // Ten seed dots 36° apart on a ring 25.5 px from the center.
        repeat(10) { index ->
            val angle = Math.toRadians((index * 36).toDouble())
            val distance = size * 0.075f
            canvas.drawCircle(
                center + kotlin.math.cos(angle).toFloat() * distance.toFloat(),
                center + kotlin.math.sin(angle).toFloat() * distance.toFloat(),
                size * 0.013f,
                center3)
        }
        return bitmap
    }

    private fun createFlowerBitmap(color: Int): Bitmap {
        val size = 220
        val bitmap = createBitmap(size, size)
        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        val centerX = size / 2f
        val centerY = size / 2f
        val radius = size * 0.19f
        val distance = size * 0.22f
        // Five petals 72° apart. Starting at -90° puts the first one straight up. Each petal has
        // radius 41.8 at distance 48.4, so neighbors overlap.
        repeat(5) { index ->
            val angle = Math.toRadians((-90 + index * 72).toDouble())
            canvas.drawCircle(centerX + cos(angle).toFloat() * distance,
                centerY + sin(angle).toFloat() * distance, radius, paint)
        }
        canvas.drawCircle(centerX, centerY, size * 0.13f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = "#FFD24D".toColorInt() })
        return bitmap
    }

    private fun createDriedLeafBitmap(color: Int): Bitmap {
        val width = 230
        val height = 520
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)
        val top = height * 0.045f
        val bottom = height * 0.79f
        val center = width / 2f

        val leaf = Path().apply {
            moveTo(center, top)
            cubicTo(width * 0.98f, height * 0.24f, width * 1.02f, height * 0.56f, center, bottom)
            cubicTo(-width * 0.02f, height * 0.56f, width * 0.02f, height * 0.24f, center, top)
            close()
        }

        canvas.save()
        // Both offsets scale with width (6.9 and 11.5 px), not with height.
        canvas.translate(width * 0.03f, width * 0.05f)
        canvas.drawPath(leaf, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = "#38000000".toColorInt()
            maskFilter = BlurMaskFilter(width * 0.05f, BlurMaskFilter.Blur.NORMAL)
        })
        canvas.restore()

        canvas.drawPath(leaf, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(width * 0.1f, top, width * 0.95f, bottom,
                intArrayOf(towardWhite(color, 0.28f), color, shade(color, 0.74f)),
                floatArrayOf(0f, 0.45f, 1f), Shader.TileMode.CLAMP)
        })
        canvas.drawPath(leaf, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = shade(color, 0.7f)
            style = Paint.Style.STROKE
            strokeWidth = width * 0.02f
        })
        canvas.save()
        // Clipping to the leaf trims the midrib and vein ends to the outline. The stem is drawn
        // after the restore so it can extend below the leaf.
        canvas.clipPath(leaf)
        canvas.drawPath(Path().apply {
            moveTo(center, top)
            quadTo(center + width * 0.06f, height * 0.45f, center, bottom)
        }, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = shade(color, 0.66f)
            style = Paint.Style.STROKE
            strokeWidth = width * 0.03f
            strokeCap = Paint.Cap.ROUND
        })
        val vein = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = shade(color, 0.74f)
            style = Paint.Style.STROKE
            strokeWidth = width * 0.014f
            strokeCap = Paint.Cap.ROUND
        }
        repeat(7) { index ->
            val t = 0.12f + index * 0.115f
            val y = (bottom - top) * t + top
            val span = sin(t * PI).toFloat() * width * 0.5f
            canvas.drawLine(center, y, center + span, y + height * 0.048f, vein)
            canvas.drawLine(center, y, center - span, y + height * 0.048f, vein)
        }
        canvas.restore()

        canvas.drawLine(center, bottom - height * 0.01f, center - width * 0.04f,
            height * 0.97f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = shade(color, 0.62f)
                strokeWidth = width * 0.045f
                strokeCap = Paint.Cap.ROUND
            })
        return bitmap
    }

    private fun createGinghamPatchBitmap(color: Int): Bitmap {
        val width = 360
        val height = 400
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)
        val inset = width * 0.075f
        val left = inset
        val top = inset
        val right = width - inset
        val bottom = height - inset
        drawScrapShadow(canvas, left, top, right, bottom, width * 0.014f)
        // The fray uses the patch color itself, unlike the cherry patch, which fringes in a darker
        // shade.
        drawFraying(canvas, left, top, right, bottom, color, inset * 0.85f)
        drawGingham(canvas, left, top, right, bottom, color, 7)
        return bitmap
    }

    private fun createGinghamTapeBitmap(color: Int): Bitmap {
        val width = 440
        val height = 130
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)
        canvas.save()
        // The gingham is clipped to the tape outline, so everything outside the path stays fully
        // transparent.
        canvas.clipPath(buildTapePath(width.toFloat(), height.toFloat()))
        drawGingham(canvas, 0f, 0f, width.toFloat(), height.toFloat(), color, 12)
        canvas.restore()
        // DST_IN with alpha 232 multiplies every pixel's alpha by 232/255 (about 91%). This makes
        // the whole tape slightly see-through. It must run after the gingham is drawn, or it has
        // nothing to affect.
        canvas.drawColor(Color.argb(232, 0, 0, 0), PorterDuff.Mode.DST_IN)
        return bitmap
    }

    private fun createCircleDoodleBitmap(color: Int): Bitmap {
        val width = 420
        val height = 300
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            style = Paint.Style.STROKE
            strokeWidth = width * 0.012f
            strokeCap = Paint.Cap.ROUND
        }
        val left = width * 0.06f
        // top is also derived from width (25.2 px), so the vertical margin matches the horizontal
        // one.
        val top = width * 0.06f
        val right = width - left
        val bottom = height - top
        // The sweep of 350° leaves a 10° gap at the start. The second, shorter arc is offset so
        // the stroke looks like a hand-drawn loop that overshoots.
        canvas.drawArc(left, top, right, bottom, -80f, 350f, false, paint)
        canvas.drawArc(left * 1.4f, top * 1.2f, width - left * 0.9f, bottom, 200f, 60f, false, paint)
        return bitmap
    }

    private fun drawCherry(
        canvas: Canvas, color: Int, centerX: Float, centerY: Float, radius: Float, xScale: Float
    ) {
        val body = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Four stops give a highlight, the base color, then two darker bands. The center is
            // offset up-left so the light appears to come from there.
            shader = RadialGradient(
                centerX - radius * 0.34f,
                centerY - radius * 0.4f,
                radius * 1.55f,
                intArrayOf(
                    towardWhite(color, 0.42f),
                    color,
                    shade(color, 0.72f),
                    shade(color, 0.42f)
                ),
                floatArrayOf(0f, 0.34f, 0.72f, 1f),
                Shader.TileMode.CLAMP
            )
        }
        canvas.drawCircle(centerX, centerY, radius, body)

        val shadow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Transparent out to 80% of the radius, then darkening to the rim. Only the outer edge
            // gets shaded.
            shader = RadialGradient(
                centerX, centerY, radius, intArrayOf(
                    Color.TRANSPARENT, Color.TRANSPARENT, shade(color, 0.34f)
                ), floatArrayOf(0f, 0.8f, 1f), Shader.TileMode.CLAMP
            )
        }
        canvas.drawCircle(centerX, centerY, radius, shadow)

        val underLight = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = RadialGradient(
                centerX + radius * xScale,
                centerY + radius * 0.55f,
                radius * 1.2f,
                intArrayOf(shade(color, 0.4f), Color.TRANSPARENT),
                floatArrayOf(0f, 1f),
                Shader.TileMode.CLAMP
            )
            // This alpha scales the shader's output, so the under-light stays faint even where its
            // color is opaque.
            alpha = 120
        }
        canvas.drawCircle(centerX, centerY, radius, underLight)

        canvas.save()
        // The rotation tilts the soft highlight oval. The restore keeps the following dots
        // unrotated.
        canvas.rotate(-35f, centerX, centerY)
        val highlightHeight = radius * 0.2f
        val highlight = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.WHITE
            alpha = 105
            maskFilter = BlurMaskFilter(radius * 0.16f, BlurMaskFilter.Blur.NORMAL)
        }
        canvas.drawOval(
            centerX - radius * 0.66f,
            centerY - radius * 0.64f,
            centerX - radius * 0.06f,
            centerY - highlightHeight,
            highlight
        )
        canvas.restore()

        val sideHighlight = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = Color.WHITE }
        canvas.drawCircle(
            centerX - radius * 0.38f, centerY - radius * 0.44f, radius * 0.13f, sideHighlight
        )

        val reflection = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.WHITE
            alpha = 190
        }
        // The glint is offset left by highlightHeight (0.2 of the radius), which ties its position
        // to the highlight oval's lower edge.
        canvas.drawCircle(
            centerX - highlightHeight, centerY - radius * 0.58f, radius * 0.055f, reflection
        )

        val undershadow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = shade(color, 0.52f)
            alpha = 150
            maskFilter = BlurMaskFilter(radius * 0.1f, BlurMaskFilter.Blur.NORMAL)
        }
        // This small blurred dot sits near the top of the cherry, just below where the stem would
        // meet it.
        canvas.drawCircle(
            centerX + radius * 0.05f, centerY - radius * 0.86f,
            radius * 0.14f,
            undershadow)
    }

}
