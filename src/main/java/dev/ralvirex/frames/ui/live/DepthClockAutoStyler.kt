/*
 * Chooses clock styling (colours, stroke, size, font and position) for a clock drawn over a
 * background bitmap, using an optional cutout bitmap whose alpha marks the foreground subject.
 * analyze runs a fixed pipeline. It finds the subject's bounding box from the cutout, places the
 * clock vertically through DepthClockCache, and measures the mean and spread of luma in a band
 * around that position, leaving out subject pixels. It then builds an accent colour pool from
 * Palette swatches and fallback colours. The variant index rotates through the colour scheme, size
 * tier, font category and font, so the same inputs and variant always give the same Result. No
 * mutable state is kept between calls; only constant tables are shared.
 */
package dev.ralvirex.frames.ui.live

import android.graphics.Bitmap
import android.graphics.Color
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target

object DepthClockAutoStyler {

    /**
     * Picked from SIZE_TIER_ROTATION by variant; each tier maps to a base font size, height scale
     * and letter spacing in analyze.
     */
    enum class SizeTier { SMALL, MEDIUM, LARGE, HERO }

    /**
     * Everything analyze decides for one background; analyze always returns vertical = false and
     * showDate = true.
     */
    data class Result(
        val hourColor: Int,
        val minuteColor: Int,
        val strokeWidth: Float,
        val strokeColor: Int,
        val opacity: Float,
        val fontSizeMultiplier: Float,
        val heightScale: Float,
        val fontCategory: DepthClockConfig.FontCategory,
        val fontKey: String,
        val vertical: Boolean,
        val positionX: Float,
        val positionY: Float,
        val showDate: Boolean,
        val letterSpacing: Float
    )

    /**
     * Indexed by variant mod 10, with BOLD at every even index; analyze ignores this table and
     * forces BOLD when the clock zone is busy.
     */
    private val CATEGORY_ROTATION = listOf(
        DepthClockConfig.FontCategory.BOLD,
        DepthClockConfig.FontCategory.STYLISH,
        DepthClockConfig.FontCategory.BOLD,
        DepthClockConfig.FontCategory.LONG,
        DepthClockConfig.FontCategory.BOLD,
        DepthClockConfig.FontCategory.STYLISH,
        DepthClockConfig.FontCategory.BOLD,
        DepthClockConfig.FontCategory.LONG,
        DepthClockConfig.FontCategory.BOLD,
        DepthClockConfig.FontCategory.STYLISH
    )

    /**
     * Codes read by the scheme `when` in analyze; for example, variant 4 gives code 3 and variant
     * 16 wraps to index 6, giving code 2.
     */
    private val SCHEME_ROTATION = listOf(0, 0, 1, 0, 3, 0, 2, 0, 1, 3)

    /**
     * Repeats a four-tier cycle inside a list of ten, so variant 9 gives MEDIUM and variant 10
     * wraps back to LARGE rather than continuing to HERO.
     */
    private val SIZE_TIER_ROTATION = listOf(
        SizeTier.LARGE,
        SizeTier.MEDIUM,
        SizeTier.HERO,
        SizeTier.SMALL,
        SizeTier.LARGE,
        SizeTier.MEDIUM,
        SizeTier.HERO,
        SizeTier.SMALL,
        SizeTier.LARGE,
        SizeTier.MEDIUM
    )

    /**
     * pickFont removes these keys from its pool whenever its wantThin flag is set.
     */
    private val THIN_FONTS = setOf(
        "dcf_wire_one",
        "dcf_dorsa_regular"
    )

    /**
     * Higher variant values step through alternative styles for the same image; strokeEnabled =
     * false forces a zero stroke width and also denies every key in proFontKeys.
     */
    fun analyze(
        bg: Bitmap,
        cutout: Bitmap?,
        variant: Int = 0,
        strokeEnabled: Boolean = true,
        proFontKeys: Set<String> = emptySet()
    ): Result {
        val subject = scanSubject(bg, cutout)

        // The cache lookup runs only when a subject was found; any exception from it falls back to
        // the vertical centre.
        val clockY = if (subject.detected && cutout != null && !cutout.isRecycled) {
            runCatching {
                DepthClockCache.computeClockPositionY(cutout)
            }.getOrDefault(0.5f)
        } else {
            0.5f
        }

        // Moves the clock 60% of the way toward the subject's centre, then clamps; centerX 0.9
        // gives 0.5 + 0.4 × 0.6 = 0.74, which is clamped to 0.6.
        val clockX = if (subject.detected) {
            (0.5f + (subject.centerX - 0.5f) * 0.6f).coerceIn(0.4f, 0.6f)
        } else {
            0.5f
        }

        // This must follow the clockY step because the sampled band is centred on clockY.
        val region = scanZoneLuma(bg, cutout, clockY)

        // If palette generation fails, palette is null and the accent pool is built only from
        // fallback colours.
        val palette = runCatching {
            Palette.Builder(bg).maximumColorCount(16).generate()
        }.getOrNull()

        // For a zone luma of 0.6, white gives 1.05 / 0.65 ≈ 1.6 while NEUTRAL_DARK (luma ≈ 0.11)
        // gives 0.65 / 0.16 ≈ 4.0, so the neutral becomes NEUTRAL_DARK.
        val whiteCr = contrastRatio(luma(Color.WHITE), region.meanLuma)
        val darkCr = contrastRatio(luma(NEUTRAL_DARK), region.meanLuma)

        val neutralContrast = if (whiteCr >= darkCr) {
            NEUTRAL_LIGHT
        } else {
            NEUTRAL_DARK
        }

        // Used only to choose the final single-colour fallback when no accent passes the filters.
        val dark = region.meanLuma < 0.5f

        val pool = buildAccentPool(
            palette = palette,
            zoneLuma = region.meanLuma,
            dark = dark
        )

        // buildAccentPool never returns an empty list, so the modulo is well defined; the
        // secondary pick of variant n is the primary pick of variant n + 1, and both are the same
        // colour when the pool has one entry.
        val primaryPick = pool[variant % pool.size]
        val secondaryPick = pool[(variant + 1) % pool.size]

        // Pool entries only need a 2.0 ratio, so an accent can be in the pool yet fail this
        // stricter 2.4 check.
        val accentOnPrimary = contrastRatio(
            luma(primaryPick),
            region.meanLuma
        ) >= 2.4f

        val accentOnSecondary = contrastRatio(
            luma(secondaryPick),
            region.meanLuma
        ) >= 2.4f

        val schemeIndex = variant % SCHEME_ROTATION.size
        val schemeKind = SCHEME_ROTATION[schemeIndex]

        // A two-accent scheme needs both accents legible and at least 60 RGB units apart.
        val secondDistinct = pool.size >= 2 &&
                primaryPick != secondaryPick &&
                accentOnPrimary &&
                accentOnSecondary &&
                !tooClose(primaryPick, secondaryPick)

        // Each branch yields (hour colour, minute colour); code 1 swaps the accent onto the
        // minutes when it is too faint for the hour digits, and code 2 falls back to neutral plus
        // primary when the two accents are not distinct.
        val scheme = when (schemeKind) {
            0 -> {
                Pair(neutralContrast, primaryPick)
            }

            1 -> {
                if (accentOnPrimary) {
                    Pair(primaryPick, neutralContrast)
                } else {
                    Pair(neutralContrast, primaryPick)
                }
            }

            2 -> {
                if (secondDistinct) {
                    Pair(primaryPick, secondaryPick)
                } else {
                    Pair(neutralContrast, primaryPick)
                }
            }

            3 -> {
                Pair(neutralContrast, secondaryPick)
            }

            else -> {
                Pair(neutralContrast, primaryPick)
            }
        }

        val hour = scheme.first
        val minute = scheme.second

        // The weaker of the two digit colours decides whether a stroke is required.
        val minRatio = minOf(
            contrastRatio(luma(hour), region.meanLuma),
            contrastRatio(luma(minute), region.meanLuma)
        )

        // A stroke is forced by weak contrast or by a zone whose luma standard deviation exceeds
        // 0.30.
        val needStroke = minRatio < 2.2f || region.busyness > 0.30f

        // Odd variants add a decorative stroke unless the digits are already very legible on a
        // calm zone.
        val onAccentRim = minRatio > 3.6f && region.busyness < 0.10f

        val wantStroke = (variant % 2 == 1) && !onAccentRim

        val stroke = if ((needStroke || wantStroke) && strokeEnabled) {
            0.30f
        } else {
            0f
        }

        // The stroke takes the neutral opposite to the hour colour's brightness.
        val strokeColor = if (luma(hour) > 0.5f) {
            NEUTRAL_DARK
        } else {
            NEUTRAL_LIGHT
        }

        val opacity = if (region.busyness < 0.08f) {
            0.97f
        } else {
            1.0f
        }

        // The product approximates the share of the image covered by the subject's box; 0.8 × 0.9
        // = 0.72 shrinks the clock to 0.85. An undetected subject gives 0.5 × 0.5 = 0.25, which is
        // not below 0.25, so its factor is 1.0.
        val areaFactor = when {
            subject.heightFraction * subject.widthFraction > 0.60f -> 0.85f
            subject.heightFraction * subject.widthFraction < 0.25f -> 1.15f
            else -> 1.0f
        }

        val tier = SIZE_TIER_ROTATION[variant % SIZE_TIER_ROTATION.size]

        val (baseSize, baseHeight) = when (tier) {
            SizeTier.SMALL -> 0.85f to 1.00f
            SizeTier.MEDIUM -> 1.15f to 1.15f
            SizeTier.LARGE -> 1.55f to 1.40f
            SizeTier.HERO -> 1.80f to 1.55f
        }

        // HERO with a small subject gives 1.80 × 1.15 = 2.07, clamped to 2.0; LARGE with a large,
        // very wide subject gives 1.55 × 0.85 × 0.88 ≈ 1.16.
        var size = baseSize * areaFactor

        if (subject.widthFraction > 0.85f) {
            size *= 0.88f
        }

        size = size.coerceIn(0.65f, 2.0f)

        val heightScale = (baseHeight * areaFactor).coerceIn(0.80f, 1.90f)

        // Busy zones always get BOLD, whatever the variant.
        val fontCategory = if (region.busyness > 0.28f) {
            DepthClockConfig.FontCategory.BOLD
        } else {
            CATEGORY_ROTATION[variant % CATEGORY_ROTATION.size]
        }

        // Pro font keys are excluded only when stroke is disabled.
        val extra = if (strokeEnabled) {
            emptySet()
        } else {
            proFontKeys
        }

        val font = pickFont(
            category = fontCategory,
            variant = variant,
            wantThin = region.busyness > 0.18f,
            extraDeny = extra
        )

        // Larger tiers get tighter spacing.
        val letterSpacing = when (tier) {
            SizeTier.SMALL, SizeTier.MEDIUM -> 0f
            SizeTier.LARGE -> -0.02f
            SizeTier.HERO -> -0.04f
        }

        return Result(
            hourColor = hour,
            minuteColor = minute,
            strokeWidth = stroke,
            strokeColor = strokeColor,
            opacity = opacity,
            fontSizeMultiplier = size,
            heightScale = heightScale,
            fontCategory = fontCategory,
            fontKey = font,
            vertical = false,
            positionX = clockX,
            positionY = clockY,
            showDate = true,
            letterSpacing = letterSpacing
        )
    }

    private const val NEUTRAL_LIGHT = 0xFFFFFFFF.toInt()

    private const val NEUTRAL_DARK = 0xFF1C1C1E.toInt()

    private const val FALLBACK_ACCENT_WARM = 0xFFFF9F0A.toInt()

    private const val FALLBACK_ACCENT_COOL = 0xFF64D2FF.toInt()

    /**
     * Fractions and centre are relative to the bitmap size; the undetected default is 0.5 for
     * each.
     */
    class Subject(
        val detected: Boolean,
        val heightFraction: Float,
        val widthFraction: Float,
        val centerX: Float
    )

    /**
     * meanLuma is in 0..1, and busyness is the standard deviation of the sampled luma.
     */
    class Zone(
        val meanLuma: Float,
        val busyness: Float
    )

    /**
     * Filters and ranks palette swatches, then tops the pool up with fixed accents; the result is
     * never empty and is ordered best first.
     */
    private fun buildAccentPool(
        palette: Palette?,
        zoneLuma: Float,
        dark: Boolean
    ): List<Int> {
        data class Scored(
            val color: Int,
            val score: Float
        )

        val raw = mutableListOf<Int>()

        if (palette != null) {
            /**
             * Up to seven candidates; repeats are dropped later by the tooClose check.
             */
            raw += listOfNotNull(
                palette.getSwatchForTarget(Target.VIBRANT)?.rgb,
                palette.getSwatchForTarget(Target.LIGHT_VIBRANT)?.rgb,
                palette.getSwatchForTarget(Target.DARK_VIBRANT)?.rgb,
                palette.getSwatchForTarget(Target.MUTED)?.rgb,
                palette.getSwatchForTarget(Target.LIGHT_MUTED)?.rgb,
                palette.getSwatchForTarget(Target.DARK_MUTED)?.rgb,
                palette.dominantSwatch?.rgb
            )
        }

        val hsv = FloatArray(3)

        val scored = mutableListOf<Scored>()

        for (color in raw) {
            // Forces full alpha so that the stored accent is opaque.
            val solid = color or 0xFF000000.toInt()

            Color.colorToHSV(solid, hsv)

            val saturation = hsv[1]
            val value = hsv[2]

            val contrast = contrastRatio(
                luma(solid),
                zoneLuma
            )

            // Drops greyish, very dark and low-contrast swatches, in that order.
            if (saturation < 0.25f) {
                continue
            }

            if (value < 0.28f) {
                continue
            }

            if (contrast < 2.0f) {
                continue
            }

            val duplicate = scored.any { tooClose(it.color, solid) }

            if (duplicate) {
                continue
            }

            // Contrast is capped at 6, so above a 6:1 ratio only saturation ranks colours;
            // saturation 0.8 at contrast 4 scores 3.2, beating saturation 0.5 at contrast 9, which
            // scores 3.0.
            scored += Scored(
                color = solid,
                score = saturation * contrast.coerceAtMost(6f)
            )
        }

        if (scored.size > 1) {
            scored.sortByDescending {
                it.score
            }
        }

        val pool = scored
            .map {
                it.color
            }
            .toMutableList()

        // Top-up happens only below three entries, but every passing, non-duplicate fallback is
        // added, so the pool can end up with more than three.
        if (pool.size < 3) {
            val fallbacks = listOf(
                FALLBACK_ACCENT_WARM,
                FALLBACK_ACCENT_COOL,
                0xFFFF375F.toInt(),
                0xFF32D74B.toInt(),
                0xFFBF5AF2.toInt()
            )

            for (fallback in fallbacks) {
                val contrast = contrastRatio(
                    luma(fallback),
                    zoneLuma
                )

                if (contrast < 2.0f) {
                    continue
                }

                val duplicate = pool.any { tooClose(it, fallback) }

                if (duplicate) {
                    continue
                }

                pool.add(fallback)
            }
        }

        // This last resort skips the contrast check, which is what guarantees a non-empty pool.
        if (pool.isEmpty()) {
            pool += if (dark) {
                FALLBACK_ACCENT_WARM
            } else {
                FALLBACK_ACCENT_COOL
            }
        }

        return pool
    }

    private fun pickFont(
        category: DepthClockConfig.FontCategory,
        variant: Int,
        wantThin: Boolean,
        extraDeny: Set<String>
    ): String {
        // An unknown category gives an empty list, which leads to the default key below.
        val base = (DepthClockConfig.FONTS_BY_CATEGORY[category] ?: emptyList())
            .filter {
                !DepthClockConfig.isColorFont(it) && it !in extraDeny
            }

        var pool = base

        // If every font in the pool is in THIN_FONTS, the unfiltered pool is kept.
        if (wantThin) {
            val thin = pool.filter {
                it !in THIN_FONTS
            }

            if (thin.isNotEmpty()) {
                pool = thin
            }
        }

        if (pool.isEmpty()) {
            return "dcf_bebas_neue"
        }

        // The stride is always coprime with the pool size, so variants 0 to size−1 visit every
        // font once; a size of 7 uses stride 3 (indices 0, 3, 6, 2…), and a size of 6 uses stride
        // 5 (indices 0, 5, 4, 3…).
        val stride = if (pool.size % 3 != 0) {
            3
        } else if (pool.size % 2 != 0) {
            2
        } else if (pool.size % 5 != 0) {
            5
        } else {
            1
        }

        return pool[(variant * stride) % pool.size]
    }

    /**
     * Rec. 601 weighted luma in 0..1; alpha is ignored.
     */
    private fun luma(c: Int): Float {
        val r = Color.red(c)
        val g = Color.green(c)
        val b = Color.blue(c)

        return (0.299f * r + 0.587f * g + 0.114f * b) / 255f
    }

    /**
     * Symmetric in its arguments; for lumas in 0..1 it ranges from 1 to 21 (1.05 / 0.05).
     */
    private fun contrastRatio(l1: Float, l2: Float): Float {
        val hi = kotlin.math.max(l1, l2)
        val lo = kotlin.math.min(l1, l2)

        return (hi + 0.05f) / (lo + 0.05f)
    }

    /**
     * Colours count as too close when their Euclidean RGB distance is below 60.
     */
    private fun tooClose(a: Int, b: Int): Boolean {
        val dr = Color.red(a) - Color.red(b)
        val dg = Color.green(a) - Color.green(b)
        val db = Color.blue(a) - Color.blue(b)

        return dr * dr + dg * dg + db * db < 3600
    }

    /**
     * Samples the cutout on a grid and takes the bounding box of pixels with alpha above 128.
     */
    private fun scanSubject(bg: Bitmap, cutout: Bitmap?): Subject {
        val w = bg.width
        val h = bg.height

        val canScan = cutout != null &&
                !cutout.isRecycled &&
                cutout.width == w &&
                cutout.height == h &&
                w > 0 &&
                h > 0

        if (!canScan) {
            return Subject(
                false,
                0.5f,
                0.5f,
                0.5f
            )
        }

        // The step gives about 140 samples along the longer side; a 1080×2400 bitmap uses a step
        // of 17.
        val step = kotlin.math.max(1, kotlin.math.max(w, h) / 140)

        var top = h
        var bottom = 0
        var left = w
        var right = 0

        var hits = 0

        var y = 0

        while (y < h) {
            var x = 0

            while (x < w) {
                val alpha = Color.alpha(cutout!!.getPixel(x, y))

                if (alpha > 128) {
                    if (y < top) {
                        top = y
                    }

                    if (y > bottom) {
                        bottom = y
                    }

                    if (x < left) {
                        left = x
                    }

                    if (x > right) {
                        right = x
                    }

                    hits++
                }

                x += step
            }

            y += step
        }

        // Too few hits, or a box only one sample row or column wide, counts as no subject.
        if (bottom <= top || right <= left || hits <= 12) {
            return Subject(
                false,
                0.5f,
                0.5f,
                0.5f
            )
        }

        // The span runs between the outermost samples, so it can fall short of the true edge by up
        // to one step.
        return Subject(
            detected = true,
            heightFraction = (bottom - top).toFloat() / h,
            widthFraction = (right - left).toFloat() / w,
            centerX = ((left + right) / 2f) / w
        )
    }

    /**
     * Samples a band of ±18% of the height around clockY; with clockY 0.5 and h 2400 the band
     * covers rows 768 to 1632. A missing or mismatched cutout means every pixel in the band is
     * counted.
     */
    private fun scanZoneLuma(bg: Bitmap, cutout: Bitmap?, clockY: Float): Zone {
        val w = bg.width
        val h = bg.height

        if (w <= 0 || h <= 0) {
            return Zone(
                0.5f,
                0f
            )
        }

        val hasCutout = cutout != null &&
                !cutout.isRecycled &&
                cutout.width == w &&
                cutout.height == h

        val step = kotlin.math.max(1, kotlin.math.max(w, h) / 140)

        val yLo = (h * (clockY - 0.18f)).toInt().coerceIn(0, h - 1)
        val yHi = (h * (clockY + 0.18f)).toInt().coerceIn(0, h - 1)

        var sum = 0.0
        var sum2 = 0.0
        var count = 0

        var y = yLo

        while (y <= yHi) {
            var x = 0

            while (x < w) {
                // Pixels covered by the subject cutout are left out of the measurement
                if (!hasCutout || Color.alpha(cutout!!.getPixel(x, y)) <= 128) {
                    val l = luma(bg.getPixel(x, y))

                    sum += l
                    sum2 += l * l
                    count++
                }

                x += step
            }

            y += step
        }

        // When the subject covers almost the whole band, the measurement moves to a fixed central
        // band.
        if (count < 20) {
            return rawCenterLuma(bg, step)
        }

        val mean = (sum / count).toFloat()

        // E[x²] − mean² can round slightly below zero, so it is clamped before the square root;
        // busyness therefore stays in 0..0.5.
        val variance = kotlin.math.max(
            0.0,
            sum2 / count - mean * mean
        )

        val busyness = kotlin.math.sqrt(variance).toFloat()

        return Zone(
            mean,
            busyness
        )
    }

    /**
     * Ignores the cutout and samples rows from 30% up to, but not including, 65% of the height
     * with the caller's step.
     */
    private fun rawCenterLuma(bg: Bitmap, step: Int): Zone {
        val w = bg.width
        val h = bg.height

        val yLo = (h * 0.30f).toInt()
        val yHi = (h * 0.65f).toInt()

        var sum = 0.0
        var sum2 = 0.0
        var count = 0

        var y = yLo

        while (y < yHi) {
            var x = 0

            while (x < w) {
                val l = luma(bg.getPixel(x, y))

                sum += l
                sum2 += l * l
                count++

                x += step
            }

            y += step
        }

        // A bitmap too short to contain any row in that band returns the neutral default.
        if (count == 0) {
            return Zone(
                0.5f,
                0f
            )
        }

        val mean = (sum / count).toFloat()

        val variance = kotlin.math.max(
            0.0,
            sum2 / count - mean * mean
        )

        return Zone(
            mean,
            kotlin.math.sqrt(variance).toFloat()
        )
    }
}
