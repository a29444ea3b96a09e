package dev.ralvirex.frames.ui.diy

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.util.LruCache
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import dev.ralvirex.frames.R
import dev.ralvirex.frames.ui.live.DepthClockConfig
import dev.ralvirex.frames.ui.live.DepthClockRenderer

/**
 * Built once on first access. Ids must stay unique, because byId returns the first match.
 */
object DiyTemplates {
    val all: List<DiyTemplate> by lazy {
        listOf(
            // Tape corners, polaroid frames, heart at the bottom
            DiyTemplate(
                id = "tape",
                nameRes = R.string.diy_template_tape,
                backgroundColor = Color.rgb(0xF0, 0xE6, 0xD2),
                decors = listOf(
                    Decor(DecorType.TAPE, Color.rgb(0xC0, 0x8E, 0x7A), 0.16f, 0.075f, 0.4f, rotation = -14f),
                    Decor(DecorType.TAPE, Color.rgb(0xA0, 0x80, 0x70), 0.84f, 0.925f, 0.4f, rotation = 14f),
                    Decor(DecorType.HEART, Color.rgb(0xA0, 0x66, 0x55), 0.5f, 0.96f, 0.07f),
                ),
                slots = listOf(
                    Slot(0.3f, 0.36f, 0.6f, rotation = -5f, frame = FrameStyle.POLAROID),
                    Slot(0.7f, 0.7f, 0.6f, rotation = 5f, frame = FrameStyle.POLAROID),
                )
            ),
            // Torn sheet, feather hearts in the top corners, gingham patch and a dried leaf
            DiyTemplate(
                id = "journal",
                nameRes = R.string.diy_template_journal,
                backgroundColor = Color.rgb(0xE8, 0xEA, 0xE5),
                decors = listOf(
                    Decor(DecorType.TORN_SHEET, Color.WHITE, 0.5f, 0.5f, 1f),
                    Decor(DecorType.HEART_FEATHER, Color.rgb(0x7E, 0x8F, 0x80), 0.14f, 0.095f, 0.06f),
                    Decor(DecorType.HEART_FEATHER, Color.rgb(0x7E, 0x8F, 0x80), 0.86f, 0.095f, 0.06f),
                    Decor(DecorType.GINGHAM_PATCH, Color.WHITE, 0.82f, 0.955f, 0.11f, rotation = -12f),
                    Decor(DecorType.DRIED_LEAF, Color.rgb(0x9B, 0xA9, 0x87), 0.175f, 0.3f, 0.075f, rotation = 12f),
                ),
                slots = listOf(
                    Slot(0.3f, 0.28f, 0.58f, rotation = -4f, frame = FrameStyle.POLAROID),
                    Slot(0.71f, 0.7f, 0.58f, rotation = 3f, frame = FrameStyle.POLAROID),
                ),
                backgroundRes = R.drawable.diy_bg_journal,
                isPro = true,
            ),
            // Garden flowers, notes and polka tape around two rounded frames
            DiyTemplate(
                id = "garden",
                nameRes = R.string.diy_template_garden,
                backgroundColor = Color.WHITE,
                decors = listOf(
                    Decor(DecorType.GINGHAM_BOW, Color.rgb(0xB8, 0xC8, 0x64), 0.17f, 0.52f, 0.1f, rotation = -12f),
                    Decor(DecorType.HEART_FLOWER, Color.rgb(0x82, 0x93, 0x68), 0.84f, 0.095f, 0.05f),
                    Decor(DecorType.CHERRIES, Color.rgb(0x5B, 0x61, 0x6A), 0.87f, 0.605f, 0.07f),
                    Decor(DecorType.LIST_NOTE, Color.WHITE, 0.88f, 0.235f, 0.09f, rotation = -4f),
                    Decor(DecorType.LIST_NOTE, Color.WHITE, 0.083f, 0.905f, 0.09f, rotation = 18f),
                    Decor(DecorType.POLKA_TAPE, 0, 0.24f, 0.275f, 0.2f, rotation = -12f),
                    Decor(DecorType.HIBISCUS, Color.rgb(0x82, 0x93, 0x68), 0.07f, 0.09f, 0.1f),
                    Decor(DecorType.SUNFLOWER, Color.rgb(0xB8, 0xC8, 0x64), 0.89f, 0.92f, 0.11f),
                ),
                slots = listOf(
                    Slot(0.5f, 0.29f, 0.5f, frame = FrameStyle.ROUNDED),
                    Slot(0.5f, 0.71f, 0.5f, frame = FrameStyle.ROUNDED),
                ),
                backgroundRes = R.drawable.diy_bg_garden,
                isPro = true,
            ),
            // Heart frames with daisies, hearts, arrows and polka tape
            DiyTemplate(
                id = "arcade",
                nameRes = R.string.diy_template_arcade,
                backgroundColor = Color.rgb(0xFD, 0xF6, 0xEE),
                decors = listOf(
                    Decor(DecorType.STAR_PATCH, Color.rgb(0xD9, 0x8C, 0xA5), 0.86f, 0.075f, 0.12f, rotation = -15f),
                    Decor(DecorType.RIBBON_BOW, Color.rgb(0xE0, 0x9A, 0xB2), 0.13f, 0.055f, 0.1f),
                    Decor(DecorType.DAISY, Color.rgb(0xE0, 0xA8, 0x9A), 0.15f, 0.685f, 0.07f),
                    Decor(DecorType.DAISY, Color.rgb(0xD0, 0x8B, 0xA8), 0.84f, 0.38f, 0.06f),
                    Decor(DecorType.DAISY, Color.rgb(0xD9, 0x8C, 0xA5), 0.2f, 0.215f, 0.05f),
                    Decor(DecorType.HEART_OUTLINE, Color.rgb(0xD9, 0x8C, 0xA5), 0.88f, 0.565f, 0.06f),
                    Decor(DecorType.HEART, Color.rgb(0xE6, 0xB8, 0xA4), 0.12f, 0.495f, 0.07f, rotation = 400f),
                    Decor(DecorType.ARROW, Color.rgb(0xD9, 0x8C, 0xA5), 0.84f, 0.165f, 0.07f, rotation = 25f),
                    Decor(DecorType.ARROW, Color.rgb(0xD9, 0x8C, 0xA5), 0.15f, 0.885f, 0.07f, rotation = 200f),
                    Decor(DecorType.CIRCLE_DOODLE, Color.rgb(0xD9, 0x8C, 0xA5), 0.86f, 0.695f, 0.05f),
                    Decor(DecorType.POLKA_TAPE, 0, 0.22f, 0.285f, 0.2f, rotation = -40f),
                    Decor(DecorType.POLKA_TAPE, 0, 0.82f, 0.895f, 0.2f, rotation = 160f),
                ),
                slots = listOf(
                    Slot(0.5f, 0.33f, 0.55f, frame = FrameStyle.HEART),
                    Slot(0.5f, 0.625f, 0.55f, frame = FrameStyle.HEART),
                ),
                backgroundRes = R.drawable.diy_bg_arcade,
                isPro = true,
            ),
            // Lined card with tape and sprigs
            DiyTemplate(
                id = "notebook",
                nameRes = R.string.diy_template_notebook,
                backgroundColor = Color.WHITE,
                decors = listOf(
                    Decor(DecorType.TAPE, Color.rgb(0xC0, 0x8E, 0x7A), 0.9f, 0.954f, 0.38f, rotation = 3f),
                    Decor(DecorType.SPRIG, Color.rgb(0x82, 0x93, 0x68), 0.11f, 0.865f, 0.2f, rotation = 15f),
                    Decor(DecorType.SPRIG, Color.rgb(0x82, 0x93, 0x68), 0.89f, 0.81f, 0.18f, rotation = -18f),
                    Decor(DecorType.LINED_CARD, Color.WHITE, 0.5f, 0.5f, 1f),
                ),
                slots = listOf(
                    Slot(0.3f, 0.31f, 0.52f, rotation = -5f, frame = FrameStyle.POLAROID),
                    Slot(0.7f, 0.68f, 0.52f, rotation = 6f, frame = FrameStyle.POLAROID),
                ),
                isPro = true,
            ),
            // Three stacked soft frames on charcoal
            DiyTemplate(
                id = "filmstrip",
                nameRes = R.string.diy_template_filmstrip,
                backgroundColor = Color.rgb(0x2A, 0x29, 0x33),
                decors = listOf(),
                slots = listOf(
                    Slot(0.5f, 0.22f, 0.66f, frame = FrameStyle.SOFT),
                    Slot(0.5f, 0.5f, 0.66f, frame = FrameStyle.SOFT),
                    Slot(0.5f, 0.78f, 0.66f, frame = FrameStyle.SOFT),
                ),
                isPro = true,
            ),
            // Tape strip behind two soft frames
            DiyTemplate(
                id = "family",
                nameRes = R.string.diy_template_family,
                backgroundColor = Color.rgb(0x2A, 0x29, 0x33),
                decors = listOf(
                    Decor(DecorType.TAPE, Color.rgb(0xC6, 0xC2, 0xCF), 0.5f, 0.5f, 0.08f, rotation = -9f, behindSlots = true),
                ),
                slots = listOf(
                    Slot(0.5f, 0.27f, 0.64f, frame = FrameStyle.SOFT, aspect = 1.4f),
                    Slot(0.5f, 0.73f, 0.66f, frame = FrameStyle.SOFT, aspect = 1.1f),
                ),
                backgroundRes = R.drawable.diy_bg_family,
                isPro = true,
            ),
            // Two dark frames side by side under a title
            DiyTemplate(
                id = "couple",
                nameRes = R.string.diy_template_couple,
                backgroundColor = Color.rgb(0x1C, 0x1A, 0x20),
                decors = listOf(),
                slots = listOf(
                    Slot(0.27f, 0.5f, 0.46f, frame = FrameStyle.DARK, aspect = 0.85f),
                    Slot(0.73f, 0.5f, 0.46f, frame = FrameStyle.DARK, aspect = 0.85f),
                ),
                texts = listOf(
                    Text("COUPLE", "elegant", Color.WHITE, 0.5f, 0.1f, 1.1f),
                ),
                isPro = true,
            ),
        )
    }

    /**
     * Clock settings that createLayers copies into a DiyLayer.ClockLayer. A template adds at most
     * one clock.
     */
    class TemplateClock(
        val fontKey: String,
        val color: Int,
        val centerX: Float,
        val centerY: Float,
        val scale: Float = 1f,
        val showDate: Boolean = true,
        val isCustomText: Boolean = false,
        val customText: String = "",
    )

    // Cached bitmaps are owned by the cache and recycled on eviction, so callers get copies.
    private val backgroundBitmapCache = OwnedBitmapLruCache<Triple<String, Int, Int>>(32 * 1024 * 1024)

    /**
     * Both caches measure size in bytes (see sizeOf). A 1080x1920 ARGB_8888 background is
     * 8,294,400 bytes, so the 32 MiB background cache holds four of them before evicting.
     */
    private val decorBitmapCache = OwnedBitmapLruCache<Triple<String, Int, Int>>(16 * 1024 * 1024)

    /**
     * A backgroundRes of 0 together with a null backgroundPainter means the template has no
     * background bitmap, and only backgroundColor is used.
     */
    class DiyTemplate(
        val id: String,
        @StringRes val nameRes: Int,
        val backgroundColor: Int,
        val slots: List<Slot>,
        val texts: List<Text> = emptyList(),
        val decors: List<Decor> = emptyList(),
        val clock: TemplateClock? = null,
        val backgroundPainter: ((Canvas, Float, Float) -> Unit)? = null,
        @DrawableRes val backgroundRes: Int = 0,
        val isPro: Boolean = false,
    ) {
        /**
         * True if at least one slot has an effect. Decors and texts are not checked.
         */
        val hasEffects: Boolean
            get() = slots.any { it.effect != DiyEffect.NONE }
    }

    /**
     * Only aspect is passed to the placeholder bitmap. The other values are copied onto the image
     * layer in createLayers.
     */
    class Slot(
        val centerX: Float,
        val centerY: Float,
        /** Sirina slota kao deo sirine platna. */
        val widthFraction: Float,
        val rotation: Float = 0f,
        val frame: FrameStyle = FrameStyle.POLAROID,
        /** Proporcija slota. */
        val aspect: Float = 1f,
        /** Efekat koji se primenjuje na sliku u ovom slotu. */
        val effect: DiyEffect = DiyEffect.NONE,
        /** Oblik maske slota. */
        val maskShape: MaskShape = MaskShape.NONE,
    )

    /**
     * Date placeholders in text are resolved once, when the layer is created, not each time it is
     * drawn.
     */
    class Text(
        val text: String,
        /** Kljuc fonta za [DepthClockRenderer]. */
        val fontKey: String,
        @ColorInt val color: Int,
        val centerX: Float,
        val centerY: Float,
        val scale: Float = 1f,
    )

    enum class DecorType {
        TAPE, SHEET, HEART, HEART_OUTLINE, SPRIG, BARS, LIGHTS, FLOWER, CIRCLE_DOODLE, ARROW,
        HIBISCUS, SUNFLOWER, TORN_SHEET,
        HEART_FEATHER, GINGHAM_TAPE, POLKA_TAPE, GINGHAM_PATCH, CHERRY_PATCH, GINGHAM_BOW, DAISY, HEART_FLOWER,
        CHERRIES, LIST_NOTE, STITCHED_HEART, CLOTHESPIN, LINED_CARD,
        STAR_PATCH, RIBBON_BOW, DRIED_LEAF,
    }

    class Decor(
        val type: DecorType,
        @ColorInt val color: Int,
        val centerX: Float,
        val centerY: Float,
        /** Sirina crteza kao deo sirine platna. */
        val widthFraction: Float,
        val rotation: Float = 0f,
        /** true = crta se ispod foto-slotova. */
        val behindSlots: Boolean = false,
        @DrawableRes val imageRes: Int = 0,
        @ColorInt val accentColor: Int = 0,
    )

    /**
     * A null id always gives null, since every template id is non-null.
     */
    fun byId(id: String?): DiyTemplate? = all.firstOrNull { it.id == id }

    /**
     * Falls back to a plain backgroundColor whenever no bitmap can be built or rendered.
     */
    fun applyBackground(view: DiyCanvasView, template: DiyTemplate, width: Int, height: Int) {
        val workspaceBitmap = buildBackgroundBitmap(view.context, template, width, height)
        if (workspaceBitmap != null) {
            view.setBackgroundBitmap(workspaceBitmap)
        } else {
            view.setBackgroundColorValue(template.backgroundColor)
        }
    }

    /**
     * Width and height below 1 are clamped to 1, so bitmap creation never gets a zero or negative
     * size. The clamped size is also part of the cache key.
     */
    fun buildBackgroundBitmap(context: Context, template: DiyTemplate, width: Int, height: Int): Bitmap? {
        val w = if (width < 1) 1 else width
        val h = if (height < 1) 1 else height
        // Color-only templates return before the cache is used, so they never take up cache space.
        if (template.backgroundRes == 0 && template.backgroundPainter == null) return null
        val key = Triple(template.id, w, h)
        val cached = copyCachedBitmap(backgroundBitmapCache, key)
        if (cached != null) return cached
        // A failed render is not cached, so the next call tries again.
        val rendered = renderBackgroundBitmap(context, template, w, h) ?: return null
        return cacheMasterAndCopy(backgroundBitmapCache, key, rendered)
    }

    /**
     * Layers, from back to front: a base 93% of the way to white, a radial glow at 60% toward
     * white, then a blurred heart. The heart is drawn twice: first a wider tinted halo, then a
     * narrower white core on top.
     */
    fun buildGlowBackground(color: Int, width: Int, height: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val w = width.toFloat()
        val h = height.toFloat()
        canvas.drawColor(towardWhite(color, 0.93f))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The glow is centred at (0.5w, 0.3h) with radius 0.85w. CLAMP keeps everything past the
        // radius transparent, so the base colour shows through there.
        paint.shader = RadialGradient(
            w * 0.5f, h * 0.3f, w * 0.85f,
            towardWhite(color, 0.6f), Color.TRANSPARENT, Shader.TileMode.CLAMP,
        )
        canvas.drawRect(0f, 0f, w, h, paint)
        // Centred horizontally. For w = 1080, heartSize is 1058.4 and left is 10.8. Height is not
        // checked, so a short canvas can crop the bottom of the heart.
        val heartSize = w * 0.98f
        val left = (w - heartSize) / 2f
        val top = h * 0.03f
        val path = MaskShapes.buildPath(MaskShape.HEART, heartSize, heartSize)
        drawBlurredHeart(canvas, left, top, path, towardWhite(color, 0.15f), w * 0.1f)
        drawBlurredHeart(canvas, left, top, path, Color.WHITE, w * 0.055f)
        return bitmap
    }

    /**
     * evictAll calls entryRemoved for every entry, which recycles each cached bitmap.
     */
    fun clearBitmapCaches() {
        synchronized(backgroundBitmapCache) {
            backgroundBitmapCache.evictAll()
        }
        synchronized(decorBitmapCache) {
            decorBitmapCache.evictAll()
        }
    }

    /**
     * Layers are added in this order: decors with behindSlots, photo slots, texts, the other
     * decors, then the clock. behindSlots depends on those decors coming before the slots.
     */
    fun createLayers(context: Context, template: DiyTemplate): List<DiyLayer> {
        val list = ArrayList<DiyLayer>()
        // Relative order within each decor group follows template.decors.
        template.decors.filter { it.behindSlots }.forEach { addDecor(context, list, it) }
        for (slot in template.slots) {
            val layer = DiyLayer.ImageLayer(
                createPlaceholderBitmap(aspect = slot.aspect),
                placeholder = true,
                templateSlot = true,
                frame = slot.frame,
            )
            layer.slotAspect = slot.aspect
            layer.centerX = slot.centerX
            layer.centerY = slot.centerY
            layer.rotation = slot.rotation
            // Slot width is stored relative to the default image layer width
            layer.scale = slot.widthFraction / 0.6f
            layer.effect = slot.effect
            layer.maskShape = slot.maskShape
            list.add(layer)
        }
        for (text in template.texts) {
            // The date is resolved at layer creation, so a template reapplied later shows a new
            // date.
            val layer = DiyLayer.TextLayer(resolveDatePlaceholders(text.text), text.fontKey, text.color)
            layer.centerX = text.centerX
            layer.centerY = text.centerY
            layer.scale = text.scale
            // If the typeface cannot be resolved, the layer keeps a null typeface instead of
            // failing createLayers.
            layer.typeface = runCatching {
                DepthClockRenderer.resolveTypeface(context, DepthClockConfig(fontFamily = text.fontKey))
            }.getOrNull()
            list.add(layer)
        }
        template.decors.filter { !it.behindSlots }.forEach { addDecor(context, list, it) }
        val clock = template.clock
        if (clock != null) {
            val layer = DiyLayer.ClockLayer(
                clock.fontKey, clock.color, clock.showDate, clock.isCustomText, clock.customText,
            )
            layer.centerX = clock.centerX
            layer.centerY = clock.centerY
            layer.scale = clock.scale
            layer.typeface = runCatching {
                DepthClockRenderer.resolveTypeface(context, DepthClockConfig(fontFamily = clock.fontKey))
            }.getOrNull()
            list.add(layer)
        }
        return list
    }

    /**
     * Multiplies each channel and clamps to 0–255. A factor below 1 darkens and above 1 lightens;
     * for example, 200 × 1.5 = 300 is clamped to 255. Alpha is dropped, so the result is always
     * opaque.
     */
    private fun shade(color: Int, factor: Float): Int {
        val r = (Color.red(color) * factor).toInt().coerceIn(0, 255)
        val g = (Color.green(color) * factor).toInt().coerceIn(0, 255)
        val b = (Color.blue(color) * factor).toInt().coerceIn(0, 255)
        return Color.rgb(r, g, b)
    }

    /**
     * Blends linearly toward white: 0 returns the colour unchanged and 1 returns white. For
     * example, red 100 at 0.6 gives 155 × 0.6 + 100 = 193. Alpha is dropped.
     */
    private fun towardWhite(color: Int, amount: Float): Int {
        val r = ((255 - Color.red(color)) * amount + Color.red(color)).toInt().coerceIn(0, 255)
        val g = ((255 - Color.green(color)) * amount + Color.green(color)).toInt().coerceIn(0, 255)
        val b = ((255 - Color.blue(color)) * amount + Color.blue(color)).toInt().coerceIn(0, 255)
        return Color.rgb(r, g, b)
    }

    /**
     * The cache owns its bitmaps. Any bitmap that leaves the cache is recycled, so a caller must
     * never keep a reference to a cached bitmap itself.
     */
    class OwnedBitmapLruCache<K : Any>(maxSize: Int) : LruCache<K, Bitmap>(maxSize) {
        override fun sizeOf(key: K, value: Bitmap): Int {
            // A recycled bitmap counts as 0 bytes, because its pixel data is already gone.
            if (value.isRecycled) return 0
            // allocationByteCount can be larger than byteCount when a bitmap's memory is reused.
            // byteCount is used only if reading allocationByteCount throws.
            val bytes = runCatching { value.allocationByteCount }.getOrElse { value.byteCount }
            // Every live entry counts as at least 1, so even an empty bitmap still takes up cache
            // space.
            return bytes.coerceAtLeast(1)
        }

        override fun entryRemoved(evicted: Boolean, key: K, oldValue: Bitmap, newValue: Bitmap?) {
            // Putting the same bitmap again under the same key must not recycle it. The identity
            // check covers that case. Eviction, removal and evictAll all recycle.
            if (oldValue !== newValue && !oldValue.isRecycled) oldValue.recycle()
        }
    }
}
