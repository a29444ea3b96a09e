/*
 * Draws a mock phone screen: wallpaper, status bar, dock, and a subject "sticker" placed over
 * them. onSizeChanged computes all geometry, shaders and the fallback silhouette, so it must run
 * before onDraw draws anything. Two optional drawables are looked up by resource name on first
 * use. A missing wallpaper falls back to gradients, and a missing subject falls back to a vector
 * head-and-shoulders path with shadow and white outline.
 */
package dev.ralvirex.frames.ui.appwidget

import android.content.Context
import android.content.res.Resources
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import kotlin.math.max
import kotlin.math.min

class SubjectCutoutIntroView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /**
     * These rects and paths are reused across draws to avoid allocating in onDraw; scratch is
     * overwritten by every helper.
     */
    private val screenRect = RectF()
    private val stickerRect = RectF()
    private val scratch = RectF()
    private val clipPath = Path()
    private val subjectPath = Path()

    private val wallpaperPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bloomPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val chromePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dockPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val keylinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        color = Color.WHITE
    }
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(110, 0, 0, 0)
    }
    private val stickerPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Looked up lazily on first draw and then cached; a null result is cached too.
     */
    private val wallpaperDrawable by lazy { optionalDrawable(WALLPAPER_ASSET) }
    private val subjectDrawable by lazy { optionalDrawable(SUBJECT_ASSET) }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // A zero size leaves screenRect empty, which makes onDraw skip drawing.
        if (w <= 0 || h <= 0) return

        screenRect.set(0f, 0f, w.toFloat(), h.toFloat())
        clipPath.reset()
        clipPath.addRect(screenRect, Path.Direction.CW)

        // A diagonal gradient from the top-left corner to a point 35% across the bottom edge.
        wallpaperPaint.shader = LinearGradient(
            0f,
            0f,
            w * 0.35f,
            h.toFloat(),
            intArrayOf(WALLPAPER_TOP, WALLPAPER_MID, WALLPAPER_BOTTOM),
            floatArrayOf(0f, 0.55f, 1f),
            Shader.TileMode.CLAMP,
        )

        // A faint blue glow near the top-left that fades out over 55% of the larger dimension.
        bloomPaint.shader = RadialGradient(
            w * 0.22f,
            h * 0.18f,
            max(w, h) * 0.55f,
            intArrayOf(Color.argb(70, 150, 180, 255), Color.TRANSPARENT),
            floatArrayOf(0f, 1f),
            Shader.TileMode.CLAMP,
        )

        // For a 1000x1000 view the sticker is 500 tall and 390 wide, centered at x=340, so it
        // spans 145 to 535 horizontally and 200 to 700 vertically.
        val stickerHeight = h * 0.5f
        val stickerWidth = stickerHeight * STICKER_ASPECT
        stickerRect.set(
            w * SUBJECT_CENTER_X - stickerWidth / 2f,
            h * SUBJECT_TOP,
            w * SUBJECT_CENTER_X + stickerWidth / 2f,
            h * SUBJECT_TOP + stickerHeight,
        )

        // Stroke and blur sizes scale with the system display density, giving about 3 and 8 dp.
        keylinePaint.strokeWidth = Resources.getSystem().displayMetrics.density * 3f
        shadowPaint.maskFilter = BlurMaskFilter(
            Resources.getSystem().displayMetrics.density * 8f,
            BlurMaskFilter.Blur.NORMAL,
        )

        // Must follow the stickerRect update, because the silhouette is built from it.
        buildSubject()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Drawing order sets stacking: the sticker ends up on top of the dock, status bar and
        // wallpaper.
        if (screenRect.isEmpty) return

        val save = canvas.save()
        canvas.clipPath(clipPath)
        drawWallpaper(canvas)
        drawStatusBar(canvas)
        drawDock(canvas)
        drawSticker(canvas)
        canvas.restoreToCount(save)
    }

    // Fallback silhouette: a round head above rounded shoulders
    private fun buildSubject() {
        subjectPath.reset()

        val left = stickerRect.left
        val top = stickerRect.top
        val width = stickerRect.width()
        val height = stickerRect.height()
        val headRadius = width * HEAD_RADIUS
        val headCenterX = stickerRect.centerX()
        val headCenterY = top + headRadius * 1.15f

        subjectPath.addCircle(headCenterX, headCenterY, headRadius, Path.Direction.CW)

        scratch.set(
            left + width * SHOULDER_LEFT_OFFSET,
            headCenterY + headRadius * 1.05f,
            stickerRect.right - width * SHOULDER_RIGHT_OFFSET,
            top + height * SHOULDER_BOTTOM,
        )
        // Corners of 42% of the width make the shoulder block's top edge fully rounded.
        subjectPath.addRoundRect(scratch, width * 0.42f, width * 0.42f, Path.Direction.CW)
    }

    private fun drawWallpaper(canvas: Canvas) {
        val image = wallpaperDrawable
        if (image != null) {
            // A drawable with no intrinsic size is treated as 1x1 to avoid dividing by zero.
            val intrinsicWidth = image.intrinsicWidth.takeIf { it > 0 } ?: 1
            val intrinsicHeight = image.intrinsicHeight.takeIf { it > 0 } ?: 1
            // Scales to cover the screen, then centers. For example, a 1000x1000 image in a
            // 500x1000 view gets scale 1 and left -250, so the sides are cropped.
            val scale = max(
                screenRect.width() / intrinsicWidth.toFloat(),
                screenRect.height() / intrinsicHeight.toFloat(),
            )
            val drawWidth = intrinsicWidth * scale
            val drawHeight = intrinsicHeight * scale
            val left = screenRect.centerX() - drawWidth / 2f
            val top = screenRect.centerY() - drawHeight / 2f

            image.setBounds(
                left.toInt(),
                top.toInt(),
                (left + drawWidth).toInt(),
                (top + drawHeight).toInt(),
            )
            image.draw(canvas)
        } else {
            canvas.drawRect(screenRect, wallpaperPaint)
            canvas.drawRect(screenRect, bloomPaint)
        }
    }

    private fun drawStatusBar(canvas: Canvas) {
        // Clears any shader so the plain color takes effect.
        chromePaint.shader = null
        chromePaint.color = Color.argb(210, 255, 255, 255)

        val top = screenRect.top + screenRect.height() * 0.055f
        val barHeight = screenRect.height() * 0.018f
        val radius = barHeight / 2f

        scratch.set(
            screenRect.left + screenRect.width() * 0.07f,
            top,
            screenRect.left + screenRect.width() * 0.155f,
            top + barHeight,
        )
        canvas.drawRoundRect(scratch, radius, radius, chromePaint)

        // Three pills drawn right to left from 7% in from the right edge; the first (index 0,
        // rightmost) is 3.5% wide, the middle (index 1) 3.5%, and the third (index 2, leftmost)
        // 5.5%.
        var x = screenRect.right - screenRect.width() * 0.07f
        repeat(3) { index ->
            val iconWidth = screenRect.width() * if (index == 2) 0.055f else 0.035f
            scratch.set(x - iconWidth, top, x, top + barHeight)
            canvas.drawRoundRect(scratch, radius, radius, chromePaint)
            x -= iconWidth + screenRect.width() * 0.022f
        }
    }

    private fun drawDock(canvas: Canvas) {
        val radius = screenRect.width() * 0.115f
        val centerY = screenRect.bottom - screenRect.height() * 0.1f

        dockPaint.shader = null
        dockPaint.color = Color.argb(38, 255, 255, 255)
        val dockHeight = radius * 1.55f
        scratch.set(
            screenRect.left + screenRect.width() * 0.05f,
            centerY - dockHeight / 2f,
            screenRect.right - screenRect.width() * 0.05f,
            centerY + dockHeight / 2f,
        )
        canvas.drawRoundRect(scratch, dockHeight * 0.34f, dockHeight * 0.34f, dockPaint)

        dockPaint.color = Color.argb(96, 255, 255, 255)
        // Each circle's diameter equals radius, so five equal gaps split what four circles leave.
        // For example, a 1000-wide view gives radius 115, dock width 900 and a gap of 88.
        val gap = (scratch.width() - radius * 4) / 5f
        repeat(4) { index ->
            val cx = scratch.left + gap + index * (radius + gap) + radius / 2f
            canvas.drawCircle(cx, centerY, radius / 2f, dockPaint)
        }
    }

    private fun drawSticker(canvas: Canvas) {
        val image = subjectDrawable
        if (image != null) {
            val intrinsicWidth = image.intrinsicWidth.takeIf { it > 0 } ?: 1
            val intrinsicHeight = image.intrinsicHeight.takeIf { it > 0 } ?: 1
            // Fits inside the sticker area (scale by the smaller ratio), centered horizontally and
            // resting on its bottom edge.
            val scale = min(
                stickerRect.width() / intrinsicWidth.toFloat(),
                stickerRect.height() / intrinsicHeight.toFloat(),
            )
            val drawWidth = intrinsicWidth * scale
            val drawHeight = intrinsicHeight * scale
            val left = stickerRect.centerX() - drawWidth / 2f
            val bottom = stickerRect.bottom

            image.setBounds(
                left.toInt(),
                (bottom - drawHeight).toInt(),
                (left + drawWidth).toInt(),
                bottom.toInt(),
            )
            image.draw(canvas)
        } else {
            canvas.save()
            // Shifts the blurred shadow down by 1.6% of the height so it peeks out below the
            // silhouette.
            canvas.translate(0f, screenRect.height() * 0.016f)
            canvas.drawPath(subjectPath, shadowPaint)
            canvas.restore()

            stickerPaint.shader = LinearGradient(
                stickerRect.left,
                stickerRect.top,
                stickerRect.right,
                stickerRect.bottom,
                SUBJECT_LIGHT,
                SUBJECT_DARK,
                Shader.TileMode.CLAMP,
            )
            // The outline goes first; the fill then covers its inner half, leaving only the outer
            // half visible as a white border.
            canvas.drawPath(subjectPath, keylinePaint)
            canvas.drawPath(subjectPath, stickerPaint)
        }
    }

    // Resolves a drawable by resource name; null when it is absent or fails to load
    private fun optionalDrawable(name: String): Drawable? =
        runCatching {
            // getIdentifier returns 0 when no drawable has this name; other failures become null
            // through runCatching.
            val id = resources.getIdentifier(name, "drawable", context.packageName)
            if (id == 0) null else context.getDrawable(id)
        }.getOrNull()

    /**
     * The layout constants are fractions of the view's size (SUBJECT_CENTER_X, SUBJECT_TOP) or of
     * the sticker's size (the head and shoulder values); STICKER_ASPECT is the sticker's width
     * over its height.
     */
    companion object {
        const val WALLPAPER_ASSET = "intro_cutout_wallpaper"
        const val SUBJECT_ASSET = "intro_cutout_subject"

        private const val WALLPAPER_TOP = 0xFF1B2A5E.toInt()
        private const val WALLPAPER_MID = 0xFF101A3D.toInt()
        private const val WALLPAPER_BOTTOM = 0xFF070B1E.toInt()
        private const val SUBJECT_LIGHT = 0xFFF6E7CF.toInt()
        private const val SUBJECT_DARK = 0xFFE2C9A5.toInt()

        private const val STICKER_ASPECT = 0.78f
        private const val SUBJECT_CENTER_X = 0.34f
        private const val SUBJECT_TOP = 0.2f
        private const val HEAD_RADIUS = 0.235f
        private const val SHOULDER_LEFT_OFFSET = 0.06f
        private const val SHOULDER_RIGHT_OFFSET = 0.06f
        private const val SHOULDER_BOTTOM = 0.99f
    }
}
