package dev.ralvirex.frames.ui.diy

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.Shader
import androidx.core.graphics.applyCanvas
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

/** Bitmap builders for the DIY template decorations. */
object DiyTemplates {

  /** A heart outline with a wide blurred glow under a tighter, softer stroke. */
  private fun createHeartFeatherBitmap(color: Int): Bitmap {
    val size = 700
    return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).applyCanvas {
      val extent = size.toFloat()
      val heart = MaskShapes.buildPath(MaskShape.HEART, extent, extent)
      val glow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.STROKE
        strokeWidth = extent * 0.16f
        maskFilter = BlurMaskFilter(extent * 0.1f, BlurMaskFilter.Blur.NORMAL)
      }
      // The wide glow (112 px stroke, 70 px blur) goes down first so the narrower core stroke sits
      // on top of it.
      drawPath(heart, glow)
      val core = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.STROKE
        strokeWidth = extent * 0.07f
        maskFilter = BlurMaskFilter(extent * 0.035f, BlurMaskFilter.Blur.NORMAL)
      }
      drawPath(heart, core)
    }
  }

  /** A five-petal flower with a drop shadow, shaded petals and a red heart in the middle. */
  private fun createHeartFlowerBitmap(color: Int): Bitmap {
    // Draws five circles evenly spaced on a ring, the first one at the top.
    fun petals(canvas: Canvas, centerX: Float, ringRadius: Float, centerY: Float, petalRadius: Float, paint: Paint) {
      for (index in 0 until 5) {
        // Subtracting 90° puts index 0 straight up, since the canvas y axis points down; each
        // later petal is 72° further clockwise.
        val angle = Math.toRadians((index * 72 - 90).toDouble())
        val ring = ringRadius.toDouble()
        canvas.drawCircle(
          (cos(angle) * ring).toFloat() + centerX,
          (sin(angle) * ring).toFloat() + centerY,
          petalRadius,
          paint
        )
      }
    }

    val size = 320
    return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).applyCanvas {
      val extent = size.toFloat()
      val center = extent / 2f
      val ring = extent * 0.19f
      // The shadow pass is offset and drawn first so the petals cover it; restore drops the offset
      // before them.
      save()
      translate(extent * 0.016f, extent * 0.024f)
      val shadow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.parseColor("#30000000")
        maskFilter = BlurMaskFilter(extent * 0.028f, BlurMaskFilter.Blur.NORMAL)
      }
      petals(this, center, ring, center, extent * 0.215f, shadow)
      restore()
      val base = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = shade(color, 0.86f) }
      // Base petals (71 px radius at size 320) are larger than the top layer (66.6 px), leaving a
      // ring of the base shade around each gradient petal.
      petals(this, center, ring, center, extent * 0.222f, base)
      val top = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        shader = RadialGradient(
          center - extent * 0.1f,
          center - extent * 0.12f,
          extent * 0.62f,
          towardWhite(color, 0.55f),
          shade(color, 0.93f),
          Shader.TileMode.CLAMP
        )
      }
      petals(this, center, ring, center, extent * 0.208f, top)
      val heartSize = extent * 0.29f
      save()
      // Centers the heart horizontally; vertically it sits 0.04 × heartSize (about 3.7 px) below
      // exact centering.
      translate(center - heartSize / 2f, center - heartSize * 0.46f)
      val heart = MaskShapes.buildPath(MaskShape.HEART, heartSize, heartSize)
      val heartPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = Color.parseColor("#D93A32") }
      drawPath(heart, heartPaint)
      restore()
    }
  }

  /** A slightly tilted, round-jointed heart outline. */
  private fun createHeartOutlineBitmap(color: Int): Bitmap {
    val size = 300
    return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).applyCanvas {
      val extent = size.toFloat()
      val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.STROKE
        strokeWidth = extent * 0.045f
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
      }
      val center = extent / 2f
      // Rotation comes before the translation, so the heart turns about the bitmap center; -8
      // tilts it counterclockwise.
      rotate(-8f, center, center)
      val inset = extent * 0.1f
      translate(inset, inset)
      // 300 - 2 × 30 = 240 px, leaving a 30 px border for the stroke and the tilt.
      val side = extent - 2 * inset
      drawPath(MaskShapes.buildPath(MaskShape.HEART, side, side), stroke)
    }
  }

  /** A hibiscus: white-rimmed petals, veins, a dark throat and a pollen-tipped stamen. */
  private fun createHibiscusBitmap(color: Int): Bitmap {
    // Five oval petals rotated around the center; scale enlarges them for the rim layer.
    fun drawPetals(canvas: Canvas, centerX: Float, centerY: Float, size: Int, petalColor: Int, scale: Float) {
      val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = petalColor }
      for (index in 0 until 5) {
        canvas.save()
        canvas.rotate(index * 72f, centerX, centerY)
        val extent = size.toFloat()
        val halfWidth = extent * 0.21f * scale
        // Only the outer end scales; the inner end stays 0.02 × extent past the center, so all
        // petals overlap there.
        canvas.drawOval(
          centerX - halfWidth,
          centerY - extent * 0.475f * scale,
          centerX + halfWidth,
          extent * 0.02f + centerY,
          paint
        )
        canvas.restore()
      }
    }

    val size = 360
    return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).applyCanvas {
      val extent = size.toFloat()
      val center = extent / 2f
      // The white layer at 1.1 scale goes down first so only its margin shows around the colored
      // petals, forming the rim.
      drawPetals(this, center, center, size, Color.WHITE, 1.1f)
      drawPetals(this, center, center, size, color, 1f)
      val vein = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = shade(color, 0.72f)
        style = Paint.Style.STROKE
        strokeWidth = extent * 0.008f
      }
      val throat = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = shade(color, 0.62f) }
      for (index in 0 until 5) {
        save()
        // Veins use the petals' 72° steps, so each runs along a petal's axis, from 36 to 144 px
        // out at size 360.
        rotate(index * 72f, center, center)
        drawLine(center, center - extent * 0.1f, center, center - extent * 0.4f, vein)
        restore()
      }
      drawCircle(center, center, extent * 0.085f, throat)
      val stamen = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.parseColor("#E8B84B")
        style = Paint.Style.STROKE
        strokeWidth = extent * 0.014f
        strokeCap = Paint.Cap.ROUND
      }
      val stem = Path()
      stem.moveTo(center, center)
      val bend = extent * 0.16f
      val reachX = extent * 0.26f
      val reachY = extent * 0.3f
      stem.quadTo(center + bend, center - bend, center + reachX, center - reachY)
      drawPath(stem, stamen)
      val pollen = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = Color.parseColor("#F2C063") }
      for (index in 0 until 5) {
        // along runs 0.78 to 1.0, so dots cluster on the straight line toward the stem tip. Odd
        // indices shift right 6.48 px and index % 3 lifts them 0, 4.32 or 8.64 px to scatter them.
        val along = index * 0.055f + 0.78f
        drawCircle(
          index % 2 * 360 * 0.018f + (reachX * along + center),
          center - along * reachY - index % 3 * 360 * 0.012f,
          extent * 0.016f,
          pollen
        )
      }
    }
  }

  /** Adds a decor as an image layer, drawing it when it has no usable image resource. */
  private fun addDecor(context: Context, layers: MutableList<DiyLayer>, decor: Decor) {
    // Resource id 0 means no image. A resource that fails to decode yields null and also falls
    // back to the drawn bitmap.
    val bitmap = if (decor.imageRes != 0) {
      BitmapFactory.decodeResource(context.resources, decor.imageRes)
        ?: createDecorBitmap(decor.type, decor.color, decor.accentColor)
    } else {
      createDecorBitmap(decor.type, decor.color, decor.accentColor)
    }
    val layer: DiyLayer = DiyLayer.ImageLayer(bitmap)
    layer.centerX = decor.centerX
    layer.centerY = decor.centerY
    layer.rotation = decor.rotation
    // A widthFraction of 0.6 gives scale 1; 0.3 gives 0.5.
    layer.scale = decor.widthFraction / 0.6f
    layers.add(layer)
  }

  /** A string of eight glowing bulbs hanging from a sagging wire. */
  private fun createLightsBitmap(color: Int): Bitmap {
    val width = 660
    val height = 150
    return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).applyCanvas {
      val h = height.toFloat()
      val wire = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.parseColor("#66FFFFFF")
        style = Paint.Style.STROKE
        strokeWidth = h * 0.02f
      }
      val wirePath = Path()
      val top = h * 0.25f
      wirePath.moveTo(0f, top)
      for (index in 0 until 8) {
        val w = width.toFloat()
        val slot = index.toFloat()
        // Each of the 8 sags spans w/8 = 82.5 px; a quadratic's lowest point lies halfway to its
        // control point, at 0.435h ≈ 65 px.
        wirePath.quadTo((0.5f + slot) * w / 8f, h * 0.62f, (slot + 1f) * w / 8f, top)
      }
      drawPath(wirePath, wire)
      for (index in 0 until 8) {
        // Bulbs hang at the middle of each sag, at 0.55h = 82.5 px, below the wire's lowest point.
        val x = (index + 0.5f) * width / 8f
        val y = h * 0.55f
        val glowRadius = h * 0.22f
        // A new paint per bulb because the gradient is centered on that bulb; it fades from the
        // color to transparent over 33 px.
        val glow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
          shader = RadialGradient(x, y, glowRadius, color, 0, Shader.TileMode.CLAMP)
        }
        drawCircle(x, y, glowRadius, glow)
        drawCircle(x, y, h * 0.06f, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = Color.WHITE })
      }
    }
  }

  /** A ruled card with slightly wobbly edges, a soft shadow and a darker outline. */
  private fun createLinedCardBitmap(color: Int): Bitmap {
    // Deterministic pseudo-random value in [0, 1) for the edge wobble.
    fun hash(index: Int): Float {
      // Fractional part of a scaled sine, always in [0, 1); the same index always gives the same
      // value, so the edge comes out identical on every call.
      val value = sin(index * 41.317) * 19631.17
      return (value - floor(value)).toFloat()
    }

    val width = 400
    val height = 420
    return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).applyCanvas {
      val w = width.toFloat()
      val h = height.toFloat()
      val margin = w * 0.05f
      val jitter = w * 0.026f
      val spanX = w - 2 * margin
      val spanY = h - 2 * margin
      val edge = Path()
      // Walk the four sides clockwise, 14 points each, nudging every point by the hash.
      for (index in 0..13) {
        // 14 points give 13 steps: with w = 400, margin 20 and spanX 360, points fall every ~27.7
        // px, and jitter 10.4 moves each by at most ±5.2 px.
        val x = index * spanX / 13f + margin
        val y = (hash(index) - 0.5f) * jitter + margin
        if (index == 0) {
          edge.moveTo(x, y)
        } else {
          edge.lineTo(x, y)
        }
      }
      // Each side reads its own hash range (offsets 0, 20, 40, 60), so no side repeats another's
      // wobble.
      for (index in 0..13) {
        val y = index * spanY / 13f + margin
        edge.lineTo((hash(index + 20) - 0.5f) * jitter + (w - margin), y)
      }
      for (index in 13 downTo 0) {
        edge.lineTo(index * spanX / 13f + margin, (hash(index + 40) - 0.5f) * jitter + (h - margin))
      }
      for (index in 13 downTo 0) {
        edge.lineTo((hash(index + 60) - 0.5f) * jitter + margin, index * spanY / 13f + margin)
      }
      edge.close()
      // The shadow is shifted and drawn before the fill so the card covers all but its offset rim;
      // restore removes the shift before the fill.
      save()
      translate(w * 0.014f, w * 0.02f)
      val shadow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.parseColor("#33000000")
        maskFilter = BlurMaskFilter(w * 0.022f, BlurMaskFilter.Blur.NORMAL)
      }
      drawPath(edge, shadow)
      restore()
      drawPath(edge, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color })
      save()
      // The rules run from 6% to 94% of the width, past the wobbly edges near 5%, so they are
      // clipped to the card outline.
      clipPath(edge)
      val rule = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = shade(color, 0.9f)
        strokeWidth = h * 0.0045f
      }
      var y = h * 0.16f
      // With h = 420, lines start at 67.2 and step 44.1, giving 8 rules before 394.8.
      while (y < h * 0.94f) {
        drawLine(w * 0.06f, y, w * 0.94f, y, rule)
        y += h * 0.105f
      }
      restore()
      val outline = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = shade(color, 0.86f)
        style = Paint.Style.STROKE
        strokeWidth = w * 0.007f
      }
      drawPath(edge, outline)
    }
  }

  /** A ruled notepad page with a red header line and punched binder holes. */
  private fun createListNoteBitmap(color: Int): Bitmap {
    val width = 300
    val height = 460
    return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).applyCanvas {
      val w = width.toFloat()
      val h = height.toFloat()
      val margin = w * 0.04f
      val bottom = h - margin
      val right = w - margin
      drawScrapShadow(this, margin, margin, right, bottom, w * 0.016f)
      drawRect(margin, margin, right, bottom, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color })
      val rule = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = shade(color, 0.86f)
        strokeWidth = h * 0.004f
      }
      val pageHeight = bottom - margin
      var y = pageHeight * 0.3f + margin
      // Rules start 30% down the page and stop before the last 5%; at 11.5% spacing that gives 6
      // lines.
      while (y < bottom - pageHeight * 0.05f) {
        drawLine(w * 0.16f + margin, y, right - w * 0.06f, y, rule)
        y += pageHeight * 0.115f
      }
      val headerY = pageHeight * 0.13f + margin
      val header = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.parseColor("#D9483F")
        // Overrides the alpha of the color set above; 150 of 255 is about 59%.
        alpha = 150
        strokeWidth = h * 0.005f
      }
      drawLine(w * 0.1f + margin, headerY, right - w * 0.06f, headerY, header)
      // Holes are cleared to transparency, then ringed.
      val hole = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // CLEAR sets every pixel under the circle to transparent, cutting through the page fill
        // and shadow; the ring is drawn after it so it is not erased.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
      }
      val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = shade(color, 0.8f)
        style = Paint.Style.STROKE
        strokeWidth = w * 0.012f
      }
      val holeX = w * 0.085f + margin
      val holeRadius = w * 0.038f
      for (index in 0 until 7) {
        // Seven holes spread from 9% to 90% of the page height.
        val holeY = (index * 0.135f + 0.09f) * pageHeight + margin
        drawCircle(holeX, holeY, holeRadius, hole)
        drawCircle(holeX, holeY, holeRadius, ring)
      }
    }
  }

  /** A grey placeholder with a plus sign; the aspect ratio is clamped to 0.4..2.5. */
  private fun createPlaceholderBitmap(width: Int = 640, aspect: Float = 1f): Bitmap {
    val w = width.toFloat()
    // Width 640 at aspect 1.6 gives height 400; aspect 5 is clamped to 2.5, giving 256.
    var height = (w / aspect.coerceIn(0.4f, 2.5f)).toInt()
    // createBitmap rejects a zero height, which a tiny width can produce: width 1 at aspect 2.5
    // gives 0.
    if (height < 1) {
      height = 1
    }
    return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).applyCanvas {
      drawColor(Color.parseColor("#E9E6E2"))
      val plus = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.parseColor("#9AA0A6")
        strokeWidth = w * 0.022f
        strokeCap = Paint.Cap.ROUND
      }
      val centerX = w / 2f
      val centerY = height / 2f
      val arm = w * 0.09f
      drawLine(centerX - arm, centerY, centerX + arm, centerY, plus)
      drawLine(centerX, centerY - arm, centerX, centerY + arm, plus)
    }
  }

  /** A tape strip with white polka dots. */
  private fun createPolkaTapeBitmap(color: Int): Bitmap {
    val width = 440
    val height = 130
    return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).applyCanvas {
      save()
      // Fill and dots are confined to the path from buildTapePath; pixels outside it stay
      // transparent.
      clipPath(buildTapePath(width.toFloat(), height.toFloat()))
      drawColor(color)
      val dots = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = Color.WHITE }
      val spacing = width * 0.085f
      var row = 0
      var baseY = height * 0.22f
      while (baseY < height) {
        // Odd rows start half a spacing further right, staggering the dots. With spacing 37.4 px,
        // rows fall at y 28.6, 67.6 and 106.6; the next, 145.6, is past the strip.
        val offset = if (row % 2 == 0) spacing * 0.5f else spacing
        var x = offset
        while (x < width) {
          drawCircle(x, baseY, height * 0.075f, dots)
          x += spacing
        }
        baseY += height * 0.3f
        row++
      }
      restore()
      // Make the whole strip slightly translucent.
      drawColor(Color.argb(232, 0, 0, 0), PorterDuff.Mode.DST_IN)
    }
  }

  private fun createRibbonBowBitmap(color: Int): Bitmap = createBowBitmap(color, false)

  /** A plain sheet filled with one color. */
  private fun createSheetBitmap(color: Int): Bitmap {
    val size = 620
    return Bitmap.createBitmap(size, 780, Bitmap.Config.ARGB_8888).applyCanvas {
      drawColor(color)
    }
  }

  /** A small botanical sprig: a slim stem, paired leaves, and tiny flower dots. */
  private fun createSprigBitmap(color: Int): Bitmap {
    val width = 240
    return Bitmap.createBitmap(width, 420, Bitmap.Config.ARGB_8888).applyCanvas {
      val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.STROKE
        strokeWidth = width * 0.02f
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
      }
      val stem = Path().apply {
        moveTo(width * 0.5f, 420f)
        cubicTo(width * 0.35f, 420f * 0.7f, width * 0.62f, 420f * 0.45f, width * 0.5f, 420f * 0.06f)
      }
      drawPath(stem, stroke)
      val leaf = width * 0.16f
      listOf(0.72f, 0.56f, 0.4f).forEach { rel ->
        val y = 420f * rel
        // The side only moves the start 7.2 px off the stem: right for the 0.4 pair, left for the
        // lower two.
        val side = if (rel < 0.5f) 1 else -1
        val startX = width * 0.5f + side * width * 0.03f
        drawLine(
          startX,
          y,
          startX - leaf,
          y - leaf * 0.6f,
          stroke
        )
        drawLine(startX, y, startX + leaf, y - leaf * 0.6f, stroke)
      }
      val dot = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
      drawCircle(width * 0.5f, 420f * 0.06f, width * 0.045f, dot)
      drawCircle(width * 0.4f, 420f * 0.14f, width * 0.035f, dot)
      drawCircle(width * 0.6f, 420f * 0.16f, width * 0.035f, dot)
    }
  }

}
