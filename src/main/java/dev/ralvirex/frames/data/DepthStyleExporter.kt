/*
 * Turns a DepthClockConfig into a JSON preset that keeps only values differing from a freshly
 * constructed default config, and decides whether the style needs paid features. buildPreset walks
 * the config in a fixed order, hands per-part hour, minute and second values to
 * putTimePartOverrides and putSecondOverrides, then wraps the result with id, name, the hidden
 * flag and the pro flag from requiresPremium. requiresPremium and premiumSignature rely on the
 * same helpers (usesBackgroundTreatment, usesLockScreenBehaviour, effective, and styledPart or
 * addPart), so the yes/no check and the signature string look at largely the same features. Both
 * split on showCustomText: custom-text styles are judged by text styling, and clock styles by
 * per-part stroke, shadow, angle and fill mode. The object keeps no mutable state, and each call
 * builds its own default config for comparison.
 */
package dev.ralvirex.frames.data

import android.content.Context
import dev.ralvirex.frames.R
import dev.ralvirex.frames.ui.live.DepthClockConfig
import java.util.regex.Pattern
import kotlin.math.abs
import kotlin.math.pow
import org.json.JSONObject

/**
 * Exports a [DepthClockConfig] as a JSON style preset (only the values that
 * differ from the defaults), and tells whether the style uses paid features.
 */
object DepthStyleExporter {

    /**
     * requiresPremium and premiumSignature treat only these two date styles as paid. Every other
     * DateStyle value counts as free.
     */
    private val PRO_DATE_STYLES =
        setOf(DepthClockConfig.DateStyle.WEEKDAY_LONG, DepthClockConfig.DateStyle.WEEKDAY_SHORT)

    /**
     * Indents nested objects by two spaces, so the "config" block sits visibly under the wrapper
     * keys.
     */
    fun format(preset: JSONObject): String = preset.toString(2)

    /**
     * runCatching swallows any failure to read the boolean resource, such as a missing resource,
     * and returns false. Export is on only when the resource resolves to true.
     */
    fun isEnabled(context: Context): Boolean =
        runCatching { context.resources.getBoolean(R.bool.enable_style_export) }.getOrDefault(false)

    /**
     * Example: " My Cool Clock! " is trimmed and lowercased to "my cool clock!", each run of other
     * characters becomes "_" to give "my_cool_clock_", and the edge underscores are removed to
     * give "my_cool_clock". Non-ASCII letters are replaced too. Input made only of symbols, such
     * as "!!!", ends up empty and returns fallback. The 40-character cut happens after the
     * underscore trim.
     */
    fun slugify(raw: String, fallback: String = "wallpaper"): String =
        raw.trim().lowercase().replace(Regex("[^a-z0-9]+"), "_").trim('_').take(40).ifEmpty { fallback }

    // True whenever the config uses any paid style feature; buildPreset
    // stamps the preset "pro" from this.
    fun requiresPremium(config: DepthClockConfig): Boolean {
        // Background and lock-screen changes count as paid in both modes, so they are checked
        // before the custom-text branch.
        if (usesBackgroundTreatment(config)) return true
        if (usesLockScreenBehaviour(config)) return true
        // Custom-text styles return here, so date visibility, seconds, vertical layout and
        // per-part hour/minute styling never affect their result.
        if (config.showCustomText) {
            // Angles use a 0.001 tolerance, so float noise around zero isn't counted as rotation.
            // Widths, blurs and glow count at any value above zero.
            return config.fontFamily in DepthClockConfig.PREMIUM_FONT_KEYS ||
                config.strokeWidth > 0f ||
                config.shadowBlur > 0f ||
                abs(config.clockAngle) > 0.001f ||
                config.liquidGlass ||
                config.clockPhotoFill ||
                config.textGlowRadius > 0f ||
                abs(config.textRotation) > 0.001f ||
                config.textGradientEnabled ||
                config.textBgEnabled ||
                !config.customText2.isBlank()
        }
        // The date counts only while it is shown. A date colour that merely differs from the hour
        // colour is enough; for example, a white hour with a grey date gives true.
        val separateDate = config.showDate && (
            config.dateFontFamily in DepthClockConfig.PREMIUM_FONT_KEYS ||
            config.dateColor != config.hourColor ||
            config.dateStyle in PRO_DATE_STYLES ||
            abs(config.dateAngle) > 0.001f
        )
        // Seconds styling matters only when seconds are displayed. Hour and minute are always
        // checked in the return below.
        val secondsStyled = config.showSeconds &&
            styledPart(config, config.secondStrokeWidth, config.secondShadowBlur, config.secondAngle, config.secondFillMode)
        // In clock mode, hiding the date (!showDate) and vertical layout each count as paid on
        // their own. The per-part checks resolve negative sentinels through effective, so a part
        // that follows the overall stroke or shadow inherits it.
        return config.fontFamily in DepthClockConfig.PREMIUM_FONT_KEYS ||
            config.strokeWidth > 0f ||
            config.shadowBlur > 0f ||
            abs(config.clockAngle) > 0.001f ||
            !config.showDate ||
            separateDate ||
            config.liquidGlass ||
            config.clockPhotoFill ||
            config.textGlowRadius > 0f ||
            config.textGradientEnabled ||
            config.verticalLayout ||
            styledPart(config, config.hourStrokeWidth, config.hourShadowBlur, config.hourAngle, config.hourFillMode) ||
            styledPart(config, config.minuteStrokeWidth, config.minuteShadowBlur, config.minuteAngle, config.minuteFillMode) ||
            secondsStyled
    }

    // "|"-joined list of every paid style feature the config uses, with the
    // exact values (floats as raw bit patterns in hex).
    fun premiumSignature(config: DepthClockConfig): String {
        // Entries are added in a fixed order, so the same config always yields the same string.
        val parts = ArrayList<String>()
        if (config.fontFamily in DepthClockConfig.PREMIUM_FONT_KEYS) {
            parts.add("font=${config.fontFamily}")
        }
        // Once the backdrop or home-screen mode differs from the default, the backdrop strength,
        // fade flag and fade duration are all recorded as well.
        if (usesLockScreenBehaviour(config)) {
            parts.add(
                "lockScreen=${config.lockBackdrop.name},${bits(config.lockBackdropStrength)}," +
                    "${config.homeScreenMode.name},${config.fadeClockOnUnlock},${config.unlockFadeDurationMs}"
            )
        }
        // The tint colour goes in as a decimal Int, unlike the hex strings that buildPreset
        // writes.
        if (usesBackgroundTreatment(config)) {
            parts.add(
                "bg=${bits(config.bgBlur)},${bits(config.bgTintAmount)},${config.bgTintColor}," +
                    "${bits(config.bgSaturation)},${bits(config.bgVignette)}"
            )
        }
        // The font, lock-screen and background entries above are shared by both modes. The
        // custom-text branch returns its own list here, mirroring the early return in
        // requiresPremium.
        if (config.showCustomText) {
            // A companion value such as stroke colour or shadow alpha is added only while its main
            // value is active, so changing strokeColor at zero width leaves the signature
            // unchanged.
            if (config.strokeWidth > 0f) {
                parts.add("stroke=" + bits(config.strokeWidth))
                parts.add("strokeColor=" + config.strokeColor)
            }
            if (config.shadowBlur > 0f) {
                parts.add("shadow=" + bits(config.shadowBlur))
                parts.add("shadowAlpha=" + bits(config.shadowAlpha))
            }
            if (abs(config.clockAngle) > 0.001f) parts.add("clockAngle=" + bits(config.clockAngle))
            if (config.liquidGlass) parts.add("liquidGlass=" + bits(config.liquidGlassAmount))
            if (config.clockPhotoFill) {
                parts.add("photoFill=" + bits(config.photoFillZoom) + "," + bits(config.photoFillBrightness))
            }
            if (config.textGlowRadius > 0f) parts.add("textGlow=" + bits(config.textGlowRadius))
            if (abs(config.textRotation) > 0.001f) parts.add("textRotation=" + bits(config.textRotation))
            if (config.textGradientEnabled) {
                parts.add(
                    "textGradient=${config.textGradientStartColor},${config.textGradientEndColor}," +
                        bits(config.textGradientAngle)
                )
            }
            if (config.textBgEnabled) {
                parts.add(
                    "textBg=" + config.textBgColor + "," + bits(config.textBgCornerRadius) + "," +
                        bits(config.textBgOpacity)
                )
            }
            // The second line's text is embedded as-is, so rewording it changes the signature.
            if (!config.customText2.isBlank()) {
                parts.add(
                    "textLine2=${config.customText2},${config.textLine2Color}," +
                        "${bits(config.textLine2PosX)},${bits(config.textLine2PosY)}"
                )
            }
            return parts.joinToString("|")
        }
        // A negative per-part value resolves to the overall value. Example: with strokeWidth 2.0,
        // an hourStrokeWidth of -1 gives hourStroke 2.0, while an hourStrokeWidth of 0 stays 0.
        val hourStroke = effective(config.hourStrokeWidth, config.strokeWidth)
        val minuteStroke = effective(config.minuteStrokeWidth, config.strokeWidth)
        val secondStroke = effective(config.secondStrokeWidth, config.strokeWidth)
        val hourShadow = effective(config.hourShadowBlur, config.shadowBlur)
        val minuteShadow = effective(config.minuteShadowBlur, config.shadowBlur)
        val secondShadow = effective(config.secondShadowBlur, config.shadowBlur)
        // A seconds value counts only while seconds are shown. Stroke colour and shadow alpha are
        // then recorded once if any part uses them.
        val strokeInUse = config.strokeWidth > 0f || hourStroke > 0f || minuteStroke > 0f ||
            (config.showSeconds && secondStroke > 0f)
        val shadowInUse = config.shadowBlur > 0f || hourShadow > 0f || minuteShadow > 0f ||
            (config.showSeconds && secondShadow > 0f)
        if (strokeInUse) parts.add("strokeColor=" + config.strokeColor)
        if (shadowInUse) parts.add("shadowAlpha=" + bits(config.shadowAlpha))
        if (config.strokeWidth > 0f) parts.add("stroke=" + bits(config.strokeWidth))
        if (config.shadowBlur > 0f) parts.add("shadow=" + bits(config.shadowBlur))
        if (abs(config.clockAngle) > 0.001f) parts.add("clockAngle=" + bits(config.clockAngle))
        // A hidden date becomes a bare flag with no value, and the date-detail entries below are
        // skipped.
        if (!config.showDate) parts.add("dateHidden")
        if (config.showDate) {
            if (config.dateFontFamily in DepthClockConfig.PREMIUM_FONT_KEYS) {
                parts.add("dateFont=" + config.dateFontFamily)
            }
            // The entry lists the hour colour first and then the date colour, so while they
            // differ, changing the hour colour also changes the signature.
            if (config.dateColor != config.hourColor) {
                parts.add("dateColors=" + config.hourColor + "," + config.dateColor)
            }
            if (config.dateStyle in PRO_DATE_STYLES) parts.add("dateStyle=" + config.dateStyle.name)
            if (abs(config.dateAngle) > 0.001f) parts.add("dateAngle=" + bits(config.dateAngle))
        }
        if (config.liquidGlass) parts.add("liquidGlass=" + bits(config.liquidGlassAmount))
        if (config.clockPhotoFill) {
            parts.add("photoFill=" + bits(config.photoFillZoom) + "," + bits(config.photoFillBrightness))
        }
        // The keys "glow" and "gradient" differ from the custom-text keys "textGlow" and
        // "textGradient", so the same values give different strings in each mode.
        if (config.textGlowRadius > 0f) parts.add("glow=" + bits(config.textGlowRadius))
        if (config.textGradientEnabled) {
            parts.add(
                "gradient=${config.textGradientStartColor},${config.textGradientEndColor}," +
                    bits(config.textGradientAngle)
            )
        }
        if (config.verticalLayout) parts.add("vertical")
        // addPart receives already-resolved values. Example: overall stroke 2.0 with the hour on
        // the -1 sentinel gives hourStroke 2.0 and the entry "hour=40000000,0,0,INHERIT".
        addPart(parts, "hour", hourStroke, hourShadow, config.hourAngle, config.hourFillMode)
        addPart(parts, "minute", minuteStroke, minuteShadow, config.minuteAngle, config.minuteFillMode)
        if (config.showSeconds) {
            addPart(parts, "second", secondStroke, secondShadow, config.secondAngle, config.secondFillMode)
        }
        return parts.joinToString("|")
    }

    // Adds a part's entry only when it is styled at all.
    private fun addPart(
        parts: MutableList<String>,
        name: String,
        strokeWidth: Float,
        shadowBlur: Float,
        angle: Float,
        fillMode: DepthClockConfig.TextFillMode,
    ) {
        // FILL or INHERIT alone adds nothing. OUTLINE or FILL_AND_OUTLINE adds an entry even at
        // zero stroke width.
        if (strokeWidth > 0f || shadowBlur > 0f || abs(angle) > 0.001f ||
            fillMode == DepthClockConfig.TextFillMode.OUTLINE ||
            fillMode == DepthClockConfig.TextFillMode.FILL_AND_OUTLINE
        ) {
            parts.add("$name=${bits(strokeWidth)},${bits(shadowBlur)},${bits(angle)},${fillMode.name}")
        }
    }

    /**
     * Only the backdrop and home-screen mode enums are compared against a fresh default. Strength
     * and fade settings don't affect this test, although premiumSignature records them whenever it
     * passes.
     */
    @Suppress("ReturnCount")
    private fun usesLockScreenBehaviour(config: DepthClockConfig): Boolean {
        val defaults = DepthClockConfig()
        val lockScreenBehaviourChanged =
            config.lockBackdrop != defaults.lockBackdrop ||
                config.homeScreenMode != defaults.homeScreenMode
        return lockScreenBehaviourChanged
    }

    private fun usesBackgroundTreatment(config: DepthClockConfig): Boolean {
        // Saturation is measured as a distance from its default with a tolerance. Blur, tint
        // amount and vignette count at any value above zero.
        val defaults = DepthClockConfig()
        return config.bgBlur > 0f ||
            config.bgTintAmount > 0f ||
            config.bgVignette > 0f ||
            abs(config.bgSaturation - defaults.bgSaturation) > 0.001f
    }

    // Per-part ("hour"/"minute") overrides that differ from the defaults;
    // letter spacing, stroke and shadow equal to the overall value are left out.
    private fun putTimePartOverrides(
        json: JSONObject,
        prefix: String,
        c: DepthClockConfig,
        d: DepthClockConfig,
        hour: Boolean,
    ) {
        // pick applies the same hour-or-minute choice to both the current config c and the
        // defaults d, so one body serves both prefixes.
        fun <T> pick(h: T, m: T) = if (hour) h else m
        // The comparison is exact float inequality, while the exported value is rounded. A value
        // differing only past the third decimal still gets a key, and its rounded number can equal
        // the default.
        if (pick(c.hourPositionX, c.minutePositionX) != pick(d.hourPositionX, d.minutePositionX)) {
            json.put("${prefix}PositionX", round(pick(c.hourPositionX, c.minutePositionX), 3))
        }
        if (pick(c.hourPositionY, c.minutePositionY) != pick(d.hourPositionY, d.minutePositionY)) {
            json.put("${prefix}PositionY", round(pick(c.hourPositionY, c.minutePositionY), 3))
        }
        if (pick(c.hourScale, c.minuteScale) != pick(d.hourScale, d.minuteScale)) {
            json.put("${prefix}Scale", round(pick(c.hourScale, c.minuteScale), 2))
        }
        if (pick(c.hourOpacity, c.minuteOpacity) != pick(d.hourOpacity, d.minuteOpacity)) {
            json.put("${prefix}Opacity", round(pick(c.hourOpacity, c.minuteOpacity), 2))
        }
        if (pick(c.hourAngle, c.minuteAngle) != pick(d.hourAngle, d.minuteAngle)) {
            json.put("${prefix}Angle", round(pick(c.hourAngle, c.minuteAngle), 1))
        }
        val letterSpacing = pick(c.hourLetterSpacing, c.minuteLetterSpacing)
        if (letterSpacing != pick(d.hourLetterSpacing, d.minuteLetterSpacing) &&
            letterSpacing != c.textLetterSpacing
        ) {
            json.put("${prefix}LetterSpacing", round(letterSpacing, 2))
        }
        // The raw per-part value is compared and written, so a negative follow-overall sentinel
        // that differs from the default is exported as that negative number, not resolved.
        val strokeWidth = pick(c.hourStrokeWidth, c.minuteStrokeWidth)
        if (strokeWidth != pick(d.hourStrokeWidth, d.minuteStrokeWidth) && strokeWidth != c.strokeWidth) {
            json.put("${prefix}StrokeWidth", round(strokeWidth, 2))
        }
        val shadowBlur = pick(c.hourShadowBlur, c.minuteShadowBlur)
        if (shadowBlur != pick(d.hourShadowBlur, d.minuteShadowBlur) && shadowBlur != c.shadowBlur) {
            json.put("${prefix}ShadowBlur", round(shadowBlur, 2))
        }
        val fillMode = pick(c.hourFillMode, c.minuteFillMode)
        if (fillMode != pick(d.hourFillMode, d.minuteFillMode)) {
            json.put("${prefix}FillMode", fillMode.name)
        }
        if (pick(c.hourDepthEnabled, c.minuteDepthEnabled) != pick(d.hourDepthEnabled, d.minuteDepthEnabled)) {
            json.put("${prefix}DepthEnabled", pick(c.hourDepthEnabled, c.minuteDepthEnabled))
        }
    }

    /**
     * Follows the same rules as putTimePartOverrides with fixed "second" keys. buildPreset calls
     * it only when seconds are shown.
     */
    private fun putSecondOverrides(json: JSONObject, c: DepthClockConfig, d: DepthClockConfig) {
        if (c.secondPositionX != d.secondPositionX) json.put("secondPositionX", round(c.secondPositionX, 3))
        if (c.secondPositionY != d.secondPositionY) json.put("secondPositionY", round(c.secondPositionY, 3))
        if (c.secondScale != d.secondScale) json.put("secondScale", round(c.secondScale, 2))
        if (c.secondOpacity != d.secondOpacity) json.put("secondOpacity", round(c.secondOpacity, 2))
        if (c.secondAngle != d.secondAngle) json.put("secondAngle", round(c.secondAngle, 1))
        if (c.secondLetterSpacing != d.secondLetterSpacing && c.secondLetterSpacing != c.textLetterSpacing) {
            json.put("secondLetterSpacing", round(c.secondLetterSpacing, 2))
        }
        if (c.secondStrokeWidth != d.secondStrokeWidth && c.secondStrokeWidth != c.strokeWidth) {
            json.put("secondStrokeWidth", round(c.secondStrokeWidth, 2))
        }
        if (c.secondShadowBlur != d.secondShadowBlur && c.secondShadowBlur != c.shadowBlur) {
            json.put("secondShadowBlur", round(c.secondShadowBlur, 2))
        }
        if (c.secondFillMode != d.secondFillMode) json.put("secondFillMode", c.secondFillMode.name)
        if (c.secondDepthEnabled != d.secondDepthEnabled) json.put("secondDepthEnabled", c.secondDepthEnabled)
    }

    // Builds a preset object (id, name, optional hidden flag, pro flag and
    // the config values that differ from the defaults).
    @Suppress("LongMethod", "CognitiveComplexMethod")
    fun buildPreset(config: DepthClockConfig, id: String, name: String, hidden: Boolean = true): JSONObject {
        // d is the default baseline. Most keys below are written only when the config differs from
        // it.
        val d = DepthClockConfig()
        val j = JSONObject()
        // fontFamily, clockHeightScale and hourColor are written unconditionally, so every preset
        // carries them.
        j.put("fontFamily", config.fontFamily)
        if (config.clockSizeFraction != d.clockSizeFraction) {
            j.put("clockSizeFraction", round(config.clockSizeFraction, 3))
        }
        j.put("clockHeightScale", round(config.clockHeightScale, 2))
        if (config.fontThickness != d.fontThickness) j.put("fontThickness", round(config.fontThickness, 2))
        // The subject offsets are exported only inside this block, so changed offsets are dropped
        // while subjectScale equals the default.
        if (config.subjectScale != d.subjectScale) {
            j.put("subjectScale", round(config.subjectScale, 2))
            if (config.subjectOffsetX != d.subjectOffsetX) j.put("subjectOffsetX", round(config.subjectOffsetX, 2))
            if (config.subjectOffsetY != d.subjectOffsetY) j.put("subjectOffsetY", round(config.subjectOffsetY, 2))
        }
        j.put("hourColor", toHex(config.hourColor))
        if (config.textLetterSpacing != d.textLetterSpacing) {
            j.put("textLetterSpacing", round(config.textLetterSpacing, 2))
        }
        // Custom-text presets skip 24-hour, date, seconds and per-part overrides. Clock presets in
        // the else branch skip the custom-text fields.
        if (config.showCustomText) {
            j.put("showCustomText", true)
            j.put("customText", config.customText)
            if (config.hourDepthEnabled != d.hourDepthEnabled) {
                j.put("hourDepthEnabled", config.hourDepthEnabled)
            }
            if (!config.customText2.isBlank()) {
                j.put("customText2", config.customText2)
                if (config.textLine2Color != d.textLine2Color) {
                    j.put("textLine2Color", toHex(config.textLine2Color))
                }
                if (config.textLine2PosX != d.textLine2PosX) {
                    j.put("textLine2PosX", round(config.textLine2PosX, 3))
                }
                if (config.textLine2PosY != d.textLine2PosY) {
                    j.put("textLine2PosY", round(config.textLine2PosY, 3))
                }
                if (config.textLine2DepthEnabled != d.textLine2DepthEnabled) {
                    j.put("textLine2DepthEnabled", config.textLine2DepthEnabled)
                }
            }
            if (config.textRotation != d.textRotation) j.put("textRotation", round(config.textRotation, 1))
            // When the text background is enabled, its colour, corner radius and opacity are all
            // written regardless of their defaults.
            if (config.textBgEnabled) {
                j.put("textBgEnabled", true)
                j.put("textBgColor", toHex(config.textBgColor))
                j.put("textBgCornerRadius", round(config.textBgCornerRadius, 2))
                j.put("textBgOpacity", round(config.textBgOpacity, 2))
            }
        } else {
            j.put("showCustomText", false)
            // use24Hour is nullable, and null leaves the key out entirely.
            config.use24Hour?.let { j.put("use24Hour", it) }
            if (config.minuteColor != d.minuteColor) j.put("minuteColor", toHex(config.minuteColor))
            if (config.showDate != d.showDate) j.put("showDate", config.showDate)
            // Date styling is exported only while the date is shown, so a hidden date loses its
            // colour, style and position keys.
            if (config.showDate) {
                if (config.dateColor != d.dateColor) j.put("dateColor", toHex(config.dateColor))
                if (config.dateStyle != d.dateStyle) j.put("dateStyle", config.dateStyle.name)
                if (config.dateSizeFraction != d.dateSizeFraction) {
                    j.put("dateSizeFraction", round(config.dateSizeFraction, 4))
                }
                if (config.dateFontFamily != d.dateFontFamily) j.put("dateFontFamily", config.dateFontFamily)
                if (config.datePositionX != d.datePositionX) j.put("datePositionX", round(config.datePositionX, 3))
                if (config.datePositionY != d.datePositionY) j.put("datePositionY", round(config.datePositionY, 3))
                if (config.dateAngle != d.dateAngle) j.put("dateAngle", round(config.dateAngle, 1))
                if (config.dateLetterSpacing != d.dateLetterSpacing &&
                    config.dateLetterSpacing != config.textLetterSpacing
                ) {
                    j.put("dateLetterSpacing", round(config.dateLetterSpacing, 2))
                }
                if (config.dateDepthEnabled != d.dateDepthEnabled) {
                    j.put("dateDepthEnabled", config.dateDepthEnabled)
                }
            }
            // Per-part ("hour"/"minute"/"second") tunables that differ from
            // the defaults.
            putTimePartOverrides(j, "hour", config, d, hour = true)
            putTimePartOverrides(j, "minute", config, d, hour = false)
            if (config.showSeconds) {
                j.put("showSeconds", true)
                // secondColor is always written when seconds are shown, even if it equals the
                // default.
                j.put("secondColor", toHex(config.secondColor))
                putSecondOverrides(j, config, d)
            }
        }
        // Stroke/shadow: the overall knob still drives every part left on its
        // "follow overall" sentinel, so treat either side as authoring one.
        val strokeInUse = config.strokeWidth > 0f || (!config.showCustomText && run {
            // Outside custom text, a part set to OUTLINE counts as using stroke even at zero
            // width. In custom-text mode only the overall width decides.
            partWantsOutline(config, config.hourStrokeWidth, config.hourFillMode) ||
                partWantsOutline(config, config.minuteStrokeWidth, config.minuteFillMode) ||
                (config.showSeconds && partWantsOutline(config, config.secondStrokeWidth, config.secondFillMode))
        })
        // Resolves per-part shadows through effective like the stroke check, but fill mode plays
        // no part here.
        val shadowInUse = config.shadowBlur > 0f || (!config.showCustomText && run {
            effective(config.hourShadowBlur, config.shadowBlur) > 0f ||
                effective(config.minuteShadowBlur, config.shadowBlur) > 0f ||
                (config.showSeconds && effective(config.secondShadowBlur, config.shadowBlur) > 0f)
        })
        // strokeWidth is written whenever it differs from the default. The colour follows only
        // when something actually draws an outline, so a colour change with no outline is dropped.
        if (config.strokeWidth != d.strokeWidth) j.put("strokeWidth", round(config.strokeWidth, 2))
        if (strokeInUse && config.strokeColor != d.strokeColor) j.put("strokeColor", toHex(config.strokeColor))
        if (config.shadowBlur != d.shadowBlur) j.put("shadowBlur", round(config.shadowBlur, 2))
        if (shadowInUse && config.shadowAlpha != d.shadowAlpha) j.put("shadowAlpha", round(config.shadowAlpha, 2))
        if (config.clockOpacity != d.clockOpacity) j.put("clockOpacity", round(config.clockOpacity, 2))
        if (config.clockAngle != d.clockAngle) j.put("clockAngle", round(config.clockAngle, 1))
        if (config.clockGlassEffect != d.clockGlassEffect) j.put("clockGlassEffect", config.clockGlassEffect)
        // The amount is exported only together with a changed flag, so a changed amount alone is
        // left out. The same pattern applies to photo fill and the backdrop strength below.
        if (config.liquidGlass != d.liquidGlass) {
            j.put("liquidGlass", config.liquidGlass)
            j.put("liquidGlassAmount", round(config.liquidGlassAmount, 2))
        }
        if (config.clockPhotoFill != d.clockPhotoFill) {
            j.put("clockPhotoFill", config.clockPhotoFill)
            j.put("photoFillZoom", round(config.photoFillZoom, 2))
            j.put("photoFillBrightness", round(config.photoFillBrightness, 2))
        }
        if (config.lockBackdrop != d.lockBackdrop) {
            j.put("lockBackdrop", config.lockBackdrop.name)
            j.put("lockBackdropStrength", round(config.lockBackdropStrength, 2))
        }
        // The fade settings travel only with a changed home-screen mode, and the duration only
        // when fading is on.
        if (config.homeScreenMode != d.homeScreenMode) {
            j.put("homeScreenMode", config.homeScreenMode.name)
            j.put("fadeClockOnUnlock", config.fadeClockOnUnlock)
            if (config.fadeClockOnUnlock) j.put("unlockFadeDurationMs", config.unlockFadeDurationMs)
        }
        if (config.bgBlur != d.bgBlur) j.put("bgBlur", round(config.bgBlur, 2))
        // The tint colour is written only alongside a changed tint amount.
        if (config.bgTintAmount != d.bgTintAmount) {
            j.put("bgTintAmount", round(config.bgTintAmount, 2))
            j.put("bgTintColor", toHex(config.bgTintColor))
        }
        if (config.bgSaturation != d.bgSaturation) j.put("bgSaturation", round(config.bgSaturation, 2))
        if (config.bgVignette != d.bgVignette) j.put("bgVignette", round(config.bgVignette, 2))
        if (config.textGlowRadius != d.textGlowRadius) j.put("textGlowRadius", round(config.textGlowRadius, 2))
        // When a gradient is enabled, both colours are always written, and the angle only when it
        // differs from the default.
        if (config.textGradientEnabled) {
            j.put("textGradientEnabled", true)
            j.put("textGradientStartColor", toHex(config.textGradientStartColor))
            j.put("textGradientEndColor", toHex(config.textGradientEndColor))
            if (config.textGradientAngle != d.textGradientAngle) {
                j.put("textGradientAngle", round(config.textGradientAngle, 1))
            }
        }
        // These layout toggles apply only to clock mode and are omitted for custom-text presets.
        if (!config.showCustomText) {
            if (config.verticalLayout != d.verticalLayout) j.put("verticalLayout", config.verticalLayout)
            if (config.showSeparator != d.showSeparator) j.put("showSeparator", config.showSeparator)
            if (config.showAmPm != d.showAmPm) j.put("showAmPm", config.showAmPm)
        }
        if (config.depthEffectEnabled != d.depthEffectEnabled) {
            j.put("depthEffectEnabled", config.depthEffectEnabled)
        }
        if (config.clockPositionX != d.clockPositionX) j.put("clockPositionX", round(config.clockPositionX, 3))
        if (config.clockPositionY != d.clockPositionY) j.put("clockPositionY", round(config.clockPositionY, 3))

        // "hidden" appears only when hidden is true, which is the default, so callers must pass
        // false to leave it out. "pro" is computed from the full config, not from the reduced j.
        return JSONObject().apply {
            put("id", id)
            put("name", name)
            if (hidden) put("hidden", true)
            put("pro", requiresPremium(config))
            put("config", j)
        }
    }

    // True if the part would draw an outline: fill-only never does, and
    // INHERIT follows the effective stroke width.
    private fun partWantsOutline(config: DepthClockConfig, width: Float, mode: DepthClockConfig.TextFillMode): Boolean =
        when (mode) {
            // Example: with overall strokeWidth 0, a per-part value of -1 resolves to 0 and gives
            // false, while a per-part value of 1.5 gives true.
            DepthClockConfig.TextFillMode.INHERIT -> effective(width, config.strokeWidth) > 0f
            DepthClockConfig.TextFillMode.FILL -> false
            DepthClockConfig.TextFillMode.OUTLINE,
            DepthClockConfig.TextFillMode.FILL_AND_OUTLINE, -> true
        }

    /**
     * Boolean counterpart of addPart, except that it resolves stroke and shadow itself through
     * effective, while addPart is handed already-resolved values.
     */
    private fun styledPart(
        config: DepthClockConfig,
        strokeWidth: Float,
        shadowBlur: Float,
        angle: Float,
        fillMode: DepthClockConfig.TextFillMode,
    ): Boolean =
        effective(strokeWidth, config.strokeWidth) > 0f ||
            effective(shadowBlur, config.shadowBlur) > 0f ||
            abs(angle) > 0.001f ||
            fillMode == DepthClockConfig.TextFillMode.OUTLINE ||
            fillMode == DepthClockConfig.TextFillMode.FILL_AND_OUTLINE

    /**
     * The raw bit pattern keeps exact float identity, so 0.1f and 0.10000001f differ. toUInt keeps
     * negatives unsigned: -1f becomes "bf800000" and 0f becomes "0" (lowercase, no leading zeros).
     */
    private fun bits(v: Float): String = java.lang.Float.floatToRawIntBits(v).toUInt().toString(16)

    /**
     * The Float is widened to Double and scaled by 10^places. Math.round returns a Long, and
     * dividing by the Double restores the scale. Example: 0.12345f with 3 places gives 123.45,
     * then 123, then 0.123. This also strips float widening noise, such as 0.1f becoming
     * 0.10000000149.
     */
    private fun round(v: Float, places: Int): Double {
        val f = 10.0.pow(places)
        return Math.round(v * f) / f
    }

    // A negative per-part value follows the overall value.
    private fun effective(perPart: Float, overall: Float): Float = if (perPart >= 0f) perPart else overall

    /**
     * Formats all 32 bits as eight uppercase hex digits with alpha first. A negative Int prints in
     * two's complement, so -1 gives "#FFFFFFFF".
     */
    private fun toHex(color: Int): String = "#%08X".format(color)
}
