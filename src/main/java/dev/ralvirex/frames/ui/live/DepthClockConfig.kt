/*
 * Holds every setting of one Depth Clock wallpaper as an immutable data class and converts it to
 * and from org.json. toJson writes each field under a fixed key. fromJson reads them back against
 * a default-built instance, clamping numeric ranges, falling back on unknown enum names and
 * deriving absent component colors from the clock color. configForScreen and showsClockOnScreen
 * work out what the Home Screen paints from homeScreenMode, while the lock screen keeps the stored
 * values. The companion object also holds the bundled font keys, their labels, categories and font
 * sets, which saved configs refer to by key string.
 */
package dev.ralvirex.frames.ui.live

import android.graphics.Color
import org.json.JSONObject

/**
 * Per-wallpaper configuration for the Depth Clock live wallpaper.
 *
 * Serialized with [toJson] and read back with [fromJson]. The schema is versioned
 * via [schemaVersion].
 */
data class DepthClockConfig(
    val clockStyle: ClockStyle = ClockStyle.DIGITAL,
    val fontFamily: String = FONT_BEBAS_NEUE,
    val clockColor: Int = Color.WHITE,
    val hourColor: Int = Color.WHITE,
    val dateColor: Int = Color.WHITE,
    // Per-component colors. When missing from JSON, the minute color falls back to the
    // clock color and the second color to the minute color.
    val minuteColor: Int = Color.WHITE,
    val secondColor: Int = Color.WHITE,
    val showSeparator: Boolean = false,
    val showSeconds: Boolean = false,
    val clockSizeFraction: Float = 0.22f,
    val clockHeightScale: Float = 1.0f,
    val fontThickness: Float = 0.0f,
    val subjectScale: Float = 1.0f,
    val subjectOffsetX: Float = 0.0f,
    val subjectOffsetY: Float = 0.0f,
    val clockPositionY: Float = 0.15f,
    val clockPositionX: Float = 0.35f,
    val use24Hour: Boolean? = null,
    val showDate: Boolean = true,
    val showAmPm: Boolean = false,
    val clockOpacity: Float = 1.0f,
    val verticalLayout: Boolean = false,
    // Per-element overrides. Values of -1f mean "inherit from the global setting".
    val hourPositionX: Float = -1f,
    val hourPositionY: Float = -1f,
    val hourScale: Float = 1.0f,
    val hourOpacity: Float = 1.0f,
    val hourAngle: Float = 0.0f,
    val hourLetterSpacing: Float = -1f,
    val hourStrokeWidth: Float = -1f,
    val hourShadowBlur: Float = -1f,
    val hourFillMode: TextFillMode = TextFillMode.INHERIT,
    val hourDepthEnabled: Boolean = true,
    val minutePositionX: Float = -1f,
    val minutePositionY: Float = -1f,
    val minuteScale: Float = 1.0f,
    val minuteOpacity: Float = 1.0f,
    val minuteAngle: Float = 0.0f,
    val minuteLetterSpacing: Float = -1f,
    val minuteStrokeWidth: Float = -1f,
    val minuteShadowBlur: Float = -1f,
    val minuteFillMode: TextFillMode = TextFillMode.INHERIT,
    val minuteDepthEnabled: Boolean = true,
    val secondPositionX: Float = -1f,
    val secondPositionY: Float = -1f,
    val secondScale: Float = 0.65f,
    val secondOpacity: Float = 1.0f,
    val secondAngle: Float = 0.0f,
    val secondLetterSpacing: Float = -1f,
    val secondStrokeWidth: Float = -1f,
    val secondShadowBlur: Float = -1f,
    val secondFillMode: TextFillMode = TextFillMode.INHERIT,
    val secondDepthEnabled: Boolean = true,
    val clockAngle: Float = 0.0f,
    val shadowBlur: Float = 0f,
    val shadowAlpha: Float = 0.7f,
    val strokeWidth: Float = 0f,
    val strokeColor: Int = Color.BLACK,
    val dateSizeFraction: Float = 0.022f,
    val dateFontFamily: String = "",
    val datePositionX: Float = -1f,
    val datePositionY: Float = -1f,
    val dateStyle: DateStyle = DateStyle.SHORT,
    val dateAngle: Float = 0.0f,
    val dateLetterSpacing: Float = -1f,
    val dateDepthEnabled: Boolean = true,
    val sourceHash: String = "",
    val createdAtMs: Long = System.currentTimeMillis(),
    val schemaVersion: Int = CURRENT_SCHEMA_VERSION,
    // Custom text lines.
    val showCustomText: Boolean = false,
    val customText: String = "",
    // Second custom text line.
    val customText2: String = "",
    // Style and position of the second custom text line.
    val textLine2Color: Int = Color.WHITE,
    // Glow radius around custom text, 0..1 (0 = no glow).
    val textGlowRadius: Float = 0f,
    // Letter spacing for the custom text.
    val textLetterSpacing: Float = 0f,
    // Rotation angle for custom text lines 1 and 2 (degrees). 0 = horizontal (default).
    val textRotation: Float = 0f,
    // Gradient + background for custom text lines 1 and 2.
    val textGradientEnabled: Boolean = false,
    val textGradientStartColor: Int = Color.WHITE,
    val textGradientEndColor: Int = 0xFF64D2FF.toInt(),
    val textGradientAngle: Float = 0f,
    val textBgEnabled: Boolean = false,
    val textBgColor: Int = Color.BLACK,
    val textBgCornerRadius: Float = 1.0f,
    val textBgOpacity: Float = 0.5f,
    val textLine2PosX: Float = 0.65f,
    val textLine2PosY: Float = 0.27f,
    val textLine2DepthEnabled: Boolean = true,
    // Glass effect on the clock element.
    val clockGlassEffect: Boolean = false,
    // Liquid glass effect; the amount is 0..1.
    val liquidGlass: Boolean = false,
    val liquidGlassAmount: Float = 0f,
    // Photo fill: the clock glyphs show the wallpaper, with zoom (1..4) and brightness (0.4..2.5).
    val clockPhotoFill: Boolean = false,
    val photoFillZoom: Float = 1.6f,
    val photoFillBrightness: Float = 1.25f,
    // Lockscreen-only surfaces (what to render BEHIND the clock, and what getting
    // through the keyguard does to it).
    val lockBackdrop: LockBackdrop = LockBackdrop.WALLPAPER,
    val lockBackdropStrength: Float = 0.6f,
    // What the Home Screen shows. Replaces the older `clockLockScreenOnly` flag
    // (see [fromJson]).
    val homeScreenMode: HomeScreenMode = HomeScreenMode.SAME_AS_LOCK,
    val fadeClockOnUnlock: Boolean = true,
    val unlockFadeDurationMs: Int = 450,
    // Background processing — blur + tint applied to the wallpaper.
    val bgBlur: Float = 0f,
    val bgTintColor: Int = Color.BLACK,
    val bgTintAmount: Float = 0f,
    // Background saturation (0..2, default 1) and vignette strength (0..1).
    val bgSaturation: Float = 1f,
    val bgVignette: Float = 0f,
    // Master switch for the depth effect.
    val depthEffectEnabled: Boolean = true,
) {
    // Persisted by name in toJson. fromJson parses it with an exact-case valueOf, so a stored
    // "stacked" or an unknown name reads back as the default DIGITAL. Renaming a constant
    // therefore resets any saved config that used it.
    enum class ClockStyle { DIGITAL, MINIMAL, STACKED }

    /** Format variant for the date row. */
    enum class DateStyle {
        /**
         * Stored by name and parsed with an exact-case valueOf, so any name not listed here falls
         * back to SHORT, the constructor default. A different letter case also falls back to
         * SHORT. Reordering the constants changes nothing on disk, because toJson writes names,
         * never ordinals.
         */
        SHORT,
        COMPACT,
        LONG,
        NUMERIC,
        WEEKDAY_LONG,
        WEEKDAY_SHORT,
    }

    /**
     * Picks how the lockscreen renders BEHIND the clock. [WALLPAPER] leaves the
     * wallpaper unprocessed (default).
     */
    enum class LockBackdrop { WALLPAPER, BLUR, COLOR }

    /** What the **Home Screen** shows, independent of [LockBackdrop]. */
    enum class HomeScreenMode { SAME_AS_LOCK, WALLPAPER_ONLY, FULL_WALLPAPER }

    /** Visual **category** a clock font falls into. */
    enum class FontCategory { LONG, STYLISH, BOLD }

    /** Fill mode of a clock element; [INHERIT] uses the global setting. */
    enum class TextFillMode { INHERIT, FILL, OUTLINE, FILL_AND_OUTLINE }

    /** `true` when [lockBackdrop] is anything other than [LockBackdrop.WALLPAPER]. */
    val lockBackdropActive: Boolean
        get() = lockBackdrop != LockBackdrop.WALLPAPER

    /**
     * Resolve the config actually painted on one screen. `isLockScreen == true`
     * always gets `this` unchanged.
     *
     * On the Home Screen, [HomeScreenMode.SAME_AS_LOCK] also keeps `this`, while
     * [HomeScreenMode.WALLPAPER_ONLY] and [HomeScreenMode.FULL_WALLPAPER] reset
     * [lockBackdrop] to [LockBackdrop.WALLPAPER].
     */
    fun configForScreen(isLockScreen: Boolean): DepthClockConfig {
        // The lock screen gets this same instance back without a copy, so every stored value is
        // painted as is, lockBackdrop included.
        if (isLockScreen) return this
        // This when is used as an expression, so it must cover every HomeScreenMode. Adding a
        // constant will not compile until it gets a branch here.
        return when (homeScreenMode) {
            HomeScreenMode.SAME_AS_LOCK -> this
            // Both modes yield the same config here; they differ only in showsClockOnScreen, where
            // WALLPAPER_ONLY hides the clock and FULL_WALLPAPER keeps it. copy changes
            // lockBackdrop alone. For example, BLUR with strength 0.6 becomes WALLPAPER with
            // strength still 0.6, and lockBackdropActive turns false.
            HomeScreenMode.WALLPAPER_ONLY, HomeScreenMode.FULL_WALLPAPER ->
                copy(lockBackdrop = LockBackdrop.WALLPAPER)
        }
    }

    /**
     * `false` only for the Home Screen (`isLockScreen == false`) when [homeScreenMode]
     * is [HomeScreenMode.WALLPAPER_ONLY].
     */
    fun showsClockOnScreen(isLockScreen: Boolean): Boolean =
        isLockScreen || homeScreenMode != HomeScreenMode.WALLPAPER_ONLY

    // Writes every constructor field under its KEY_ constant, enums by name and colors as signed
    // ints (Color.WHITE is -1). Kotlin has no Float overload of put, so Float fields are boxed
    // through put(String, Any?), where JSONObject rejects NaN and infinite numbers with
    // JSONException. The clockLockScreenOnly key is never written, so a config saved here carries
    // homeScreenMode instead.
    fun toJson(): JSONObject = JSONObject().apply {
        put(KEY_CLOCK_STYLE, clockStyle.name)
        put(KEY_FONT_FAMILY, fontFamily)
        put(KEY_CLOCK_COLOR, clockColor)
        put(KEY_HOUR_COLOR, hourColor)
        put(KEY_DATE_COLOR, dateColor)
        // Minute and second colors are written even when they equal the clock color. A saved
        // config therefore never depends on the color fallback chain in fromJson.
        put(KEY_MINUTE_COLOR, minuteColor)
        put(KEY_SECOND_COLOR, secondColor)
        put(KEY_SHOW_SEPARATOR, showSeparator)
        put(KEY_SHOW_SECONDS, showSeconds)
        put(KEY_CLOCK_SIZE_FRACTION, clockSizeFraction)
        put(KEY_CLOCK_HEIGHT_SCALE, clockHeightScale)
        put(KEY_FONT_THICKNESS, fontThickness)
        put(KEY_SUBJECT_SCALE, subjectScale)
        put(KEY_SUBJECT_OFFSET_X, subjectOffsetX)
        put(KEY_SUBJECT_OFFSET_Y, subjectOffsetY)
        put(KEY_CLOCK_POSITION_Y, clockPositionY)
        put(KEY_CLOCK_POSITION_X, clockPositionX)
        // JSONObject.put with a null value removes the key, so null is written as JSONObject.NULL
        // to keep the key present. fromJson maps both a missing key and NULL back to null, so the
        // unset state survives a round trip.
        put(KEY_USE_24_HOUR, if (use24Hour == null) JSONObject.NULL else use24Hour)
        put(KEY_SHOW_DATE, showDate)
        put(KEY_SHOW_AM_PM, showAmPm)
        put(KEY_CLOCK_OPACITY, clockOpacity)
        put(KEY_VERTICAL_LAYOUT, verticalLayout)
        // Per-element -1f values are written literally. The ranges fromJson clamps these fields to
        // all include -1f, so the inherit value comes back unchanged rather than being pushed to a
        // real setting.
        put(KEY_HOUR_POSITION_X, hourPositionX)
        put(KEY_HOUR_POSITION_Y, hourPositionY)
        put(KEY_HOUR_SCALE, hourScale)
        put(KEY_HOUR_OPACITY, hourOpacity)
        put(KEY_HOUR_ANGLE, hourAngle)
        put(KEY_HOUR_LETTER_SPACING, hourLetterSpacing)
        put(KEY_HOUR_STROKE_WIDTH, hourStrokeWidth)
        put(KEY_HOUR_SHADOW_BLUR, hourShadowBlur)
        // Written upper-case by name. fromJson upper-cases before valueOf, so a hand-edited
        // "outline" also reads back as OUTLINE.
        put(KEY_HOUR_FILL_MODE, hourFillMode.name)
        put(KEY_HOUR_DEPTH_ENABLED, hourDepthEnabled)
        put(KEY_MINUTE_POSITION_X, minutePositionX)
        put(KEY_MINUTE_POSITION_Y, minutePositionY)
        put(KEY_MINUTE_SCALE, minuteScale)
        put(KEY_MINUTE_OPACITY, minuteOpacity)
        put(KEY_MINUTE_ANGLE, minuteAngle)
        put(KEY_MINUTE_LETTER_SPACING, minuteLetterSpacing)
        put(KEY_MINUTE_STROKE_WIDTH, minuteStrokeWidth)
        put(KEY_MINUTE_SHADOW_BLUR, minuteShadowBlur)
        put(KEY_MINUTE_FILL_MODE, minuteFillMode.name)
        put(KEY_MINUTE_DEPTH_ENABLED, minuteDepthEnabled)
        put(KEY_SECOND_POSITION_X, secondPositionX)
        put(KEY_SECOND_POSITION_Y, secondPositionY)
        put(KEY_SECOND_SCALE, secondScale)
        put(KEY_SECOND_OPACITY, secondOpacity)
        put(KEY_SECOND_ANGLE, secondAngle)
        put(KEY_SECOND_LETTER_SPACING, secondLetterSpacing)
        put(KEY_SECOND_STROKE_WIDTH, secondStrokeWidth)
        put(KEY_SECOND_SHADOW_BLUR, secondShadowBlur)
        put(KEY_SECOND_FILL_MODE, secondFillMode.name)
        put(KEY_SECOND_DEPTH_ENABLED, secondDepthEnabled)
        put(KEY_CLOCK_ANGLE, clockAngle)
        put(KEY_SHADOW_BLUR, shadowBlur)
        put(KEY_SHADOW_ALPHA, shadowAlpha)
        put(KEY_STROKE_WIDTH, strokeWidth)
        put(KEY_STROKE_COLOR, strokeColor)
        put(KEY_DATE_SIZE_FRACTION, dateSizeFraction)
        put(KEY_DATE_FONT_FAMILY, dateFontFamily)
        put(KEY_DATE_POSITION_X, datePositionX)
        put(KEY_DATE_POSITION_Y, datePositionY)
        // Written by name. Unlike the fill modes, fromJson does not upper-case this one before
        // parsing.
        put(KEY_DATE_STYLE, dateStyle.name)
        put(KEY_DATE_ANGLE, dateAngle)
        put(KEY_DATE_LETTER_SPACING, dateLetterSpacing)
        put(KEY_DATE_DEPTH_ENABLED, dateDepthEnabled)
        put(KEY_SOURCE_HASH, sourceHash)
        // Without this key, fromJson would stamp the time of parsing instead, because its fallback
        // comes from a freshly built default instance.
        put(KEY_CREATED_AT_MS, createdAtMs)
        // Writes the instance's own value, not CURRENT_SCHEMA_VERSION. A config read from older
        // JSON and saved again keeps the version it was read with.
        put(KEY_SCHEMA_VERSION, schemaVersion)
        put(KEY_SHOW_CUSTOM_TEXT, showCustomText)
        put(KEY_CUSTOM_TEXT, customText)
        put(KEY_CUSTOM_TEXT_2, customText2)
        put(KEY_TEXT_LINE2_COLOR, textLine2Color)
        put(KEY_TEXT_GLOW_RADIUS, textGlowRadius)
        put(KEY_TEXT_LETTER_SPACING, textLetterSpacing)
        put(KEY_TEXT_ROTATION, textRotation)
        put(KEY_TEXT_GRADIENT_ENABLED, textGradientEnabled)
        put(KEY_TEXT_GRADIENT_START_COLOR, textGradientStartColor)
        put(KEY_TEXT_GRADIENT_END_COLOR, textGradientEndColor)
        // The angle is written as held. fromJson wraps it into 0 up to but not including 360 on
        // the way back.
        put(KEY_TEXT_GRADIENT_ANGLE, textGradientAngle)
        put(KEY_TEXT_BG_ENABLED, textBgEnabled)
        put(KEY_TEXT_BG_COLOR, textBgColor)
        put(KEY_TEXT_BG_CORNER_RADIUS, textBgCornerRadius)
        put(KEY_TEXT_BG_OPACITY, textBgOpacity)
        put(KEY_TEXT_LINE2_POS_X, textLine2PosX)
        put(KEY_TEXT_LINE2_POS_Y, textLine2PosY)
        put(KEY_TEXT_LINE2_DEPTH_ENABLED, textLine2DepthEnabled)
        put(KEY_CLOCK_GLASS_EFFECT, clockGlassEffect)
        put(KEY_LIQUID_GLASS, liquidGlass)
        put(KEY_LIQUID_GLASS_AMOUNT, liquidGlassAmount)
        put(KEY_CLOCK_PHOTO_FILL, clockPhotoFill)
        put(KEY_PHOTO_FILL_ZOOM, photoFillZoom)
        put(KEY_PHOTO_FILL_BRIGHTNESS, photoFillBrightness)
        // Enum name written as is. fromJson treats a blank or unknown name as WALLPAPER.
        put(KEY_LOCK_BACKDROP, lockBackdrop.name)
        // Saved even while lockBackdrop is WALLPAPER, so the strength value stays in the stored
        // config across backdrop changes.
        put(KEY_LOCK_BACKDROP_STRENGTH, lockBackdropStrength)
        // Written on every save. Once this key holds a valid name, fromJson ignores
        // clockLockScreenOnly entirely.
        put(KEY_HOME_SCREEN_MODE, homeScreenMode.name)
        put(KEY_FADE_CLOCK_ON_UNLOCK, fadeClockOnUnlock)
        // Any int is written here. fromJson clamps it to 150..1200 ms, so 100 comes back as 150
        // and 5000 as 1200.
        put(KEY_UNLOCK_FADE_DURATION_MS, unlockFadeDurationMs)
        put(KEY_BG_BLUR, bgBlur)
        put(KEY_BG_TINT_COLOR, bgTintColor)
        put(KEY_BG_TINT_AMOUNT, bgTintAmount)
        put(KEY_BG_SATURATION, bgSaturation)
        put(KEY_BG_VIGNETTE, bgVignette)
        // Each field needs four parts: a constructor parameter, a KEY_ constant, a put in this
        // block and a read in fromJson. A field left out of this block is dropped on save and
        // reads back as its default.
        put(KEY_DEPTH_EFFECT_ENABLED, depthEffectEnabled)
    }

    // Holds the JSON key strings, the font catalogue and the parser. Its helpers optColor and
    // categoryOf are used only through fromJson and by callers.
    companion object {
        /**
         * Default for schemaVersion in the constructor, so new configs report 4, and so does JSON
         * without the key. fromJson does not branch on the stored value; it is only carried
         * through.
         */
        const val CURRENT_SCHEMA_VERSION: Int = 4

        // JSON keys used by `toJson` and `fromJson`.
        private const val KEY_CLOCK_STYLE = "clockStyle"
        /**
         * These key strings are the persisted format shared by toJson and fromJson. Changing one
         * makes every saved config lose that field and read its default instead.
         */
        private const val KEY_FONT_FAMILY = "fontFamily"
        /**
         * Root of the color fallback chain in fromJson: hour, date, minute and second colors all
         * fall back to this value when their own keys are absent.
         */
        private const val KEY_CLOCK_COLOR = "clockColor"
        private const val KEY_HOUR_COLOR = "hourColor"
        private const val KEY_DATE_COLOR = "dateColor"
        private const val KEY_SHOW_SEPARATOR = "showSeparator"
        private const val KEY_SHOW_SECONDS = "showSeconds"
        private const val KEY_CLOCK_SIZE_FRACTION = "clockSizeFraction"
        private const val KEY_CLOCK_HEIGHT_SCALE = "clockHeightScale"
        private const val KEY_FONT_THICKNESS = "fontThickness"
        private const val KEY_SUBJECT_SCALE = "subjectScale"
        private const val KEY_SUBJECT_OFFSET_X = "subjectOffsetX"
        private const val KEY_SUBJECT_OFFSET_Y = "subjectOffsetY"
        private const val KEY_CLOCK_POSITION_Y = "clockPositionY"
        private const val KEY_CLOCK_POSITION_X = "clockPositionX"
        private const val KEY_USE_24_HOUR = "use24Hour"
        private const val KEY_SHOW_DATE = "showDate"
        private const val KEY_SHOW_AM_PM = "showAmPm"
        private const val KEY_CLOCK_OPACITY = "clockOpacity"
        private const val KEY_VERTICAL_LAYOUT = "verticalLayout"
        private const val KEY_HOUR_POSITION_X = "hourPositionX"
        private const val KEY_HOUR_POSITION_Y = "hourPositionY"
        private const val KEY_HOUR_SCALE = "hourScale"
        private const val KEY_HOUR_OPACITY = "hourOpacity"
        private const val KEY_HOUR_ANGLE = "hourAngle"
        private const val KEY_HOUR_LETTER_SPACING = "hourLetterSpacing"
        private const val KEY_HOUR_STROKE_WIDTH = "hourStrokeWidth"
        private const val KEY_HOUR_SHADOW_BLUR = "hourShadowBlur"
        private const val KEY_HOUR_FILL_MODE = "hourFillMode"
        private const val KEY_HOUR_DEPTH_ENABLED = "hourDepthEnabled"
        /**
         * Both keys are optional on read. When absent, minuteColor derives from clockColor, and
         * secondColor from minuteColor.
         */
        private const val KEY_MINUTE_COLOR = "minuteColor"
        private const val KEY_SECOND_COLOR = "secondColor"
        private const val KEY_MINUTE_POSITION_X = "minutePositionX"
        private const val KEY_MINUTE_POSITION_Y = "minutePositionY"
        private const val KEY_MINUTE_SCALE = "minuteScale"
        private const val KEY_MINUTE_OPACITY = "minuteOpacity"
        private const val KEY_MINUTE_ANGLE = "minuteAngle"
        private const val KEY_MINUTE_LETTER_SPACING = "minuteLetterSpacing"
        private const val KEY_MINUTE_STROKE_WIDTH = "minuteStrokeWidth"
        private const val KEY_MINUTE_SHADOW_BLUR = "minuteShadowBlur"
        private const val KEY_MINUTE_FILL_MODE = "minuteFillMode"
        private const val KEY_MINUTE_DEPTH_ENABLED = "minuteDepthEnabled"
        private const val KEY_SECOND_POSITION_X = "secondPositionX"
        private const val KEY_SECOND_POSITION_Y = "secondPositionY"
        private const val KEY_SECOND_SCALE = "secondScale"
        private const val KEY_SECOND_OPACITY = "secondOpacity"
        private const val KEY_SECOND_ANGLE = "secondAngle"
        private const val KEY_SECOND_LETTER_SPACING = "secondLetterSpacing"
        private const val KEY_SECOND_STROKE_WIDTH = "secondStrokeWidth"
        private const val KEY_SECOND_SHADOW_BLUR = "secondShadowBlur"
        private const val KEY_SECOND_FILL_MODE = "secondFillMode"
        private const val KEY_SECOND_DEPTH_ENABLED = "secondDepthEnabled"
        private const val KEY_CLOCK_ANGLE = "clockAngle"
        private const val KEY_SHADOW_BLUR = "shadowBlur"
        private const val KEY_SHADOW_ALPHA = "shadowAlpha"
        private const val KEY_STROKE_WIDTH = "strokeWidth"
        private const val KEY_STROKE_COLOR = "strokeColor"
        private const val KEY_DATE_SIZE_FRACTION = "dateSizeFraction"
        private const val KEY_DATE_FONT_FAMILY = "dateFontFamily"
        private const val KEY_DATE_POSITION_X = "datePositionX"
        private const val KEY_DATE_POSITION_Y = "datePositionY"
        private const val KEY_DATE_STYLE = "dateStyle"
        private const val KEY_DATE_ANGLE = "dateAngle"
        private const val KEY_DATE_LETTER_SPACING = "dateLetterSpacing"
        private const val KEY_DATE_DEPTH_ENABLED = "dateDepthEnabled"
        private const val KEY_SOURCE_HASH = "sourceHash"
        private const val KEY_CREATED_AT_MS = "createdAtMs"
        private const val KEY_SCHEMA_VERSION = "schemaVersion"
        private const val KEY_SHOW_CUSTOM_TEXT = "showCustomText"
        private const val KEY_CUSTOM_TEXT = "customText"
        private const val KEY_CUSTOM_TEXT_2 = "customText2"
        private const val KEY_TEXT_LINE2_COLOR = "textLine2Color"
        private const val KEY_TEXT_GLOW_RADIUS = "textGlowRadius"
        private const val KEY_TEXT_LETTER_SPACING = "textLetterSpacing"
        private const val KEY_TEXT_ROTATION = "textRotation"
        private const val KEY_TEXT_GRADIENT_ENABLED  = "textGradientEnabled"
        private const val KEY_TEXT_GRADIENT_START_COLOR = "textGradientStartColor"
        private const val KEY_TEXT_GRADIENT_END_COLOR   = "textGradientEndColor"
        private const val KEY_TEXT_GRADIENT_ANGLE    = "textGradientAngle"
        private const val KEY_TEXT_BG_ENABLED        = "textBgEnabled"
        private const val KEY_TEXT_BG_COLOR          = "textBgColor"
        private const val KEY_TEXT_BG_CORNER_RADIUS  = "textBgCornerRadius"
        private const val KEY_TEXT_BG_OPACITY        = "textBgOpacity"
        private const val KEY_TEXT_LINE2_POS_X = "textLine2PosX"
        private const val KEY_TEXT_LINE2_POS_Y = "textLine2PosY"
        private const val KEY_TEXT_LINE2_DEPTH_ENABLED = "textLine2DepthEnabled"
        private const val KEY_CLOCK_GLASS_EFFECT = "clockGlassEffect"
        private const val KEY_LIQUID_GLASS = "liquidGlass"
        private const val KEY_LIQUID_GLASS_AMOUNT = "liquidGlassAmount"
        private const val KEY_CLOCK_PHOTO_FILL = "clockPhotoFill"
        private const val KEY_PHOTO_FILL_ZOOM = "photoFillZoom"
        private const val KEY_PHOTO_FILL_BRIGHTNESS = "photoFillBrightness"
        private const val KEY_LOCK_BACKDROP = "lockBackdrop"
        private const val KEY_LOCK_BACKDROP_STRENGTH = "lockBackdropStrength"
        private const val KEY_HOME_SCREEN_MODE = "homeScreenMode"
        /**
         * Only read, never written by toJson. A true value maps to HomeScreenMode.WALLPAPER_ONLY,
         * but only when homeScreenMode is missing, blank or not a valid name.
         */
        private const val KEY_CLOCK_LOCK_SCREEN_ONLY = "clockLockScreenOnly"
        private const val KEY_FADE_CLOCK_ON_UNLOCK = "fadeClockOnUnlock"
        private const val KEY_UNLOCK_FADE_DURATION_MS = "unlockFadeDurationMs"
        private const val KEY_BG_BLUR = "bgBlur"
        private const val KEY_BG_TINT_COLOR = "bgTintColor"
        private const val KEY_BG_TINT_AMOUNT = "bgTintAmount"
        private const val KEY_BG_SATURATION = "bgSaturation"
        private const val KEY_BG_VIGNETTE = "bgVignette"
        private const val KEY_DEPTH_EFFECT_ENABLED = "depthEffectEnabled"

        // Keys of the bundled clock fonts, stored as `fontFamily` values in serialized configs.
        const val FONT_ROBOTO_FLEX = "roboto_flex"
        /**
         * Default fontFamily for new configs and for JSON without the key. These strings are
         * stored in saved configs. fromJson passes any fontFamily string through unchecked, so
         * renaming a constant leaves old configs holding a key that no list here contains.
         */
        const val FONT_BEBAS_NEUE = "dcf_bebas_neue"
        const val FONT_TEKO = "dcf_teko"
        const val FONT_BARLOW_CONDENSED = "dcf_barlow_condensed"
        const val FONT_WIRE_ONE = "dcf_wire_one"
        const val FONT_MANGO_GROTESQUE = "dcf_mango_grotesque"
        const val FONT_BIGSHOULDERS = "dcf_bigshoulders_extralight"
        const val FONT_SIXCAPS = "dcf_sixcaps_regular"
        const val FONT_DORSA = "dcf_dorsa_regular"
        const val FONT_RIVERA = "dcf_rivera"
        const val FONT_TALERO = "dcf_talero"
        const val FONT_KALIMA = "dcf_kalima"
        const val FONT_QUADRILLION = "dcf_quadrillion"
        const val FONT_RUBIK = "dcf_rubik"
        const val FONT_SYNE = "dcf_syne"
        const val FONT_NABLA = "dcf_nabla"
        const val FONT_BITCOUNTSINGLE = "dcf_bitcountsingle"
        const val FONT_SATISFY = "dcf_satisfy_regular"
        const val FONT_PLAYWRITEGBS = "dcf_playwritegbs_light"
        const val FONT_BUNGEE = "dcf_bungee"
        const val FONT_BUNGEE_INLINE = "dcf_bungee_inline"
        const val FONT_CHAKRA_PETCH = "dcf_chakra_petch"
        const val FONT_HALCION = "dcf_halcion"
        const val FONT_UNIQUE = "dcf_unique"
        const val FONT_ODIBEESANS = "dcf_odibeesans"
        const val FONT_SHO_CARD_CAPS = "dcf_sho_card_caps"
        const val FONT_SPICY_SALE = "dcf_spicy_sale"
        const val FONT_GLITCH_GOBLIN = "dcf_glitch_goblin"
        const val FONT_DRACUTAZ = "dcf_dracutaz"
        const val FONT_OVERLOAD = "dcf_overload"
        const val FONT_ALDRICH = "dcf_aldrich"

        // Fonts that render in their own colors.
        val COLOR_FONTS: Set<String> = setOf(FONT_NABLA)

        /**
         * Display names keyed by font constant, with one entry for each of the thirty-one FONT_
         * keys declared above, in that listing order. Lookup returns null for a key not listed,
         * such as a fontFamily read from JSON that matches no constant.
         */
        val FONT_LABELS: Map<String, String> = mapOf(
            FONT_ROBOTO_FLEX to "Roboto",
            FONT_BEBAS_NEUE to "Bebas Neue",
            FONT_TEKO to "Teko",
            FONT_BARLOW_CONDENSED to "Barlow",
            FONT_WIRE_ONE to "Wire One",
            FONT_MANGO_GROTESQUE to "Mango",
            FONT_BIGSHOULDERS to "Big Shoulders",
            FONT_SIXCAPS to "Six Caps",
            FONT_DORSA to "Dorsa",
            FONT_RIVERA to "Rivera",
            FONT_TALERO to "Talero",
            FONT_KALIMA to "Kalima",
            FONT_QUADRILLION to "Quadrillion",
            FONT_RUBIK to "Rubik",
            FONT_SYNE to "Syne",
            FONT_NABLA to "Nabla",
            FONT_BITCOUNTSINGLE to "Bitcount",
            FONT_SATISFY to "Satisfy",
            FONT_PLAYWRITEGBS to "Playwrite",
            FONT_HALCION to "Halcion",
            FONT_UNIQUE to "Unique",
            FONT_BUNGEE to "Bungee",
            FONT_BUNGEE_INLINE to "Bungee Inline",
            FONT_CHAKRA_PETCH to "Chakra Petch",
            FONT_ALDRICH to "Aldrich",
            FONT_ODIBEESANS to "OdibeeSans",
            FONT_SHO_CARD_CAPS to "Sho Card Caps",
            FONT_SPICY_SALE to "Spicy Sale",
            FONT_GLITCH_GOBLIN to "Glitch Goblin",
            FONT_DRACUTAZ to "Dracutaz",
            FONT_OVERLOAD to "Overload",
        )

        /** Bundled fonts grouped by [FontCategory]. */
        val FONTS_BY_CATEGORY: Map<FontCategory, List<String>> = mapOf(
            FontCategory.LONG to listOf(
                FONT_BEBAS_NEUE, FONT_TALERO, FONT_WIRE_ONE,
                FONT_BIGSHOULDERS, FONT_SIXCAPS, FONT_DORSA, FONT_TEKO, FONT_BARLOW_CONDENSED,
            ),
            FontCategory.STYLISH to listOf(
                FONT_RIVERA, FONT_GLITCH_GOBLIN, FONT_DRACUTAZ, FONT_RUBIK,
                FONT_SATISFY, FONT_PLAYWRITEGBS, FONT_SYNE, FONT_HALCION, FONT_UNIQUE,
                FONT_BITCOUNTSINGLE, FONT_NABLA, FONT_ROBOTO_FLEX,
            ),
            FontCategory.BOLD to listOf(
                FONT_SHO_CARD_CAPS, FONT_SPICY_SALE, FONT_KALIMA, FONT_OVERLOAD,
                FONT_QUADRILLION, FONT_ODIBEESANS, FONT_BUNGEE, FONT_BUNGEE_INLINE,
                FONT_CHAKRA_PETCH, FONT_ALDRICH,
            ),
        )

        /**
         * Category lookup by font key. Returns [FontCategory.STYLISH] for keys not in
         * any list.
         */
        fun categoryOf(fontKey: String): FontCategory {
            // mapOf keeps insertion order, so the scan runs LONG, STYLISH, BOLD and returns the
            // first list containing the key. No key appears in two lists, so the order does not
            // change the result. Each call is a linear search over at most thirty entries.
            for ((category, keys) in FONTS_BY_CATEGORY) {
                if (fontKey in keys) return category
            }
            // Fallback for keys in no list. Examples are categoryOf("x") and FONT_MANGO_GROTESQUE,
            // which none of the three lists contains; both return STYLISH.
            return FontCategory.STYLISH
        }

        /** Fonts gated behind the premium unlock. */
        val PREMIUM_FONT_KEYS: Set<String> = setOf(
            FONT_BEBAS_NEUE,
            FONT_TEKO,
            FONT_TALERO,
            FONT_SYNE,
            FONT_HALCION,
            FONT_UNIQUE,
            FONT_NABLA,
            FONT_ODIBEESANS,
            FONT_CHAKRA_PETCH,
            FONT_SHO_CARD_CAPS,
            FONT_SPICY_SALE,
            FONT_DRACUTAZ,
            FONT_OVERLOAD,
        )

        /** `true` when [fontKey] is one of [COLOR_FONTS]. */
        fun isColorFont(fontKey: String): Boolean = fontKey in COLOR_FONTS

        /**
         * Reads a color stored either as a color string (e.g. `#AARRGGBB`) or as an
         * integer. Returns [defaultValue] when the key is missing, null or the string
         * can't be parsed.
         */
        private fun optColor(json: JSONObject, key: String, defaultValue: Int): Int {
            // isNull is also true for a missing key, so both cases return the default before any
            // type check.
            if (!json.has(key) || json.isNull(key)) return defaultValue
            
            // Try the string format first
            val str = json.opt(key) as? String
            // A string value never reaches optInt. If parsing fails, the default wins even for a
            // numeric string such as "123"; only non-string values are read with optInt.
            if (str != null) {
                // Color.parseColor throws IllegalArgumentException on input it cannot parse, and
                // runCatching turns that into the default. trim lets " #FF0000 " parse. Values
                // written by toJson are ints, so they skip this branch.
                return runCatching { android.graphics.Color.parseColor(str.trim()) }
                    .getOrDefault(defaultValue)
            }
            
            // Fallback to a plain integer
            return json.optInt(key, defaultValue)
        }

        /**
         * Builds a config from JSON, falling back to the default instance's value for each missing
         * key, wrong type or unknown enum name. Numbers are read as double with optDouble and
         * narrowed to Float, and most are then clamped. clockSizeFraction, clockHeightScale,
         * subjectScale and clockPositionY are taken unclamped. Each call builds a fresh default,
         * so a missing createdAtMs becomes the current time.
         */
        fun fromJson(json: JSONObject): DepthClockConfig {
            // Defaults sourced from a no-arg `DepthClockConfig()` so changing a field's
            // default in the data class propagates to the JSON parser automatically.
            val base = DepthClockConfig()
            // optString yields the fallback name when the key is missing, so valueOf then succeeds
            // with DIGITAL.
            val clockStyleStr = json.optString(KEY_CLOCK_STYLE, base.clockStyle.name)
            // valueOf is exact-case and throws for unknown names, and runCatching maps that to
            // DIGITAL. So "stacked" reads as DIGITAL, not STACKED. The fill modes below are
            // upper-cased first; clockStyle and dateStyle are not.
            val style = runCatching { ClockStyle.valueOf(clockStyleStr) }
                .getOrDefault(base.clockStyle)

            // isNull covers both a missing key and JSONObject.NULL, giving null. Any other value
            // goes through optBoolean with a false fallback. A value that is neither a boolean nor
            // a "true"/"false" string therefore becomes false, not null.
            val use24 = if (json.isNull(KEY_USE_24_HOUR)) null
                        else json.optBoolean(KEY_USE_24_HOUR)

            // Read once and reused as the fallback for hourColor and dateColor, so a config that
            // stores only clockColor paints all its components in that color.
            val baseClockColor = optColor(json, KEY_CLOCK_COLOR, base.clockColor)

            // Color fallbacks chain: hourColor falls back to clockColor, and dateColor to
            // hourColor then clockColor. minuteColor falls back to clockColor, and secondColor to
            // minuteColor then clockColor. For example, JSON with only clockColor #FF0000 and
            // minuteColor #00FF00 gives red hour and date and green minute and second. An
            // hourScale of 9 reads as 4. textGradientAngle wraps into 0..360, so -90 becomes 270
            // and 450 becomes 90. homeScreenMode prefers its own key, then a true
            // clockLockScreenOnly gives WALLPAPER_ONLY, else SAME_AS_LOCK.
            return DepthClockConfig(
                clockStyle = style,
                fontFamily = json.optString(KEY_FONT_FAMILY, base.fontFamily),
                clockColor = baseClockColor,
                hourColor = optColor(json, KEY_HOUR_COLOR, baseClockColor),
                dateColor = optColor(json, KEY_DATE_COLOR, optColor(json, KEY_HOUR_COLOR, baseClockColor)),
                minuteColor = optColor(json, KEY_MINUTE_COLOR, optColor(json, KEY_CLOCK_COLOR, base.clockColor)),
                secondColor = optColor(json, KEY_SECOND_COLOR, optColor(json, KEY_MINUTE_COLOR, optColor(json, KEY_CLOCK_COLOR, base.clockColor))),
                showSeparator = json.optBoolean(KEY_SHOW_SEPARATOR, base.showSeparator),
                showSeconds = json.optBoolean(KEY_SHOW_SECONDS, base.showSeconds),
                clockSizeFraction = json.optDouble(KEY_CLOCK_SIZE_FRACTION, base.clockSizeFraction.toDouble()).toFloat(),
                clockHeightScale = json.optDouble(KEY_CLOCK_HEIGHT_SCALE, base.clockHeightScale.toDouble()).toFloat(),
                fontThickness = json.optDouble(KEY_FONT_THICKNESS, base.fontThickness.toDouble()).toFloat().coerceIn(-0.5f, 0.5f),
                subjectScale = json.optDouble(KEY_SUBJECT_SCALE, base.subjectScale.toDouble()).toFloat(),
                subjectOffsetX = json.optDouble(KEY_SUBJECT_OFFSET_X, base.subjectOffsetX.toDouble()).toFloat().coerceIn(-1f, 1f),
                subjectOffsetY = json.optDouble(KEY_SUBJECT_OFFSET_Y, base.subjectOffsetY.toDouble()).toFloat().coerceIn(-1f, 1f),
                clockPositionY = json.optDouble(KEY_CLOCK_POSITION_Y, base.clockPositionY.toDouble()).toFloat(),
                clockPositionX = json.optDouble(KEY_CLOCK_POSITION_X, base.clockPositionX.toDouble()).toFloat()
                    .coerceIn(0f, 1f),
                use24Hour = use24,
                showDate = json.optBoolean(KEY_SHOW_DATE, base.showDate),
                showAmPm = json.optBoolean(KEY_SHOW_AM_PM, base.showAmPm),
                clockOpacity = json.optDouble(KEY_CLOCK_OPACITY, base.clockOpacity.toDouble())
                    .toFloat().coerceIn(0.1f, 1f),
                verticalLayout = json.optBoolean(KEY_VERTICAL_LAYOUT, base.verticalLayout),
                // Per-element overrides — `-1f` round-trips as the "inherit" sentinel.
                hourPositionX = json.optDouble(KEY_HOUR_POSITION_X, base.hourPositionX.toDouble()).toFloat().coerceIn(-1f, 1f),
                hourPositionY = json.optDouble(KEY_HOUR_POSITION_Y, base.hourPositionY.toDouble()).toFloat().coerceIn(-1f, 1f),
                hourScale = json.optDouble(KEY_HOUR_SCALE, base.hourScale.toDouble()).toFloat().coerceIn(0.1f, 4f),
                hourOpacity = json.optDouble(KEY_HOUR_OPACITY, base.hourOpacity.toDouble()).toFloat().coerceIn(0.0f, 1f),
                hourAngle = json.optDouble(KEY_HOUR_ANGLE, base.hourAngle.toDouble()).toFloat().coerceIn(-180f, 180f),
                hourLetterSpacing = json.optDouble(KEY_HOUR_LETTER_SPACING, base.hourLetterSpacing.toDouble()).toFloat().coerceIn(-1f, 0.5f),
                hourStrokeWidth = json.optDouble(KEY_HOUR_STROKE_WIDTH, base.hourStrokeWidth.toDouble()).toFloat().coerceIn(-1f, 1f),
                hourShadowBlur = json.optDouble(KEY_HOUR_SHADOW_BLUR, base.hourShadowBlur.toDouble()).toFloat().coerceIn(-1f, 1f),
                hourFillMode = runCatching { TextFillMode.valueOf(json.optString(KEY_HOUR_FILL_MODE, base.hourFillMode.name).uppercase()) }.getOrDefault(base.hourFillMode),
                hourDepthEnabled = json.optBoolean(KEY_HOUR_DEPTH_ENABLED, base.hourDepthEnabled),
                minutePositionX = json.optDouble(KEY_MINUTE_POSITION_X, base.minutePositionX.toDouble()).toFloat().coerceIn(-1f, 1f),
                minutePositionY = json.optDouble(KEY_MINUTE_POSITION_Y, base.minutePositionY.toDouble()).toFloat().coerceIn(-1f, 1f),
                minuteScale = json.optDouble(KEY_MINUTE_SCALE, base.minuteScale.toDouble()).toFloat().coerceIn(0.1f, 4f),
                minuteOpacity = json.optDouble(KEY_MINUTE_OPACITY, base.minuteOpacity.toDouble()).toFloat().coerceIn(0.0f, 1f),
                minuteAngle = json.optDouble(KEY_MINUTE_ANGLE, base.minuteAngle.toDouble()).toFloat().coerceIn(-180f, 180f),
                minuteLetterSpacing = json.optDouble(KEY_MINUTE_LETTER_SPACING, base.minuteLetterSpacing.toDouble()).toFloat().coerceIn(-1f, 0.5f),
                minuteStrokeWidth = json.optDouble(KEY_MINUTE_STROKE_WIDTH, base.minuteStrokeWidth.toDouble()).toFloat().coerceIn(-1f, 1f),
                minuteShadowBlur = json.optDouble(KEY_MINUTE_SHADOW_BLUR, base.minuteShadowBlur.toDouble()).toFloat().coerceIn(-1f, 1f),
                minuteFillMode = runCatching { TextFillMode.valueOf(json.optString(KEY_MINUTE_FILL_MODE, base.minuteFillMode.name).uppercase()) }.getOrDefault(base.minuteFillMode),
                minuteDepthEnabled = json.optBoolean(KEY_MINUTE_DEPTH_ENABLED, base.minuteDepthEnabled),
                secondPositionX = json.optDouble(KEY_SECOND_POSITION_X, base.secondPositionX.toDouble()).toFloat().coerceIn(-1f, 1f),
                secondPositionY = json.optDouble(KEY_SECOND_POSITION_Y, base.secondPositionY.toDouble()).toFloat().coerceIn(-1f, 1f),
                secondScale = json.optDouble(KEY_SECOND_SCALE, base.secondScale.toDouble()).toFloat().coerceIn(0.1f, 4f),
                secondOpacity = json.optDouble(KEY_SECOND_OPACITY, base.secondOpacity.toDouble()).toFloat().coerceIn(0.0f, 1f),
                secondAngle = json.optDouble(KEY_SECOND_ANGLE, base.secondAngle.toDouble()).toFloat().coerceIn(-180f, 180f),
                secondLetterSpacing = json.optDouble(KEY_SECOND_LETTER_SPACING, base.secondLetterSpacing.toDouble()).toFloat().coerceIn(-1f, 0.5f),
                secondStrokeWidth = json.optDouble(KEY_SECOND_STROKE_WIDTH, base.secondStrokeWidth.toDouble()).toFloat().coerceIn(-1f, 1f),
                secondShadowBlur = json.optDouble(KEY_SECOND_SHADOW_BLUR, base.secondShadowBlur.toDouble()).toFloat().coerceIn(-1f, 1f),
                secondFillMode = runCatching { TextFillMode.valueOf(json.optString(KEY_SECOND_FILL_MODE, base.secondFillMode.name).uppercase()) }.getOrDefault(base.secondFillMode),
                secondDepthEnabled = json.optBoolean(KEY_SECOND_DEPTH_ENABLED, base.secondDepthEnabled),
                clockAngle = json.optDouble(KEY_CLOCK_ANGLE, base.clockAngle.toDouble())
                    .toFloat().coerceIn(-90f, 90f),
                shadowBlur = json.optDouble(KEY_SHADOW_BLUR, base.shadowBlur.toDouble()).toFloat().coerceIn(0f, 1f),
                shadowAlpha = json.optDouble(KEY_SHADOW_ALPHA, base.shadowAlpha.toDouble()).toFloat().coerceIn(0.1f, 1f),
                strokeWidth = json.optDouble(KEY_STROKE_WIDTH, base.strokeWidth.toDouble()).toFloat().coerceIn(0f, 1f),
                strokeColor = optColor(json, KEY_STROKE_COLOR, base.strokeColor),
                dateSizeFraction = json.optDouble(KEY_DATE_SIZE_FRACTION, base.dateSizeFraction.toDouble()).toFloat().coerceIn(0.005f, 0.1f),
                dateFontFamily = json.optString(KEY_DATE_FONT_FAMILY, base.dateFontFamily),
                datePositionX = json.optDouble(KEY_DATE_POSITION_X, base.datePositionX.toDouble()).toFloat().coerceIn(-1f, 1f),
                datePositionY = json.optDouble(KEY_DATE_POSITION_Y, base.datePositionY.toDouble()).toFloat().coerceIn(-1f, 1f),
                dateStyle = runCatching { DateStyle.valueOf(json.optString(KEY_DATE_STYLE, base.dateStyle.name)) }.getOrDefault(base.dateStyle),
                dateAngle = json.optDouble(KEY_DATE_ANGLE, base.dateAngle.toDouble()).toFloat().coerceIn(-180f, 180f),
                dateLetterSpacing = json.optDouble(KEY_DATE_LETTER_SPACING, base.dateLetterSpacing.toDouble()).toFloat().coerceIn(-1f, 0.5f),
                dateDepthEnabled = json.optBoolean(KEY_DATE_DEPTH_ENABLED, base.dateDepthEnabled),
                sourceHash = json.optString(KEY_SOURCE_HASH, base.sourceHash),
                createdAtMs = json.optLong(KEY_CREATED_AT_MS, base.createdAtMs),
                schemaVersion = json.optInt(KEY_SCHEMA_VERSION, base.schemaVersion),
                showCustomText = json.optBoolean(KEY_SHOW_CUSTOM_TEXT, base.showCustomText),
                customText = json.optString(KEY_CUSTOM_TEXT, base.customText),
                customText2 = json.optString(KEY_CUSTOM_TEXT_2, base.customText2),
                textLine2Color = optColor(json, KEY_TEXT_LINE2_COLOR, base.textLine2Color),
                textGlowRadius = json.optDouble(KEY_TEXT_GLOW_RADIUS, base.textGlowRadius.toDouble()).toFloat().coerceIn(0f, 1f),
                textLetterSpacing = json.optDouble(KEY_TEXT_LETTER_SPACING, base.textLetterSpacing.toDouble()).toFloat().coerceIn(-0.1f, 0.5f),
                textRotation = json.optDouble(KEY_TEXT_ROTATION, base.textRotation.toDouble()).toFloat().coerceIn(-180f, 180f),
                textGradientEnabled = json.optBoolean(KEY_TEXT_GRADIENT_ENABLED, base.textGradientEnabled),
                textGradientStartColor = optColor(json, KEY_TEXT_GRADIENT_START_COLOR, base.textGradientStartColor),
                textGradientEndColor   = optColor(json, KEY_TEXT_GRADIENT_END_COLOR,   base.textGradientEndColor),
                textGradientAngle      = (json.optDouble(KEY_TEXT_GRADIENT_ANGLE, base.textGradientAngle.toDouble()).toFloat() % 360f + 360f) % 360f,
                textBgEnabled          = json.optBoolean(KEY_TEXT_BG_ENABLED, base.textBgEnabled),
                textBgColor            = optColor(json, KEY_TEXT_BG_COLOR, base.textBgColor),
                textBgCornerRadius     = json.optDouble(KEY_TEXT_BG_CORNER_RADIUS, base.textBgCornerRadius.toDouble()).toFloat().coerceIn(0f, 1f),
                textBgOpacity          = json.optDouble(KEY_TEXT_BG_OPACITY, base.textBgOpacity.toDouble()).toFloat().coerceIn(0.05f, 1f),
                textLine2PosX = json.optDouble(KEY_TEXT_LINE2_POS_X, base.textLine2PosX.toDouble()).toFloat().coerceIn(0f, 1f),
                textLine2PosY = json.optDouble(KEY_TEXT_LINE2_POS_Y, base.textLine2PosY.toDouble()).toFloat().coerceIn(0f, 1f),
                textLine2DepthEnabled = json.optBoolean(KEY_TEXT_LINE2_DEPTH_ENABLED, base.textLine2DepthEnabled),
                clockGlassEffect = json.optBoolean(KEY_CLOCK_GLASS_EFFECT, base.clockGlassEffect),
                liquidGlass = json.optBoolean(KEY_LIQUID_GLASS, base.liquidGlass),
                liquidGlassAmount = json.optDouble(KEY_LIQUID_GLASS_AMOUNT, base.liquidGlassAmount.toDouble()).toFloat().coerceIn(0f, 1f),
                clockPhotoFill = json.optBoolean(KEY_CLOCK_PHOTO_FILL, base.clockPhotoFill),
                photoFillZoom = json.optDouble(KEY_PHOTO_FILL_ZOOM, base.photoFillZoom.toDouble()).toFloat().coerceIn(1f, 4f),
                photoFillBrightness = json.optDouble(KEY_PHOTO_FILL_BRIGHTNESS, base.photoFillBrightness.toDouble()).toFloat().coerceIn(0.4f, 2.5f),
                lockBackdrop = json.optString(KEY_LOCK_BACKDROP)
                    .takeIf { it.isNotBlank() }?.let { raw -> runCatching { LockBackdrop.valueOf(raw) }.getOrNull() }
                    ?: base.lockBackdrop,
                lockBackdropStrength = json.optDouble(KEY_LOCK_BACKDROP_STRENGTH, base.lockBackdropStrength.toDouble()).toFloat().coerceIn(0f, 1f),
                // Prefer the HomeScreenMode key; fall back to the older
                // `clockLockScreenOnly` flag when the key is missing or invalid.
                homeScreenMode = json.optString(KEY_HOME_SCREEN_MODE)
                    .takeIf { it.isNotBlank() }?.let { raw -> runCatching { HomeScreenMode.valueOf(raw) }.getOrNull() }
                    ?: if (json.optBoolean(KEY_CLOCK_LOCK_SCREEN_ONLY, false))
                        HomeScreenMode.WALLPAPER_ONLY
                    else
                        base.homeScreenMode,
                fadeClockOnUnlock = json.optBoolean(KEY_FADE_CLOCK_ON_UNLOCK, base.fadeClockOnUnlock),
                unlockFadeDurationMs = json.optInt(KEY_UNLOCK_FADE_DURATION_MS, base.unlockFadeDurationMs)
                    .coerceIn(150, 1200),
                bgBlur = json.optDouble(KEY_BG_BLUR, base.bgBlur.toDouble()).toFloat().coerceIn(0f, 1f),
                bgTintColor = optColor(json, KEY_BG_TINT_COLOR, base.bgTintColor),
                bgTintAmount = json.optDouble(KEY_BG_TINT_AMOUNT, base.bgTintAmount.toDouble()).toFloat().coerceIn(0f, 1f),
                bgSaturation = json.optDouble(KEY_BG_SATURATION, base.bgSaturation.toDouble()).toFloat().coerceIn(0f, 2f),
                bgVignette = json.optDouble(KEY_BG_VIGNETTE, base.bgVignette.toDouble()).toFloat().coerceIn(0f, 1f),
                depthEffectEnabled = json.optBoolean(KEY_DEPTH_EFFECT_ENABLED, base.depthEffectEnabled),
            )
        }
    }
}
