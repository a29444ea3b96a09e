/*
 * Defines the built-in collage templates and turns them into canvas layers and background bitmaps.
 * Each DiyTemplate gives photo slots, captions, stickers and an optional clock as fractions of the
 * canvas; createLayers converts them into DiyLayer objects in a fixed stacking order.
 * applyBackground and buildBackgroundBitmap paint the backdrop from a drawable resource or a
 * procedural painter. Stickers and backgrounds are drawn with Canvas and Paint and kept as master
 * bitmaps in two byte-bounded LRU caches, one keyed by sticker type and colors and one by template
 * id and size. Cache callers always get copies of a master, so evicting and recycling a master
 * never invalidates a bitmap already handed out.
 */
package dev.ralvirex.frames.ui.diy

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.util.LruCache
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.graphics.applyCanvas
import androidx.core.graphics.createBitmap
import androidx.core.graphics.toColorInt
import dev.ralvirex.frames.R
import dev.ralvirex.frames.ui.live.DepthClockConfig
import dev.ralvirex.frames.ui.live.DepthClockRenderer
import java.util.Calendar
import java.util.Locale
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

/**
 * As a Kotlin object, the template list and both caches are process-wide singletons shared by
 * every caller. Each cache is guarded by synchronizing on the cache instance itself wherever a get
 * is followed by a copy, a put or a remove.
 */
object DiyTemplates {
    // 32 MiB
    private const val BACKGROUND_CACHE_MAX_BYTES = 33554432

    // 16 MiB
    private const val DECOR_CACHE_MAX_BYTES = 16777216

    // Built-in templates, created on first access.
    val all: List<DiyTemplate> by lazy {
        // Positions are fractions of the canvas: centerX and widthFraction are relative to its
        // width and centerY to its height, so 0.5, 0.5 is the middle on any screen. In the
        // resource-backed templates each storedImage decor shares its slot's center and is wider,
        // so the image extends around the photo. Its TAPE type only matters as the drawn fallback
        // when decoding fails. Color.parseColor throws on a malformed string, and that would
        // surface on the first read of this list. The default lazy mode is synchronized, so the
        // list is built once even when first read concurrently.
        listOf(
            DiyTemplate(
                "sweet_days",
                R.string.diy_template_sweetdays,
                Color.parseColor("#C4D8E8"),
                slots = listOf(
                    Slot(
                        0.5f,
                        0.60f,
                        0.49f,
                        -1f,
                        innerScale = 0.70f
                    )
                ),
                texts = listOf(
                    Text(
                        "collect\nthe little\nthings",
                        "dcf_satisfy_regular",
                        Color.parseColor("#2F4257"),
                        0.155f,
                        0.607f,
                        0.330f
                    ),
                    Text(
                        "sweet",
                        "dcf_satisfy_regular",
                        Color.parseColor("#D9483F"),
                        0.455f,
                        0.862f,
                        1.600f
                    ),
                    Text(
                        "days",
                        "dcf_satisfy_regular",
                        Color.parseColor("#D9483F"),
                        0.495f,
                        0.927f,
                        1.600f
                    ),
                    Text(
                        "picnic list",
                        "dcf_satisfy_regular",
                        Color.parseColor("#4A4038"),
                        0.862f,
                        0.812f,
                        0.363f
                    ),
                    Text(
                        "sunshine\ngood friends\nfresh fruit\nsweet treats",
                        "dcf_satisfy_regular",
                        Color.parseColor("#4A4038"),
                        0.862f,
                        0.880f,
                        0.300f
                    )
                ),
                decors = listOf(
                    Decor(
                        DecorType.GINGHAM_PATCH,
                        Color.parseColor("#C9A16B"),
                        0.058f, 0.554f, 0.110f, -10f,
                        isPhoto = true
                    ),
                    Decor(
                        DecorType.TORN_SHEET, Color.parseColor("#F5EEDC"),
                        0.148f, 0.605f, 0.171f, -2f, isPhoto = true
                    ),
                    Decor(
                        DecorType.GINGHAM_PATCH, Color.parseColor("#E0798E"),
                        0.868f, 0.513f, 0.204f, 2f, isPhoto = true
                    ),
                    Decor(
                        DecorType.LIST_NOTE, Color.parseColor("#F2E1AE"),
                        0.862f, 0.862f, 0.220f, 1f, isPhoto = true
                    ),
                    Decor(DecorType.CLOTHESPIN, Color.parseColor("#D9BE8F"), 0.088f, 0.542f, 0.068f, -12f),
                    Decor(DecorType.GINGHAM_TAPE, Color.parseColor("#C9A16B"), 0.493f, 0.425f, 0.193f),
                    Decor(DecorType.DAISY, Color.WHITE, 0.905f, 0.517f, 0.099f),
                    Decor(DecorType.HEART_FLOWER, Color.parseColor("#F4ECDC"), 0.836f, 0.607f, 0.097f),
                    Decor(DecorType.CHERRIES, Color.parseColor("#C8202A"), 0.900f, 0.687f, 0.182f),
                    Decor(DecorType.GINGHAM_BOW, Color.parseColor("#D8433C"), 0.140f, 0.732f, 0.286f, -4f),
                    Decor(DecorType.HEART, Color.parseColor("#F2A9BE"), 0.168f, 0.812f, 0.061f),
                    Decor(DecorType.CHERRY_PATCH, Color.parseColor("#F3EFE2"), 0.120f, 0.884f, 0.204f, -1f),
                    Decor(DecorType.FLOWER, Color.parseColor("#8FB8DC"), 0.263f, 0.899f, 0.083f),
                    Decor(DecorType.HEART_OUTLINE, Color.parseColor("#D9483F"), 0.645f, 0.866f, 0.050f),
                    Decor(DecorType.HEART, Color.parseColor("#D9483F"), 0.178f, 0.643f, 0.038f),
                    Decor(DecorType.POLKA_TAPE, Color.parseColor("#E8899B"), 0.855f, 0.786f, 0.143f, -3f),
                    Decor(DecorType.FLOWER, Color.parseColor("#8FB8DC"), 0.958f, 0.782f, 0.055f),
                    Decor(DecorType.HEART, Color.parseColor("#D9483F"), 0.940f, 0.925f, 0.032f),
                    Decor(DecorType.DAISY, Color.WHITE, 0.657f, 0.945f, 0.094f),
                    Decor(DecorType.STITCHED_HEART, Color.parseColor("#EFE1CB"),
                        0.774f, 0.966f, 0.110f, 8f
                    )
                ),
                background = { canvas, width, height -> drawSweetDaysBackground(canvas, width, height) }
            ),
            DiyTemplate(
                "warm_memories",
                R.string.diy_template_warmmemories,
                Color.parseColor("#D2B89C"),
                slots = listOf(
                    Slot(
                        0.520f, 0.405f, 0.830f, -3f, FrameStyle.BORDER, 1.48f
                    )
                ),
                texts = listOf(
                    Text("little\nthings,\nbig\nmemories", "dcf_satisfy_regular",
                        Color.parseColor("#4A4038"), 0.148f, 0.668f, 0.300f),
                    Text("warm", "dcf_satisfy_regular",
                        Color.parseColor("#7E3C46"), 0.460f, 0.615f, 1.050f),
                    Text("memories", "dcf_satisfy_regular",
                        Color.parseColor("#A0616A"), 0.470f, 0.660f, 0.950f)
                ),
                decors = listOf(
                    Decor(
                        DecorType.LINED_CARD, Color.parseColor("#F0E6D2"),
                        0.151f, 0.671f, 0.270f, -2f, isPhoto = true
                    ),
                    Decor(
                        DecorType.TAPE, Color.parseColor("#C9AE86"),
                        0.108f, 0.594f, 0.105f, -52f
                    ),
                    Decor(
                        DecorType.CLOTHESPIN, Color.parseColor("#D7B98C"),
                        0.170f, 0.268f, 0.090f, -6f, cornerColor = Color.parseColor("#C98576")
                    ),
                    Decor(
                        DecorType.CLOTHESPIN, Color.parseColor("#D7B98C"),
                        0.830f, 0.250f, 0.090f, 5f, cornerColor = Color.parseColor("#C98576")
                    ),
                    Decor(
                        DecorType.HEART_OUTLINE, Color.parseColor("#6B5F55"),
                        0.205f, 0.722f, 0.042f
                    ),
                    Decor(
                        DecorType.STAR_PATCH, Color.parseColor("#EFE3CB"),
                        0.795f, 0.610f, 0.115f, 6f, cornerColor = Color.parseColor("#B07A6A")
                    ),
                    Decor(
                        DecorType.STITCHED_HEART, Color.parseColor("#9E4A55"),
                        0.478f, 0.707f, 0.082f, -4f
                    ),
                    Decor(
                        DecorType.RIBBON_BOW, Color.parseColor("#E0A296"),
                        0.840f, 0.755f, 0.310f, 4f
                    ),
                    Decor(
                        DecorType.DRIED_LEAF, Color.parseColor("#C9A469"),
                        0.180f, 0.828f, 0.075f, -25f
                    ),
                    Decor(
                        DecorType.DRIED_LEAF, Color.parseColor("#C08F4E"),
                        0.370f, 0.845f, 0.105f, 18f
                    )
                ),
                bgDrawable = R.drawable.diy_knit_bg
            ),
            DiyTemplate(
                "gallery_wall",
                R.string.diy_template_gallerywall,
                Color.parseColor("#887866"),
                bgDrawable = R.drawable.diy_gallery_bg,
                slots = listOf(
                    Slot(0.3215f, 0.4222f, 0.3188f,
                        style = FrameStyle.NONE, innerScale = 0.5976f),
                    Slot(0.7173f, 0.4663f, 0.2356f,
                        style = FrameStyle.NONE, innerScale = 0.8390f),
                    Slot(0.6525f, 0.7018f, 0.4798f,
                        style = FrameStyle.NONE, innerScale = 1.4569f)
                ),
                decors = listOf(
                    Decor(DecorType.TAPE, Color.WHITE,
                        0.3215f, 0.4222f, 0.5175f,
                        isPhoto = true, storedImage = R.drawable.diy_gallery_frame_steel),
                    Decor(DecorType.TAPE, Color.WHITE,
                        0.7173f, 0.4663f, 0.4272f,
                        isPhoto = true, storedImage = R.drawable.diy_gallery_frame_oak),
                    Decor(DecorType.TAPE, Color.WHITE,
                        0.6525f, 0.7018f, 0.6950f,
                        isPhoto = true, storedImage = R.drawable.diy_gallery_frame_stone)
                )
            ),
            DiyTemplate(
                "soft_days",
                R.string.diy_template_softdays,
                Color.parseColor("#A36957"),
                bgDrawable = R.drawable.diy_blanket_bg,
                slots = listOf(
                    Slot(0.5250f, 0.5328f, 0.2580f, -5.55f, FrameStyle.NONE, 0.9985f),
                    Slot(0.5502f, 0.6948f, 0.2614f, -4.44f, FrameStyle.NONE, 0.9458f),
                    Slot(0.5781f, 0.8677f, 0.2623f, -5.49f, FrameStyle.NONE, 0.9469f)
                ),
                decors = listOf(
                    Decor(DecorType.TAPE, Color.WHITE,
                        0.5250f, 0.5328f, 0.4538f, isPhoto = true, storedImage = R.drawable.diy_blanket_card_top),
                    Decor(DecorType.TAPE, Color.WHITE,
                        0.5502f, 0.6948f, 0.4516f, isPhoto = true, storedImage = R.drawable.diy_blanket_card_mid),
                    Decor(DecorType.TAPE, Color.WHITE,
                        0.5781f, 0.8677f, 0.4601f, isPhoto = true, storedImage = R.drawable.diy_blanket_card_bottom)
                )
            ),
            DiyTemplate(
                "morning_cafe",
                R.string.diy_template_morningcafe,
                Color.parseColor("#CCB6A3"),
                bgDrawable = R.drawable.diy_cafe_bg,
                slots = listOf(
                    Slot(0.5857f, 0.7022f, 0.3874f, -6.97f, FrameStyle.NONE, 0.8423f)
                ),
                decors = listOf(
                    Decor(DecorType.TAPE, Color.WHITE,
                        0.5857f, 0.7022f, 0.6993f, isPhoto = true, storedImage = R.drawable.diy_cafe_card)
                )
            ),
            DiyTemplate(
                "dream_softly",
                R.string.diy_template_dreamsoftly,
                Color.parseColor("#DEC4B3"),
                bgDrawable = R.drawable.diy_silk_bg,
                slots = listOf(
                    Slot(0.5350f, 0.7103f, 0.4035f, 3.49f, FrameStyle.NONE, 0.7059f)
                ),
                decors = listOf(
                    Decor(DecorType.TAPE, Color.WHITE,
                        0.5350f, 0.7103f, 0.9309f, isPhoto = true, storedImage = R.drawable.diy_silk_card)
                )
            ),
            DiyTemplate(
                "sweet_little_days",
                R.string.diy_template_sweetlittledays,
                Color.parseColor("#E4C6B1"),
                bgDrawable = R.drawable.diy_pattern_bg,
                slots = listOf(
                    Slot(0.5376f, 0.7204f, 0.3715f, -1.02f, FrameStyle.NONE, 0.6464f)
                ),
                decors = listOf(
                    Decor(DecorType.TAPE, Color.WHITE,
                        0.5376f, 0.7204f, 0.5069f, isPhoto = true, storedImage = R.drawable.diy_pattern_card)
                )
            ),
            DiyTemplate(
                "heart_collage",
                R.string.diy_template_heart,
                Color.parseColor("#EAE8DC"),
                slots = listOf(
                    Slot(0.31f, 0.44f, 0.28f, entryEffect = DiyEffect.SLIDE_LEFT, style = FrameStyle.NONE, innerScale = 1.30f),
                    Slot(0.69f, 0.44f, 0.28f, entryEffect = DiyEffect.SLIDE_RIGHT, style = FrameStyle.NONE, innerScale = 1.30f),
                    Slot(0.19f, 0.535f, 0.28f, entryEffect = DiyEffect.SLIDE_LEFT, style = FrameStyle.NONE, innerScale = 1.30f),
                    Slot(0.50f, 0.535f, 0.28f, style = FrameStyle.NONE, innerScale = 1.30f),
                    Slot(0.81f, 0.535f, 0.28f, entryEffect = DiyEffect.SLIDE_RIGHT, style = FrameStyle.NONE, innerScale = 1.30f),
                    Slot(0.28f, 0.630f, 0.28f, entryEffect = DiyEffect.SLIDE_LEFT, style = FrameStyle.NONE, innerScale = 1.30f),
                    Slot(0.50f, 0.630f, 0.28f, style = FrameStyle.NONE, innerScale = 1.30f),
                    Slot(0.72f, 0.630f, 0.28f, entryEffect = DiyEffect.SLIDE_RIGHT, style = FrameStyle.NONE, innerScale = 1.30f),
                    Slot(0.385f, 0.725f, 0.28f, entryEffect = DiyEffect.SLIDE_LEFT, style = FrameStyle.NONE, innerScale = 1.30f),
                    Slot(0.615f, 0.725f, 0.28f, entryEffect = DiyEffect.SLIDE_RIGHT, style = FrameStyle.NONE, innerScale = 1.30f),
                    Slot(0.50f, 0.815f, 0.28f, style = FrameStyle.NONE, innerScale = 1.30f)
                ),
                texts = listOf(
                    Text("ALL BEST {YEAR}", "roboto_flex",
                        Color.parseColor("#2B2B2B"),
                        0.5f, 0.9f, 0.7f)
                ),
                clock = TemplateClock("dcf_satisfy_regular",
                    Color.BLACK, 0.5f, 0.2f, 1.15f,
                    true)
            ),
            DiyTemplate(
                "photo_grid",
                R.string.diy_template_grid,
                Color.parseColor("#F2E7DC"),
                slots = listOf(
                    Slot(0.29f, 0.28f, 0.38f),
                    Slot(0.71f, 0.28f, 0.38f),
                    Slot(0.29f, 0.50f, 0.38f),
                    Slot(0.71f, 0.50f, 0.38f),
                    Slot(0.29f, 0.72f, 0.38f),
                    Slot(0.71f, 0.72f, 0.38f)
                )
            ),
            DiyTemplate(
                "minimal_four",
                R.string.diy_template_minimal,
                Color.parseColor("#F7F7F7"),
                slots = listOf(
                    Slot(0.29f, 0.39f, 0.40f, style = FrameStyle.BORDER),
                    Slot(0.71f, 0.39f, 0.40f, style = FrameStyle.BORDER),
                    Slot(0.29f, 0.61f, 0.40f, style = FrameStyle.BORDER),
                    Slot(0.71f, 0.61f, 0.40f, style = FrameStyle.BORDER)
                ),
                clock = TemplateClock("dcf_satisfy_regular",
                    Color.BLACK, 0.5f, 0.11f, 0.92f,
                    true)
            ),
            DiyTemplate(
                "scattered",
                R.string.diy_template_scattered,
                Color.parseColor("#C7C7C7"),
                scattered = true,
                slots = listOf(
                    Slot(0.35f, 0.28f, 0.36f, -7f, entryEffect = DiyEffect.SLIDE_LEFT),
                    Slot(0.68f, 0.30f, 0.36f, 6f, entryEffect = DiyEffect.SLIDE_RIGHT),
                    Slot(0.33f, 0.47f, 0.36f, 5f, entryEffect = DiyEffect.SLIDE_LEFT),
                    Slot(0.68f, 0.49f, 0.36f, -6f, entryEffect = DiyEffect.SLIDE_RIGHT),
                    Slot(0.35f, 0.67f, 0.36f, -4f, entryEffect = DiyEffect.SLIDE_LEFT),
                    Slot(0.67f, 0.69f, 0.36f, 8f, entryEffect = DiyEffect.SLIDE_RIGHT)
                )
            ),
            DiyTemplate(
                "single_moment",
                R.string.diy_template_single,
                Color.parseColor("#FBF1E6"),
                slots = listOf(
                    Slot(0.5f, 0.45f, 0.62f, -2f)
                ),
                texts = listOf(
                    Text("memories", "dcf_satisfy_regular",
                        Color.parseColor("#6D4C41"),
                        0.5f, 0.66f, 1.1f)
                )
            ),
            DiyTemplate(
                "sage_memory",
                R.string.diy_template_sage,
                Color.parseColor("#8A9078"),
                slots = listOf(
                    Slot(0.5f, 0.48f, 0.56f)
                ),
                decors = listOf(
                    Decor(DecorType.SHEET, Color.parseColor("#C3CBD6"),
                        0.42f, 0.48f, 0.60f, -7f, isPhoto = true),
                    Decor(DecorType.TAPE, Color.parseColor("#EDE8DA"),
                        0.68f, 0.33f, 0.36f, -40f)
                )
            ),
            DiyTemplate(
                "beige_band",
                R.string.diy_template_band,
                Color.parseColor("#D6D1BD"),
                slots = listOf(
                    Slot(0.5f, 0.5f, 0.5f)
                ),
                clock = TemplateClock("dcf_satisfy_regular",
                    Color.BLACK, 0.5f, 0.30f, 1.15f,
                    true),
                background = { canvas, width, height -> drawBeigeBandBackground(canvas, width, height) }
            ),
            DiyTemplate(
                "sweetheart",
                R.string.diy_template_sweetheart,
                Color.parseColor("#E8DFD2"),
                slots = listOf(
                    Slot(0.5f, 0.5f, 0.56f, innerScale = 0.80f)
                ),
                decors = listOf(
                    Decor(DecorType.TAPE, Color.parseColor("#D9CFB4"),
                        0.30f, 0.28f, 0.26f, -15f),
                    Decor(DecorType.TAPE, Color.parseColor("#D9CFB4"),
                        0.72f, 0.76f, 0.26f, 18f),
                    Decor(DecorType.HEART, Color.parseColor("#C08552"),
                        0.5f, 0.70f, 0.07f)
                )
            ),
            DiyTemplate(
                "blush_watercolor",
                R.string.diy_template_watercolor,
                Color.parseColor("#F6DCE8"),
                scattered = true,
                slots = listOf(
                    Slot(0.46f, 0.58f, 0.60f, innerScale = 0.68f)
                ),
                decors = listOf(
                    Decor(DecorType.TAPE, Color.parseColor("#EFEBE4"),
                        0.42f, 0.335f, 0.360f, -2f)
                ),
                clock = TemplateClock("dcf_satisfy_regular",
                    Color.parseColor("#6D4C41"), 0.5f, 0.30f, 0.98f,
                    true),
                background = { canvas, width, height -> drawBlushWatercolorBackground(canvas, width, height) }
            ),
            DiyTemplate(
                "golden_hour",
                R.string.diy_template_golden,
                Color.parseColor("#FCEFDF"),
                slots = listOf(
                    Slot(0.58f, 0.62f, 0.52f, 2f, innerScale = 0.75f)
                ),
                decors = listOf(
                    Decor(DecorType.TAPE, Color.parseColor("#E4D9A8"),
                        0.56f, 0.44f, 0.240f, -3f),
                    Decor(DecorType.TAPE, Color.parseColor("#C9AE6C"),
                        0.37f, 0.83f, 0.200f, -8f)
                ),
                background = { canvas, width, height -> drawGoldenHourBackground(canvas, width, height) }
            ),
            DiyTemplate(
                "forever",
                R.string.diy_template_forever,
                Color.parseColor("#E5DAD8"),
                slots = listOf(
                    Slot(0.470f, 0.570f, 0.520f,
                        style = FrameStyle.NONE, innerScale = 0.720f)
                ),
                texts = listOf(
                    Text("Forever.", "dcf_satisfy_regular",
                        Color.parseColor("#1E1E1E"), 0.640f, 0.360f, 1.000f)
                ),
                decors = listOf(
                    Decor(DecorType.HEART_OUTLINE, Color.parseColor("#2B2B2B"),
                        0.270f, 0.820f, 0.100f)
                )
            ),
            DiyTemplate(
                "moody_dreams",
                R.string.diy_template_moody,
                Color.parseColor("#211E19"),
                slots = listOf(
                    Slot(0.5f, 0.47f, 0.60f, innerScale = 0.85f)
                ),
                texts = listOf(
                    Text("Dreams Start with Action", "dcf_bebas_neue",
                        Color.parseColor("#CFC9BE"),
                        0.5f, 0.79f, 0.45f)
                ),
                background = { canvas, width, height -> drawMoodyDreamsBackground(canvas, width, height) }
            ),
            DiyTemplate(
                "cozy_vibes",
                R.string.diy_template_cozy,
                Color.parseColor("#DDB49B"),
                slots = listOf(
                    Slot(0.500f, 0.450f, 0.740f)
                ),
                texts = listOf(
                    Text("Cozy Vibes", "dcf_rubik",
                        Color.parseColor("#4A4458"),
                        0.5f, 0.73f, 0.80f)
                ),
                decors = listOf(
                    Decor(DecorType.TAPE, Color.parseColor("#E8E4D4"),
                        0.79f, 0.245f, 0.220f, 42f)
                )
            ),
            DiyTemplate(
                "summer_collage",
                R.string.diy_template_collage,
                Color.parseColor("#F2F4F0"),
                scattered = true,
                slots = listOf(
                    Slot(0.24f, 0.545f, 0.260f, -8f, FrameStyle.BORDER, entryEffect = DiyEffect.SLIDE_BOTTOM),
                    Slot(0.35f, 0.615f, 0.260f, 3f, FrameStyle.BORDER, entryEffect = DiyEffect.SLIDE_BOTTOM),
                    Slot(0.65f, 0.585f, 0.340f, 1f, FrameStyle.BORDER, entryEffect = DiyEffect.SLIDE_BOTTOM),
                    Slot(0.22f, 0.700f, 0.260f, 4f, FrameStyle.BORDER, entryEffect = DiyEffect.SLIDE_BOTTOM),
                    Slot(0.72f, 0.720f, 0.300f, 6f, FrameStyle.BORDER, entryEffect = DiyEffect.SLIDE_BOTTOM),
                    Slot(0.44f, 0.755f, 0.300f, -2f, FrameStyle.BORDER, entryEffect = DiyEffect.SLIDE_BOTTOM),
                    Slot(0.24f, 0.845f, 0.240f, -6f, FrameStyle.BORDER, entryEffect = DiyEffect.SLIDE_BOTTOM),
                    Slot(0.68f, 0.865f, 0.260f, 2f, FrameStyle.BORDER, entryEffect = DiyEffect.SLIDE_BOTTOM)
                ),
                clock = TemplateClock("dcf_satisfy_regular",
                    Color.BLACK, 0.5f, 0.30f, 1.15f,
                    true)
            ),
            DiyTemplate(
                "striped_love",
                R.string.diy_template_stripes,
                Color.parseColor("#EBD9C4"),
                slots = listOf(
                    Slot(0.5f, 0.40f, 0.42f),
                    Slot(0.5f, 0.68f, 0.42f)
                ),
                texts = listOf(
                    Text("i love you", "dcf_satisfy_regular",
                        Color.parseColor("#2B2B2B"), 0.64f, 0.525f, 0.75f)
                ),
                decors = listOf(
                    Decor(DecorType.TAPE, Color.parseColor("#E3D3B4"),
                        0.5f, 0.285f, 0.240f),
                    Decor(DecorType.TAPE, Color.parseColor("#E3D3B4"),
                        0.5f, 0.565f, 0.220f)
                ),
                background = { canvas, width, height -> drawStripedLoveBackground(canvas, width, height) }
            ),
            DiyTemplate(
                "my_life",
                R.string.diy_template_mylife,
                Color.parseColor("#8B8073"),
                slots = listOf(
                    Slot(0.82f, 0.26f, 0.34f, 14f, FrameStyle.BORDER, entryEffect = DiyEffect.SLIDE_RIGHT, innerScale = 0.82f),
                    Slot(0.80f, 0.45f, 0.40f, -7f, FrameStyle.BORDER, entryEffect = DiyEffect.SLIDE_RIGHT, innerScale = 1.15f),
                    Slot(0.86f, 0.64f, 0.34f, 12f, FrameStyle.BORDER, entryEffect = DiyEffect.SLIDE_RIGHT),
                    Slot(0.52f, 0.74f, 0.40f, -6f, FrameStyle.BORDER, entryEffect = DiyEffect.SLIDE_RIGHT, innerScale = 1.20f),
                    Slot(0.80f, 0.83f, 0.42f, 7f, FrameStyle.BORDER, entryEffect = DiyEffect.SLIDE_RIGHT, innerScale = 1.25f),
                    Slot(0.38f, 0.90f, 0.38f, -13f, FrameStyle.BORDER, entryEffect = DiyEffect.SLIDE_RIGHT)
                ),
                texts = listOf(
                    Text("My life", "dcf_satisfy_regular",
                        Color.WHITE, 0.33f, 0.300f, 1.300f)
                )
            ),
            DiyTemplate(
                "pink_clock",
                R.string.diy_template_pinkclock,
                Color.parseColor("#C98BB0"),
                scattered = true,
                slots = listOf(
                    Slot(0.20f, 0.13f, 0.30f, -8f, entryEffect = DiyEffect.SLIDE_LEFT),
                    Slot(0.77f, 0.11f, 0.30f, 7f, entryEffect = DiyEffect.SLIDE_RIGHT),
                    Slot(0.15f, 0.40f, 0.30f, -6f, entryEffect = DiyEffect.SLIDE_LEFT),
                    Slot(0.85f, 0.42f, 0.30f, 8f, entryEffect = DiyEffect.SLIDE_RIGHT),
                    Slot(0.50f, 0.53f, 0.36f, -3f),
                    Slot(0.17f, 0.72f, 0.31f, 6f, entryEffect = DiyEffect.SLIDE_LEFT),
                    Slot(0.82f, 0.74f, 0.30f, -7f, entryEffect = DiyEffect.SLIDE_RIGHT),
                    Slot(0.49f, 0.86f, 0.31f, 4f, entryEffect = DiyEffect.SLIDE_LEFT)
                ),
                decors = listOf(
                    Decor(DecorType.TAPE, Color.parseColor("#E8C86A"),
                        0.62f, 0.055f, 0.160f, 12f),
                    Decor(DecorType.HEART, Color.parseColor("#E4A0C4"),
                        0.12f, 0.600f, 0.070f, -10f)
                ),
                clock = TemplateClock("dcf_satisfy_regular",
                    Color.WHITE, 0.5f, 0.24f, 1.270f,
                    true)
            ),
            DiyTemplate(
                "best_life",
                R.string.diy_template_bestlife,
                Color.parseColor("#F2EBDF"),
                slots = listOf(
                    Slot(0.380f, 0.400f, 0.420f, -2f, FrameStyle.BORDER, innerScale = 1.100f),
                    Slot(0.580f, 0.560f, 0.380f, 2f, FrameStyle.BORDER, innerScale = 0.850f),
                    Slot(0.370f, 0.700f, 0.420f, -1f, FrameStyle.BORDER, innerScale = 1.150f)
                ),
                texts = listOf(
                    Text("Just living", "dcf_satisfy_regular",
                        Color.parseColor("#3A342B"), 0.70f, 0.780f, 0.850f),
                    Text("my best life", "dcf_satisfy_regular",
                        Color.parseColor("#3A342B"), 0.72f, 0.860f, 0.850f)
                ),
                decors = listOf(
                    Decor(DecorType.SPRIG, Color.parseColor("#4A4237"),
                        0.150f, 0.780f, 0.160f, -6f)
                ),
                clock = TemplateClock("dcf_satisfy_regular",
                    Color.parseColor("#3A342B"), 0.5f, 0.30f, 0.98f,
                    true)
            ),
            DiyTemplate(
                "live_moment",
                R.string.diy_template_moment,
                Color.parseColor("#CBC4B8"),
                slots = listOf(
                    Slot(0.42f, 0.30f, 0.40f, -8f, FrameStyle.BORDER, innerScale = 0.90f),
                    Slot(0.48f, 0.54f, 0.42f, 5f, FrameStyle.BORDER, innerScale = 1.15f),
                    Slot(0.56f, 0.77f, 0.40f, -4f, FrameStyle.BORDER)
                ),
                texts = listOf(
                    Text("Live in the moment.", "dcf_bebas_neue",
                        Color.parseColor("#57503F"), 0.79f, 0.400f, 0.420f)
                ),
                decors = listOf(
                    Decor(DecorType.SPRIG, Color.parseColor("#6B6353"),
                        0.86f, 0.720f, 0.140f, 20f)
                )
            ),
            DiyTemplate(
                "stamp_memories",
                R.string.diy_template_stamp,
                Color.parseColor("#CBCFCE"),
                slots = listOf(
                    Slot(0.5f, 0.44f, 0.42f,
                        innerScale = 0.82f, style = FrameStyle.STAMP)
                ),
                texts = listOf(
                    Text("cozy   &   vibes", "dcf_bebas_neue",
                        Color.parseColor("#2B2B2B"), 0.5f, 0.325f, 0.400f),
                    Text("autumn", "dcf_bebas_neue",
                        Color.parseColor("#2B2B2B"), 0.32f, 0.580f, 0.400f),
                    Text("our best memories", "dcf_bebas_neue",
                        Color.parseColor("#2B2B2B"), 0.63f, 0.580f, 0.400f)
                ),
                background = { canvas, width, height -> drawStampMemoriesBackground(canvas, width, height) }
            ),
            DiyTemplate(
                "own_pace",
                R.string.diy_template_pace,
                Color.parseColor("#AEC2D6"),
                slots = listOf(
                    Slot(0.5f, 0.5f, 0.5f,
                        style = FrameStyle.STAMP, innerScale = 1.4f)
                ),
                texts = listOf(
                    Text("Do things at\nyour own pace", "dcf_satisfy_regular",
                        Color.WHITE, 0.30f, 0.300f, 0.700f),
                    Text("Life is not\na race", "dcf_satisfy_regular",
                        Color.WHITE, 0.68f, 0.720f, 0.700f)
                ),
                background = { canvas, width, height -> drawOwnPaceBackground(canvas, width, height) }
            ),
            DiyTemplate(
                "fairy_lights",
                R.string.diy_template_fairy,
                Color.parseColor("#FBE4EC"),
                slots = listOf(
                    Slot(0.5f, 0.30f, 0.40f, style = FrameStyle.BORDER, innerScale = 0.85f),
                    Slot(0.5f, 0.52f, 0.40f, style = FrameStyle.BORDER, innerScale = 0.95f),
                    Slot(0.5f, 0.74f, 0.40f, style = FrameStyle.BORDER, innerScale = 0.95f)
                ),
                decors = listOf(
                    Decor(DecorType.LIGHTS, Color.parseColor("#FFE9A8"),
                        0.5f, 0.060f, 1.000f),
                    Decor(DecorType.LIGHTS, Color.parseColor("#FFE9A8"),
                        0.5f, 0.940f, 1.000f, 180f)
                ),
                background = { canvas, width, height -> drawFairyLightsBackground(canvas, width, height) }
            ),
            DiyTemplate(
                "journey",
                R.string.diy_template_journey,
                Color.parseColor("#6E86C4"),
                scattered = true,
                slots = listOf(
                    Slot(0.62f, 0.36f, 0.44f, 3f,
                        style = FrameStyle.WINDOW, innerScale = 0.95f),
                    Slot(0.38f, 0.64f, 0.46f, -2f,
                        style = FrameStyle.WINDOW, innerScale = 0.72f)
                ),
                texts = listOf(
                    Text("You are both the journey\nand the destination", "roboto_flex",
                        Color.WHITE, 0.5f, 0.130f, 0.420f)
                ),
                decors = listOf(
                    Decor(DecorType.FLOWER, Color.parseColor("#F3B8D6"),
                        0.82f, 0.740f, 0.140f)
                ),
                background = { canvas, width, height -> drawJourneyBackground(canvas, width, height) }
            ),
            DiyTemplate(
                "my_love_green",
                R.string.diy_template_mylove,
                Color.parseColor("#4B5233"),
                slots = listOf(
                    Slot(0.36f, 0.34f, 0.42f, -6f,
                        style = FrameStyle.FILM, entryEffect = DiyEffect.SLIDE_LEFT, innerScale = 1.20f),
                    Slot(0.34f, 0.58f, 0.42f, -6f,
                        style = FrameStyle.FILM, entryEffect = DiyEffect.SLIDE_LEFT),
                    Slot(0.64f, 0.52f, 0.40f, 4f,
                        style = FrameStyle.FILM, entryEffect = DiyEffect.SLIDE_RIGHT, innerScale = 0.90f),
                    Slot(0.62f, 0.74f, 0.42f, 4f,
                        style = FrameStyle.FILM, entryEffect = DiyEffect.SLIDE_RIGHT, innerScale = 1.20f)
                ),
                texts = listOf(
                    Text("Everyday with\nyou feels like\nmiracle", "dcf_satisfy_regular",
                        Color.parseColor("#F2D64B"), 0.72f, 0.280f, 0.550f),
                    Text("MY LOVE", "dcf_bebas_neue",
                        Color.parseColor("#F2D64B"), 0.28f, 0.820f, 0.500f)
                ),
                decors = listOf(
                    Decor(DecorType.CIRCLE_DOODLE, Color.parseColor("#F2D64B"),
                        0.72f, 0.280f, 0.340f),
                    Decor(DecorType.CIRCLE_DOODLE, Color.parseColor("#F2D64B"),
                        0.28f, 0.820f, 0.260f),
                    Decor(DecorType.ARROW, Color.parseColor("#F2D64B"),
                        0.50f, 0.180f, 0.140f),
                    Decor(DecorType.FLOWER, Color.parseColor("#F2D64B"),
                        0.14f, 0.140f, 0.080f),
                    Decor(DecorType.FLOWER, Color.parseColor("#F2D64B"),
                        0.82f, 0.940f, 0.080f)
                )
            ),
            DiyTemplate(
                "cover_magazine",
                R.string.diy_template_magazine,
                Color.parseColor("#A79C8C"),
                scattered = true,
                slots = listOf(
                    Slot(0.5f, 0.48f, 0.86f, style = FrameStyle.BORDER, innerScale = 1.24f)
                ),
                texts = listOf(
                    Text("FASHION", "roboto_flex",
                        Color.WHITE, 0.5f, 0.165f, 1.200f),
                    Text("{MONTH} {YEAR}", "roboto_flex",
                        Color.parseColor("#EDE8DE"), 0.24f, 0.225f, 0.420f),
                    Text("No. 218", "roboto_flex",
                        Color.parseColor("#EDE8DE"), 0.78f, 0.225f, 0.420f),
                    Text("23 \u25b6", "roboto_flex",
                        Color.parseColor("#9B9184"), 0.155f, 0.285f, 0.250f),
                    Text("CANVA STORIES", "roboto_flex",
                        Color.parseColor("#9B9184"), 0.760f, 0.285f, 0.250f),
                    Text("CNVFILLM FF1", "roboto_flex",
                        Color.parseColor("#9B9184"), 0.220f, 0.665f, 0.250f),
                    Text("23 \u25b6", "roboto_flex",
                        Color.parseColor("#9B9184"), 0.755f, 0.665f, 0.250f),
                    Text("NEW\nBEGINNINGS", "roboto_flex",
                        Color.WHITE, 0.360f, 0.750f, 1.050f),
                    Text("are beautiful", "dcf_satisfy_regular",
                        Color.WHITE, 0.350f, 0.825f, 0.700f),
                    Text("PAPERLANE", "roboto_flex",
                        Color.parseColor("#F2EEE6"), 0.300f, 0.870f, 0.400f)
                ),
                background = { canvas, width, height -> drawCoverMagazineBackground(canvas, width, height) }
            ),
            DiyTemplate(
                "todays_moments",
                R.string.diy_template_moments,
                Color.parseColor("#EFE8D8"),
                slots = listOf(
                    Slot(0.5f, 0.45f, 0.66f, -3f, innerScale = 0.86f)
                ),
                texts = listOf(
                    Text("Today's\nMoments", "dcf_satisfy_regular",
                        Color.parseColor("#2B2B2B"), 0.28f, 0.135f, 0.900f),
                    Text("a little moment", "dcf_satisfy_regular",
                        Color.parseColor("#2B2B2B"), 0.50f, 0.665f, 0.550f),
                    Text("\u2022 be kind\n\u2022 drink water\n\u2022 enjoy little things", "dcf_satisfy_regular",
                        Color.parseColor("#2B2B2B"), 0.32f, 0.845f, 0.500f)
                ),
                decors = listOf(
                    Decor(DecorType.TAPE, Color.parseColor("#C9B79C"),
                        0.50f, 0.185f, 0.160f, 3f),
                    Decor(DecorType.HEART_OUTLINE, Color.parseColor("#2B2B2B"),
                        0.86f, 0.110f, 0.060f),
                    Decor(DecorType.HEART_OUTLINE, Color.parseColor("#2B2B2B"),
                        0.86f, 0.855f, 0.060f)
                ),
                background = { canvas, width, height -> drawTodaysMomentsBackground(canvas, width, height) }
            ),
            DiyTemplate(
                "trip_spain",
                R.string.diy_template_spain,
                Color.parseColor("#3A3A36"),
                scattered = true,
                slots = listOf(
                    Slot(0.5f, 0.5f, 1.1f, style = FrameStyle.NONE, innerScale = 0.48f),
                    Slot(0.129f, 0.050f, 0.370f, -6f, FrameStyle.FILM, innerScale = 0.75f),
                    Slot(0.172f, 0.260f, 0.370f, -6f, FrameStyle.FILM, innerScale = 0.75f),
                    Slot(0.215f, 0.470f, 0.370f, -6f, FrameStyle.FILM, innerScale = 0.75f),
                    Slot(0.258f, 0.680f, 0.370f, -6f, FrameStyle.FILM, innerScale = 0.75f),
                    Slot(0.301f, 0.890f, 0.370f, -6f, FrameStyle.FILM, innerScale = 0.75f),
                    Slot(0.630f, 0.440f, 0.580f, 6f, FrameStyle.BORDER, innerScale = 0.95f)
                ),
                texts = listOf(
                    Text("MY TRIP\nTO SPAIN", "roboto_flex",
                        Color.WHITE, 0.69f, 0.120f, 0.800f),
                    Text("+", "roboto_flex",
                        Color.WHITE, 0.585f, 0.685f, 0.550f),
                    Text("+", "roboto_flex",
                        Color.WHITE, 0.645f, 0.725f, 0.350f),
                    Text("Such a\nwonderful\nplace!", "dcf_satisfy_regular",
                        Color.WHITE, 0.700f, 0.810f, 0.620f)
                ),
                decors = listOf(
                    Decor(DecorType.HEART_OUTLINE, Color.WHITE,
                        0.700f, 0.930f, 0.070f)
                )
            ),
            DiyTemplate(
                "best_friend",
                R.string.diy_template_bestfriend,
                Color.parseColor("#C6B196"),
                slots = listOf(
                    Slot(0.330f, 0.200f, 0.300f, style = FrameStyle.NONE, innerScale = 1.0f),
                    Slot(0.330f, 0.400f, 0.300f, style = FrameStyle.NONE, innerScale = 1.0f),
                    Slot(0.330f, 0.600f, 0.300f, style = FrameStyle.NONE, innerScale = 1.0f),
                    Slot(0.330f, 0.800f, 0.300f, style = FrameStyle.NONE, innerScale = 1.0f)
                ),
                texts = listOf(
                    Text("B\nE\nS\nT\n\nF\nR\nI\nE\nN\nD", "roboto_flex",
                        Color.WHITE, 0.78f, 0.500f, 1.400f),
                    Text("\u2605 \u2605 \u2605 \u2605 \u2605", "roboto_flex",
                        Color.parseColor("#B8860B"), 0.24f, 0.075f, 0.300f)
                ),
                background = { canvas, width, height -> drawBestFriendBackground(canvas, width, height) }
            ),
            DiyTemplate(
                "happy_birthday",
                R.string.diy_template_birthday,
                Color.parseColor("#E6D9C8"),
                slots = listOf(
                    Slot(0.420f, 0.440f, 0.520f, -6f,
                        style = FrameStyle.POLAROID, innerScale = 1.15f),
                    Slot(0.560f, 0.780f, 0.540f, 3f,
                        style = FrameStyle.POLAROID, innerScale = 0.82f)
                ),
                texts = listOf(
                    Text("Happy Birthday", "dcf_satisfy_regular",
                        Color.parseColor("#3A342B"), 0.5f, 0.155f, 0.720f),
                    Text("October 25th, 2029", "roboto_flex",
                        Color.parseColor("#6B5F50"), 0.5f, 0.210f, 0.320f),
                    Text("Elena Morrow", "dcf_satisfy_regular",
                        Color.parseColor("#3A342B"), 0.56f, 0.930f, 0.500f)
                ),
                decors = listOf(
                    Decor(DecorType.SHEET, Color.parseColor("#FBF7EF"),
                        0.5f, 0.170f, 0.600f, isPhoto = true),
                    Decor(DecorType.TAPE, Color.parseColor("#E8CDB0"),
                        0.5f, 0.095f, 0.130f),
                    Decor(DecorType.TAPE, Color.parseColor("#E8CDB0"),
                        0.29f, 0.240f, 0.140f, -20f),
                    Decor(DecorType.TAPE, Color.parseColor("#E8CDB0"),
                        0.45f, 0.585f, 0.140f, 15f),
                    Decor(DecorType.SPRIG, Color.parseColor("#D9A404"),
                        0.10f, 0.150f, 0.160f, -155f),
                    Decor(DecorType.SPRIG, Color.parseColor("#D9A404"),
                        0.11f, 0.850f, 0.180f, 12f)
                ),
                background = { canvas, width, height -> drawHappyBirthdayBackground(canvas, width, height) }
            ),
            DiyTemplate(
                "retro_vinyl",
                R.string.diy_template_vinyl,
                Color.parseColor("#9A938C"),
                slots = listOf(
                    Slot(0.660f, 0.260f, 0.400f, 6f),
                    Slot(0.700f, 0.545f, 0.420f, -5f),
                    Slot(0.630f, 0.815f, 0.400f, 4f)
                ),
                texts = listOf(
                    Text("all of a sudden", "dcf_satisfy_regular",
                        Color.parseColor("#D8C9B4"), 0.22f, 0.700f, 0.550f)
                ),
                decors = listOf(
                    Decor(DecorType.HIBISCUS, Color.parseColor("#E8A29A"),
                        0.90f, 0.060f, 0.260f, 15f),
                    Decor(DecorType.HEART, Color.parseColor("#A31621"),
                        0.42f, 0.600f, 0.090f, -12f),
                    Decor(DecorType.HEART, Color.parseColor("#D77F92"),
                        0.90f, 0.880f, 0.100f, 10f)
                ),
                background = { canvas, width, height -> drawRetroVinylBackground(canvas, width, height) }
            ),
            DiyTemplate(
                "denim_pocket",
                R.string.diy_template_denim,
                Color.parseColor("#46608C"),
                scattered = true,
                bgDrawable = R.drawable.diy_denim_bg,
                slots = listOf(
                    Slot(0.24f, 0.30f, 0.30f, -10f, FrameStyle.BORDER,
                        entryEffect = DiyEffect.SLIDE_TOP, innerScale = 1.05f),
                    Slot(0.28f, 0.43f, 0.30f, -10f, FrameStyle.BORDER,
                        entryEffect = DiyEffect.SLIDE_TOP, innerScale = 1.05f),
                    Slot(0.32f, 0.56f, 0.30f, -10f, FrameStyle.BORDER,
                        entryEffect = DiyEffect.SLIDE_TOP, innerScale = 1.05f),
                    Slot(0.66f, 0.46f, 0.420f, 6f, entryEffect = DiyEffect.SLIDE_RIGHT)
                ),
                decors = listOf(
                    Decor(DecorType.TAPE, Color.WHITE,
                        0.50f, 0.66f, 0.72f,
                        storedImage = R.drawable.diy_denim_pocket)
                )
            ),
            DiyTemplate(
                "hibiscus_paper",
                R.string.diy_template_hibiscus,
                Color.parseColor("#E4DBDA"),
                slots = listOf(
                    Slot(0.5f, 0.47f, 0.58f, style = FrameStyle.NONE, innerScale = 0.66f)
                ),
                decors = listOf(
                    Decor(DecorType.HIBISCUS, Color.parseColor("#E8919B"),
                        0.88f, 0.100f, 0.600f, 20f),
                    Decor(DecorType.HIBISCUS, Color.parseColor("#E48D97"),
                        0.14f, 0.810f, 0.660f, -12f)
                ),
                background = { canvas, width, height -> drawHibiscusPaperBackground(canvas, width, height) }
            ),
            DiyTemplate(
                "sunflower_scrap",
                R.string.diy_template_sunflower,
                Color.parseColor("#E5D9C6"),
                slots = listOf(
                    Slot(0.5f, 0.5f, 0.6f, style = FrameStyle.NONE, innerScale = 0.72f)
                ),
                decors = listOf(
                    Decor(DecorType.SUNFLOWER, Color.parseColor("#E8A93E"),
                        0.86f, 0.120f, 0.620f, 15f),
                    Decor(DecorType.SUNFLOWER, Color.parseColor("#E3A231"),
                        0.13f, 0.830f, 0.680f, -20f),
                    Decor(DecorType.TAPE, Color.parseColor("#D9C48E"),
                        0.07f, 0.045f, 0.150f, -8f),
                    Decor(DecorType.TAPE, Color.parseColor("#C4AE87"),
                        0.83f, 0.720f, 0.140f, 10f),
                    Decor(DecorType.TAPE, Color.parseColor("#D9B850"),
                        0.86f, 0.955f, 0.160f, -3f),
                    Decor(DecorType.HEART_OUTLINE, Color.parseColor("#4A392E"),
                        0.87f, 0.665f, 0.050f),
                    Decor(DecorType.HEART_OUTLINE, Color.parseColor("#4A392E"),
                        0.64f, 0.945f, 0.050f, 12f),
                    Decor(DecorType.SPRIG, Color.parseColor("#4A392E"),
                        0.90f, 0.455f, 0.200f, -75f)
                ),
                background = { canvas, width, height -> drawSunflowerScrapBackground(canvas, width, height) }
            ),
            DiyTemplate(
                "vintage_love",
                R.string.diy_template_vintagelove,
                Color.parseColor("#4A0E12"),
                slots = listOf(
                    Slot(0.530f, 0.475f, 0.240f, style = FrameStyle.NONE, innerScale = 0.80f),
                    Slot(0.800f, 0.465f, 0.150f, style = FrameStyle.NONE, innerScale = 1.000f),
                    Slot(0.300f, 0.720f, 0.380f, style = FrameStyle.NONE, innerScale = 0.82f),
                    Slot(0.720f, 0.645f, 0.300f, style = FrameStyle.NONE, innerScale = 1.350f),
                    Slot(0.700f, 0.865f, 0.340f, style = FrameStyle.NONE, innerScale = 1.000f)
                ),
                texts = listOf(
                    Text("love", "dcf_satisfy_regular",
                        Color.parseColor("#E8DCC8"), 0.235f, 0.452f, 0.750f),
                    Text("[luv] noun", "roboto_flex",
                        Color.parseColor("#D8C6A0"), 0.235f, 0.495f, 0.300f),
                    Text("an intense feeling of\ndeep affection", "roboto_flex",
                        Color.parseColor("#C9B39A"), 0.245f, 0.535f, 0.260f)
                ),
                background = { canvas, width, height -> drawVintageLoveBackground(canvas, width, height) }
            ),

            DiyTemplate(
                "paper_note",
                R.string.diy_template_papernote,
                Color.parseColor("#4E6B3C"),
                slots = listOf(Slot(0.5f, 0.50f, 1.1f, style = FrameStyle.NONE, innerScale = 0.48f)),
                decors = listOf(
                    Decor(DecorType.TORN_SHEET, Color.parseColor("#F2EEE4"),
                        0.5f, 0.530f, 0.820f, -2f)
                )
            ),
            DiyTemplate(
                "heart_soft",
                R.string.diy_template_heartsoft,
                Color.parseColor("#FAF7F2"),
                scattered = true,
                slots = listOf(
                    Slot(0.5f, 0.5f, 0.86f, style = FrameStyle.NONE, innerScale = 1.0f, shape = MaskShape.HEART)
                ),
                decors = listOf(
                    Decor(DecorType.HEART_FEATHER, Color.parseColor("#FAF7F2"),
                        0.5f, 0.5f, 0.86f)
                ),
                clock = TemplateClock("dcf_satisfy_regular", Color.parseColor("#4A3B36"),
                    0.5f, 0.14f, 0.95f, true)
            ),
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
                    Slot(0.3f, 0.36f, 0.6f, rotation = -5f, style = FrameStyle.POLAROID),
                    Slot(0.7f, 0.7f, 0.6f, rotation = 5f, style = FrameStyle.POLAROID),
                )
            ),
            // Torn sheet, feather hearts in the top corners, gingham patch and a dried leaf
            DiyTemplate(
                id = "journal",
                nameRes = R.string.diy_template_journal,
                backgroundColor = Color.rgb(0xE8, 0xEA, 0xE5),
                decors = listOf(
                    Decor(DecorType.TORN_SHEET, Color.WHITE, 0.5f, 0.5f, 1f, isPhoto = true),
                    Decor(DecorType.HEART_FEATHER, Color.rgb(0x7E, 0x8F, 0x80), 0.14f, 0.095f, 0.06f),
                    Decor(DecorType.HEART_FEATHER, Color.rgb(0x7E, 0x8F, 0x80), 0.86f, 0.095f, 0.06f),
                    Decor(DecorType.GINGHAM_PATCH, Color.WHITE, 0.82f, 0.955f, 0.11f, rotation = -12f),
                    Decor(DecorType.DRIED_LEAF, Color.rgb(0x9B, 0xA9, 0x87), 0.175f, 0.3f, 0.075f, rotation = 12f),
                ),
                slots = listOf(
                    Slot(0.3f, 0.28f, 0.58f, rotation = -4f, style = FrameStyle.POLAROID),
                    Slot(0.71f, 0.7f, 0.58f, rotation = 3f, style = FrameStyle.POLAROID),
                ),
                bgDrawable = R.drawable.diy_bg_journal,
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
                    Slot(0.5f, 0.29f, 0.5f, style = FrameStyle.ROUNDED),
                    Slot(0.5f, 0.71f, 0.5f, style = FrameStyle.ROUNDED),
                ),
                bgDrawable = R.drawable.diy_bg_garden,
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
                    Slot(0.5f, 0.33f, 0.55f, style = FrameStyle.HEART),
                    Slot(0.5f, 0.625f, 0.55f, style = FrameStyle.HEART),
                ),
                bgDrawable = R.drawable.diy_bg_arcade,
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
                    Decor(DecorType.LINED_CARD, Color.WHITE, 0.5f, 0.5f, 1f, isPhoto = true),
                ),
                slots = listOf(
                    Slot(0.3f, 0.31f, 0.52f, rotation = -5f, style = FrameStyle.POLAROID),
                    Slot(0.7f, 0.68f, 0.52f, rotation = 6f, style = FrameStyle.POLAROID),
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
                    Slot(0.5f, 0.22f, 0.66f, style = FrameStyle.SOFT),
                    Slot(0.5f, 0.5f, 0.66f, style = FrameStyle.SOFT),
                    Slot(0.5f, 0.78f, 0.66f, style = FrameStyle.SOFT),
                ),
                isPro = true,
            ),
            // Tape strip behind two soft frames
            DiyTemplate(
                id = "family",
                nameRes = R.string.diy_template_family,
                backgroundColor = Color.rgb(0x2A, 0x29, 0x33),
                decors = listOf(
                    Decor(DecorType.TAPE, Color.rgb(0xC6, 0xC2, 0xCF), 0.5f, 0.5f, 0.08f, rotation = -9f, isPhoto = true),
                ),
                slots = listOf(
                    Slot(0.5f, 0.27f, 0.64f, style = FrameStyle.SOFT, innerScale = 1.4f),
                    Slot(0.5f, 0.73f, 0.66f, style = FrameStyle.SOFT, innerScale = 1.1f),
                ),
                bgDrawable = R.drawable.diy_bg_family,
                isPro = true,
            ),
            // Two dark frames side by side under a title
            DiyTemplate(
                id = "couple",
                nameRes = R.string.diy_template_couple,
                backgroundColor = Color.rgb(0x1C, 0x1A, 0x20),
                decors = listOf(),
                slots = listOf(
                    Slot(0.27f, 0.5f, 0.46f, style = FrameStyle.DARK, innerScale = 0.85f),
                    Slot(0.73f, 0.5f, 0.46f, style = FrameStyle.DARK, innerScale = 0.85f),
                ),
                texts = listOf(
                    Text("COUPLE", "elegant", Color.WHITE, 0.5f, 0.1f, 1.1f),
                ),
                isPro = true,
            ),
        )
    }

    /**
     * Holds one master bitmap per (template id, width, height), up to 32 MiB as measured by
     * sizeOf. A 1080×2340 ARGB_8888 background takes 1080·2340·4 = 10,108,800 bytes, so three fit
     * and a fourth evicts the least recently used one, which entryRemoved recycles. A rotated or
     * resized view produces a new key rather than reusing an old master.
     */
    private val backgroundBitmapCache = OwnedBitmapLruCache<Triple<String, Int, Int>>(BACKGROUND_CACHE_MAX_BYTES)

    /**
     * Keyed by (DecorType name, color, accent color). Position, rotation and width are applied
     * later on the layer, so every decor with the same type and colors shares one master. The
     * largest drawn sticker, HEART_FEATHER at 700×700, takes 1,960,000 bytes, so this 16 MiB
     * budget holds several masters of each kind.
     */
    private val decorBitmapCache = OwnedBitmapLruCache<Triple<String, Int, Int>>(DECOR_CACHE_MAX_BYTES)

    /**
     * Each value maps to exactly one builder in renderDecorBitmap. That when is an expression with
     * no else branch, so adding a value without adding a branch there fails to compile. The enum
     * name is also part of the sticker cache key.
     */
    enum class DecorType {
        // The storedImage decors in the list use TAPE, and for them it is drawn only when the
        // resource fails to decode.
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

    /**
     * Describes the clock layer that createLayers appends after every other layer. centerX and
     * centerY are canvas fractions, and scale is copied to the ClockLayer as is. fontKey is
     * resolved through DepthClockRenderer.resolveTypeface, and an exception there leaves the
     * typeface null instead of failing. None of the built-in templates passes isCustomText or
     * customText, so they keep false and the empty string.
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



    /**
     * A bgDrawable of 0 together with a null background painter means the template has no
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
        val background: ((Canvas, Float, Float) -> Unit)? = null,
        @DrawableRes val bgDrawable: Int = 0,
        val isPro: Boolean = false,
        val scattered: Boolean = false,
        @StringRes val shortNameRes: Int = 0,
        val variants: List<DiyTemplate> = emptyList(),
    ) {
        /**
         * Computed from the slot list on each read. For heart_collage it is true, because eight of
         * its eleven slots use SLIDE_LEFT or SLIDE_RIGHT. For photo_grid it is false, because
         * every slot keeps DiyEffect.NONE.
         */
        val hasEffects: Boolean
            get() = slots.any { it.entryEffect != DiyEffect.NONE }
    }

    /**
     * Only innerScale (the slot aspect) is passed to the placeholder bitmap. The other values are
     * copied onto the image layer in createLayers.
     */
    class Slot(
        val centerX: Float,
        val centerY: Float,
        /** Sirina slota kao deo sirine platna. */
        val widthFraction: Float,
        val rotation: Float = 0f,
        val style: FrameStyle = FrameStyle.POLAROID,
        /** Proporcija slota. */
        val innerScale: Float = 1f,
        /** Efekat koji se primenjuje na sliku u ovom slotu. */
        val entryEffect: DiyEffect = DiyEffect.NONE,
        /** Oblik maske slota. */
        val shape: MaskShape = MaskShape.NONE,
    )

    /**
     * A fixed caption at fractional canvas coordinates. The string may contain {YEAR} and {MONTH},
     * which createLayers replaces, and its newlines reach the TextLayer unchanged. Unlike slots
     * and decors, scale is copied to the layer without dividing by 0.6.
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


    /**
     * One sticker, either drawn or loaded from a resource. A non-zero storedImage takes priority
     * over type. cornerColor is passed on as the accent color and is read only by CLOTHESPIN and
     * STAR_PATCH, where 0 picks each builder's own default. Both colors form part of the cache
     * key, so two decors that differ only in cornerColor render separate masters, even for types
     * that ignore it.
     */
    class Decor(
        val type: DecorType,
        @ColorInt val color: Int,
        val centerX: Float,
        val centerY: Float,
        /** Sirina crteza kao deo sirine platna. */
        val widthFraction: Float,
        val rotation: Float = 0f,
        /** true = crta se ispod foto-slotova. */
        val isPhoto: Boolean = false,
        @DrawableRes val storedImage: Int = 0,
        @ColorInt val cornerColor: Int = 0,
    )

    /**
     * A linear search of the built list. A null or unknown id returns null, and if two templates
     * shared an id the first in list order would win. The first call triggers the lazy build of
     * all.
     */
    fun findById(id: String?): DiyTemplate? = all.firstOrNull { it.id == id }

    /**
     * Uses a rendered bitmap and falls back to the flat backgroundColor only when
     * buildBackgroundBitmap returns null. That happens for templates with neither bgDrawable nor a
     * painter, or when the drawable fails to decode and there is no painter. The view receives its
     * own copy, and the master stays in the cache.
     */
    fun applyBackground(view: DiyCanvasView, template: DiyTemplate, width: Int, height: Int) {
        val workspaceBitmap = buildBackgroundBitmap(view.context, template, width, height)
        if (workspaceBitmap != null) {
            view.setBackgroundBitmap(workspaceBitmap)
        } else {
            view.setBackgroundColorValue(template.backgroundColor)
        }
    }

    fun buildBackgroundBitmap(context: Context, template: DiyTemplate, width: Int, height: Int): Bitmap? {
        // A zero or negative size is raised to 1 before it enters the cache key, so a view that is
        // not laid out yet still gets a bitmap instead of making Bitmap.createBitmap throw. For
        // example, width 0 and height 2340 become a 1×2340 request keyed (id, 1, 2340).
        val w = if (width < 1) 1 else width
        val h = if (height < 1) 1 else height
        // Checked before the cache is touched, so templates without any background never create a
        // key or allocate a bitmap.
        if (template.bgDrawable == 0 && template.background == null) return null
        val key = Triple(template.id, w, h)
        // A hit returns an immutable copy, and the master stays in the cache for the next caller.
        val cached = copyCachedBitmap(backgroundBitmapCache, key)
        if (cached != null) return cached
        // Rendering runs outside any lock, so two threads that miss on the same key may both
        // render; cacheMasterAndCopy then keeps only one master. A null result caches nothing, so
        // every later call for that template tries again.
        val rendered = renderBackgroundBitmap(context, template, w, h) ?: return null
        // The freshly rendered bitmap becomes the cached master, or is recycled if another master
        // won, and the caller gets a separate copy.
        return cacheMasterAndCopy(backgroundBitmapCache, key, rendered)
    }

    /**
     * Paints a pale wash of the color, a radial glow and two stacked blurred hearts into a new
     * bitmap on every call. Nothing is cached, so the caller owns the result outright. Unlike
     * buildBackgroundBitmap, the size is not clamped, and Bitmap.createBitmap throws
     * IllegalArgumentException when width or height is zero or negative.
     */
    fun buildGlowBackground(color: Int, width: Int, height: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val w = width.toFloat()
        val h = height.toFloat()
        // The base fill is 93% of the way to white. For color (200, 100, 50) it becomes (251, 244,
        // 240) after towardWhite truncates each channel.
        canvas.drawColor(towardWhite(color, 0.93f))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The glow is centred at half the width and 30% of the height, with a radius of
        // 0.85·width, and fades from a 60%-whitened tint to transparent. With CLAMP the area
        // beyond the radius takes the transparent end color, so drawing the full rectangle tints
        // only the disc.
        paint.shader = RadialGradient(
            w * 0.5f, h * 0.3f, w * 0.85f,
            towardWhite(color, 0.6f), Color.TRANSPARENT, Shader.TileMode.CLAMP,
        )
        canvas.drawRect(0f, 0f, w, h, paint)
        // The heart spans 98% of the width and is centred horizontally. On a 1080-wide bitmap it
        // is 1058.4 px with left = (1080 − 1058.4) / 2 = 10.8 px, and its top is 3% down the
        // height. The same size is used for both path dimensions, so the heart's proportions do
        // not depend on the bitmap's aspect ratio.
        val heartSize = w * 0.98f
        val left = (w - heartSize) / 2f
        val top = h * 0.03f
        // One path is built and reused for both passes; drawBlurredHeart positions it by
        // translating the canvas, not by moving the path.
        val path = MaskShapes.buildPath(MaskShape.HEART, heartSize, heartSize)
        // The first pass is a slightly whitened tint with a blur radius of 10% of the width (108
        // px at 1080). The white pass, with a 5.5% blur, is drawn second so it sits on top.
        // Swapping the two calls would cover the white core with the tint.
        drawBlurredHeart(canvas, left, top, path, towardWhite(color, 0.15f), w * 0.1f)
        drawBlurredHeart(canvas, left, top, path, Color.WHITE, w * 0.055f)
        return bitmap
    }

    /**
     * evictAll removes every master, and entryRemoved recycles each one, so the pixel memory is
     * released at once. Bitmaps already returned to callers are copies and stay valid. Each cache
     * is locked on its own instance, the same lock copyCachedBitmap and cacheMasterAndCopy take,
     * so a clear cannot slip between a get and its copy.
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
     * Layers are added in this order: decors with isPhoto, photo slots, texts, the other
     * decors, then the clock. isPhoto depends on those decors coming before the slots.
     */
    fun createLayers(context: Context, template: DiyTemplate): List<DiyLayer> {
        // Every call builds fresh bitmaps, either new, decoded or copied from a cache, so the
        // returned layers never share a Bitmap instance with another call's layers or with a cache
        // master.
        val list = ArrayList<DiyLayer>()
        // The decor list is filtered twice, here and for the non-photo decors below. Within each
        // group the template's own order is kept.
        template.decors.filter { it.isPhoto }.forEach { addDecor(context, list, it) }
        for (slot in template.slots) {
            // Each slot starts as a grey placeholder flagged isPlaceholder and isSlot, whose
            // height follows innerScale. For example, sweet_days' innerScale 0.70 gives a 640×914
            // bitmap, because 640 / 0.70 = 914.28 truncates to 914.
            val layer = DiyLayer.ImageLayer(
                createPlaceholderBitmap(aspect = slot.innerScale),
                isPlaceholder = true,
                isSlot = true,
                frameStyle = slot.style,
            )
            // slotAspect keeps the raw innerScale, while createPlaceholderBitmap clamps its own
            // copy to 0.4..2.5. Every built-in value lies inside that range, so for them the
            // bitmap aspect and slotAspect agree; for example, 1.4569 gives a 640×439 placeholder.
            layer.slotAspect = slot.innerScale
            layer.centerX = slot.centerX
            layer.centerY = slot.centerY
            layer.rotation = slot.rotation
            // Slot width is stored relative to the default image layer width
            layer.scale = slot.widthFraction / 0.6f
            // entryEffect and shape are copied as given, and both default to NONE on the Slot.
            layer.effect = slot.entryEffect
            layer.maskShape = slot.shape
            list.add(layer)
        }
        for (text in template.texts) {
            // Date placeholders are resolved once, when the layer is built. The caption keeps the
            // month and year current at that moment until createLayers runs again.
            val layer = DiyLayer.TextLayer(resolveDatePlaceholders(text.text), text.fontKey, text.color)
            layer.centerX = text.centerX
            layer.centerY = text.centerY
            layer.scale = text.scale
            // If resolveTypeface throws for any reason, runCatching turns the exception into a
            // null typeface, so an unresolvable fontKey such as "elegant" cannot abort layer
            // creation.
            layer.typeface = runCatching {
                DepthClockRenderer.resolveTypeface(context, DepthClockConfig(fontFamily = text.fontKey))
            }.getOrNull()
            list.add(layer)
        }
        // The remaining stickers follow the texts in the list, and the clock comes after them.
        template.decors.filter { !it.isPhoto }.forEach { addDecor(context, list, it) }
        val clock = template.clock
        if (clock != null) {
            // At most one clock exists per template, and it is always the last layer added.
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
     * Multiplies each RGB channel by factor and clamps the result to 0..255. The input alpha is
     * dropped, because Color.rgb always returns an opaque color. For example, (200, 100, 50) with
     * 0.8 gives (160, 80, 40); a factor above 1 brightens until a channel clamps at 255.
     */
    private fun shade(color: Int, factor: Float): Int {
        val r = (Color.red(color) * factor).toInt().coerceIn(0, 255)
        val g = (Color.green(color) * factor).toInt().coerceIn(0, 255)
        val b = (Color.blue(color) * factor).toInt().coerceIn(0, 255)
        return Color.rgb(r, g, b)
    }

    /**
     * Moves each channel linearly toward 255: amount 0 keeps the color and 1 gives white. For
     * example, (100, 0, 200) at 0.5 gives (177, 127, 227) after truncation. As with shade, the
     * result is always opaque, whatever the input alpha.
     */
    private fun towardWhite(color: Int, amount: Float): Int {
        val r = ((255 - Color.red(color)) * amount + Color.red(color)).toInt().coerceIn(0, 255)
        val g = ((255 - Color.green(color)) * amount + Color.green(color)).toInt().coerceIn(0, 255)
        val b = ((255 - Color.blue(color)) * amount + Color.blue(color)).toInt().coerceIn(0, 255)
        return Color.rgb(r, g, b)
    }

    /**
     * An LruCache that owns its values: sizes are counted in bytes, and every bitmap that leaves
     * the cache is recycled. Because of that, a value from get must never be handed out directly;
     * the helpers in this object copy it while holding the cache lock.
     */
    class OwnedBitmapLruCache<K : Any>(maxSize: Int) : LruCache<K, Bitmap>(maxSize) {
        override fun sizeOf(key: K, value: Bitmap): Int {
            // A recycled bitmap counts as 0 bytes, since its pixel memory is already gone.
            if (value.isRecycled) return 0
            // allocationByteCount can exceed byteCount when a bitmap sits in a larger reused
            // buffer; if that call throws, runCatching falls back to byteCount.
            val bytes = runCatching { value.allocationByteCount }.getOrElse { value.byteCount }
            // A minimum of 1 keeps every live entry counted, so the cache always has something to
            // evict when over budget.
            return bytes.coerceAtLeast(1)
        }

        override fun entryRemoved(evicted: Boolean, key: K, oldValue: Bitmap, newValue: Bitmap?) {
            // Called on eviction, on remove, on evictAll and when put replaces a value. The
            // identity check keeps a bitmap alive when the same instance is put again under its
            // key. The isRecycled check avoids recycling a master twice.
            if (oldValue !== newValue && !oldValue.isRecycled) oldValue.recycle()
        }
    }

    /**
     * A horizontal band across the full width from 38% to 62% of the height, which on a 2340 px
     * canvas runs from y 889.2 to 1450.8. renderBackgroundBitmap has already filled the template's
     * backgroundColor underneath.
     */
    private fun drawBeigeBandBackground(canvas: Canvas, w: Float, h: Float) {
        val p = Paint().apply { color = Color.parseColor("#C4BFA9") }
        canvas.drawRect(0f, h * 0.38f, w, h * 0.62f, p)
    }

    /**
     * Three soft radial blobs, at the top right, bottom left and lower right, each fading from one
     * translucent tint to fully transparent at its radius.
     */
    private fun drawBlushWatercolorBackground(canvas: Canvas, w: Float, h: Float) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        drawRadialBlob(p, canvas, w * 0.85f, h * 0.08f, w * 0.55f)
        drawRadialBlob(p, canvas, w * 0.10f, h * 0.95f, w * 0.45f)
        drawRadialBlob(p, canvas, w * 0.95f, h * 0.75f, w * 0.35f)
    }

    /**
     * The caller's Paint is reused by replacing its shader on each call. The end color 0 is fully
     * transparent, so the circle has no visible rim. Radii come from the width: the first blob is
     * 0.55·1080 = 594 px on a 1080-wide canvas.
     */
    private fun drawRadialBlob(p: Paint, canvas: Canvas, cx: Float, cy: Float, radius: Float) {
        p.shader = RadialGradient(cx, cy, radius, Color.parseColor("#66E5A9C8"), 0, Shader.TileMode.CLAMP)
        canvas.drawCircle(cx, cy, radius, p)
    }

    /**
     * Uses the same blob technique as the blush background. The third centre is at 1.02·width,
     * just past the right edge, so only the part of that blob left of the edge is visible.
     */
    private fun drawGoldenHourBackground(canvas: Canvas, w: Float, h: Float) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        drawPeachBlob(p, canvas, w * 0.92f, h * 0.60f, w * 0.45f)
        drawPeachBlob(p, canvas, w * 0.78f, h * 0.92f, w * 0.42f)
        drawPeachBlob(p, canvas, w * 1.02f, h * 0.40f, w * 0.30f)
    }

    private fun drawPeachBlob(p: Paint, canvas: Canvas, cx: Float, cy: Float, radius: Float) {
        p.shader = RadialGradient(cx, cy, radius, Color.parseColor("#59EFC8A8"), 0, Shader.TileMode.CLAMP)
        canvas.drawCircle(cx, cy, radius, p)
    }

    /**
     * One radial light centred just above the top-right corner, at 94% of the width and −2% of the
     * height, with a radius of 62% of the height. The full-canvas rectangle lets the gradient fade
     * to transparent everywhere else.
     */
    private fun drawMoodyDreamsBackground(canvas: Canvas, w: Float, h: Float) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.shader = RadialGradient(
            w * 0.94f, -h * 0.02f, h * 0.62f,
            Color.parseColor("#52D9C9A0"), 0, Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, 0f, w, h, p)
    }

    /**
     * Vertical stripes 4.5% of the width wide, starting one stripe in and stepping two widths, so
     * stripes and gaps alternate at equal width. On a 1080 px canvas a stripe is 48.6 px, stripes
     * start at x = 48.6, 145.8, 243 and so on, and 11 are drawn before x reaches the width.
     */
    private fun drawStripedLoveBackground(canvas: Canvas, w: Float, h: Float) {
        val p = Paint().apply { color = Color.parseColor("#DDBFA4") }
        val stripe = w * 0.045f
        var x = stripe
        while (x < w) {
            canvas.drawRect(x, 0f, x + stripe, h, p)
            x += stripe * 2f
        }
    }

    /**
     * A vertical gradient over the bottom 45% of the canvas, from transparent at 55% of the height
     * to a translucent tint at the bottom edge.
     */
    private fun drawStampMemoriesBackground(canvas: Canvas, w: Float, h: Float) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.shader = android.graphics.LinearGradient(
            0f, h * 0.55f, 0f, h,
            0, Color.parseColor("#55A7B0B4"), Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, h * 0.55f, w, h, p)
    }

    /**
     * Pairs of thin vertical lines: a pair starts at 8% of the width, its partner sits 2% further
     * right, and pairs repeat every 14%. At 1080 px the pairs start at x = 86.4, 237.6 and so on
     * up to 993.6, seven pairs in all. drawLine uses strokeWidth whatever the paint's style.
     */
    private fun drawOwnPaceBackground(canvas: Canvas, w: Float, h: Float) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#5B4632")
            strokeWidth = w * 0.008f
        }
        var x = w * 0.08f
        val gap = w * 0.02f
        while (x < w) {
            canvas.drawLine(x, 0f, x, h, p)
            canvas.drawLine(x + gap, 0f, x + gap, h, p)
            x += w * 0.14f
        }
    }

    /**
     * A translucent glow centred on the canvas with a radius of 60% of the height, fading to
     * transparent.
     */
    private fun drawFairyLightsBackground(canvas: Canvas, w: Float, h: Float) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.shader = RadialGradient(
            w * 0.5f, h * 0.5f, h * 0.6f,
            Color.parseColor("#40FFFFFF"), 0, Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, 0f, w, h, p)
    }

    /**
     * The gradient is centred at 72% of the height with a radius of 40% of it, so it reaches up to
     * 32%. The rectangle starts only at 45%, so the glow above that line is cut off along a
     * straight horizontal edge.
     */
    private fun drawJourneyBackground(canvas: Canvas, w: Float, h: Float) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.shader = RadialGradient(
            w * 0.5f, h * 0.72f, h * 0.4f,
            Color.parseColor("#7AFFFFFF"), 0, Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, h * 0.45f, w, h, p)
    }

    /**
     * A vertical two-color gradient over the whole canvas, then one thin rule at 19.5% of the
     * height from 9% to 91% of the width. The rule's thickness scales with the height, about 4.2
     * px at 2340.
     */
    private fun drawCoverMagazineBackground(canvas: Canvas, w: Float, h: Float) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.shader = android.graphics.LinearGradient(
            0f, 0f, 0f, h,
            Color.parseColor("#C2B9A8"), Color.parseColor("#847A69"), Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, 0f, w, h, p)
        val line = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#66FFFFFF")
            strokeWidth = h * 0.0018f
        }
        val y = h * 0.195f
        canvas.drawLine(w * 0.09f, y, w * 0.91f, y, line)
    }

    /**
     * A square grid whose step is 10% of the width in both directions. On 1080×2340 the horizontal
     * lines run at y = 0, 108, …, 2268, which is 22 lines. The last vertical line at x = w is
     * drawn only if the repeated float additions land on or below w.
     */
    private fun drawTodaysMomentsBackground(canvas: Canvas, w: Float, h: Float) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#DDD3BC")
            strokeWidth = h * 0.0012f
        }
        val step = w * 0.1f
        var x = 0f
        while (x <= w) { canvas.drawLine(x, 0f, x, h, p); x += step }
        var y = 0f
        while (y <= h) { canvas.drawLine(0f, y, w, y, p); y += step }
    }

    /**
     * Repaints the whole canvas first, covering the fill renderBackgroundBitmap made. It then
     * draws a dark binder page, two columns of punched holes, a pale tab near the top left and a
     * dotted column near the right edge.
     */
    private fun drawBestFriendBackground(canvas: Canvas, w: Float, h: Float) {
        canvas.drawColor(Color.parseColor("#C6B196"))

        val pageLeft = w * 0.13f
        val pageRight = w * 0.53f
        val pageTop = h * 0.09f
        val pageBottom = h * 0.91f

        val page = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#2B2B2B") }
        canvas.drawRect(pageLeft, pageTop, pageRight, pageBottom, page)

        val hole = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#E8E2D6") }
        val width = pageRight - pageLeft
        // Holes are 9% of the page width wide and 2.2% of the page height tall, inset 3% from each
        // side, and repeat every 2.4 hole heights. On 1080×2340 the page is 432 × 1918.8 px, each
        // hole is 38.88 × 42.2 px, and 19 rows fit between y ≈ 252.8 and the limit ≈ 2087.2.
        val holeW = width * 0.09f
        val holeH = (pageBottom - pageTop) * 0.022f
        val inset = width * 0.03f
        var y = pageTop + holeH
        while (y < pageBottom - holeH) {
            canvas.drawRoundRect(pageLeft + inset, y, pageLeft + inset + holeW, y + holeH, holeH * 0.4f, holeH * 0.4f, hole)
            canvas.drawRoundRect(pageRight - inset - holeW, y, pageRight - inset, y + holeH, holeH * 0.4f, holeH * 0.4f, hole)
            y += holeH * 2.4f
        }

        val tab = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#F3EEE4") }
        canvas.drawRoundRect(w * 0.09f, h * 0.05f, w * 0.39f, h * 0.10f, h * 0.025f, h * 0.025f, tab)

        val dots = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#8A7A63") }
        val dotX = w * 0.95f
        var dy = h * 0.10f
        // The dots sit at 95% of the width from 10% to 90% of the height. The step is 2.2% of the
        // height and the radius 0.6% of the width, so the dots spread further apart on taller
        // canvases.
        while (dy < h * 0.90f) { canvas.drawCircle(dotX, dy, w * 0.006f, dots); dy += h * 0.022f }
    }

    /**
     * Repaints the canvas, adds two large soft ovals, one spilling off the right edge and one off
     * the left, then scatters two loose clusters of small dots.
     */
    private fun drawHappyBirthdayBackground(canvas: Canvas, w: Float, h: Float) {
        canvas.drawColor(Color.parseColor("#E6D9C8"))

        val ovals = Paint(Paint.ANTI_ALIAS_FLAG)
        ovals.color = Color.parseColor("#D8C7B0"); canvas.drawOval(w * 0.55f, h * 0.02f, w * 1.05f, h * 0.22f, ovals)
        ovals.color = Color.parseColor("#EFE6D6"); canvas.drawOval(-w * 0.15f, h * 0.30f, w * 0.35f, h * 0.55f, ovals)

        val dots = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#C9B79C") }
        // Each cluster has six dots. Angles step by 1.1 radians, and the distance multiplier
        // cycles 1, 2, 3 through i % 3. For i = 4 the angle is 4.4 rad and the multiplier 2, so
        // the dot sits about −0.0184·w horizontally and −0.038·h vertically from the cluster
        // centre.
        for ((cx, cy) in listOf(0.82f to 0.30f, 0.20f to 0.62f)) {
            for (i in 0..5) {
                val a = (i * 1.1f).toDouble()
                val rx = w * 0.03f * kotlin.math.cos(a).toFloat() * (1f + i % 3)
                val ry = h * 0.02f * kotlin.math.sin(a).toFloat() * (1f + i % 3)
                canvas.drawCircle(w * cx + rx, h * cy + ry, w * 0.006f, dots)
            }
        }
    }

    private fun drawRetroVinylBackground(canvas: Canvas, w: Float, h: Float) {
        val bg = Paint(Paint.ANTI_ALIAS_FLAG)
        bg.shader = android.graphics.LinearGradient(
            0f, 0f, 0f, h,
            Color.parseColor("#A39C94"), Color.parseColor("#8A837C"), Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, 0f, w, h, bg)

        // The record is centred 10% of the width from the left at 47% of the height, with a radius
        // of 80% of the width. Most of it therefore lies off the left edge, and only its right
        // part shows.
        val dcx = w * 0.10f; val dcy = h * 0.47f; val r = w * 0.80f
        val dial = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#7E2F3D") }
        canvas.drawCircle(dcx, dcy, r, dial)
        val rings = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE; color = Color.parseColor("#6E2532"); strokeWidth = h * 0.0012f
        }
        // Groove rings run from 34% to just under 98% of the radius, every 3.2%, which gives 20
        // rings.
        var rr = r * 0.34f
        while (rr < r * 0.98f) { canvas.drawCircle(dcx, dcy, rr, rings); rr += r * 0.032f }
        // The label disc covers 24% of the radius, inside the first groove at 34%; a small dark
        // spindle dot is drawn over its centre with the same paint after recoloring.
        val inner = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#D9CDB8") }
        canvas.drawCircle(dcx, dcy, r * 0.24f, inner)
        inner.color = Color.parseColor("#4A1A22")
        canvas.drawCircle(dcx, dcy, r * 0.025f, inner)

        val orangeLine = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#6E6A64"); strokeWidth = w * 0.04f
            strokeCap = Paint.Cap.ROUND
        }
        val whiteLine = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#C8C5C0"); strokeWidth = w * 0.032f
            strokeCap = Paint.Cap.ROUND
        }
        // Each arm segment is drawn twice: a wider dark stroke first, then a narrower light stroke
        // on top, so the light line appears outlined. The dark pass for the long segment starts
        // and ends slightly off the light one's end points.
        val topX = w * 0.96f; val topY = h * 0.11f
        val midX = w * 0.655f; val midY = h * 0.515f
        val botX = w * 0.595f; val botY = h * 0.545f
        canvas.drawLine(w * 0.965f, h * 0.115f, w * 0.66f, h * 0.52f, orangeLine)
        canvas.drawLine(topX, topY, midX, midY, whiteLine)
        canvas.drawLine(midX, midY, botX, botY, orangeLine)
        canvas.drawLine(0.650f * w, 0.510f * h, 0.59f * w, 0.54f * h, whiteLine)

        // Three concentric circles drawn from largest to smallest at the arm's top end, so each
        // smaller ring stays visible on top of the larger one.
        val knob = Paint(Paint.ANTI_ALIAS_FLAG)
        knob.color = Color.parseColor("#57534E"); canvas.drawCircle(topX, topY, w * 0.075f, knob)
        knob.color = Color.parseColor("#C8C5C0"); canvas.drawCircle(topX, topY, w * 0.052f, knob)
        knob.color = Color.parseColor("#8A867F"); canvas.drawCircle(topX, topY, w * 0.020f, knob)
    }

    /**
     * Scatters 240 faint specks. Positions are deterministic, so the same pattern is drawn on
     * every render and at every size, scaled to the canvas.
     */
    private fun drawHibiscusPaperBackground(canvas: Canvas, w: Float, h: Float) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        for (i in 0..239) {
            // Pseudo-random positions from the fractional part of a sine hash
            val x = kotlin.math.sin(i * 12.9898) * 43758.5453
            // x and y use different multipliers so the coordinates are not correlated. The
            // fractional part of each scaled sine lies in [0, 1) and is multiplied by the canvas
            // size.
            val y = kotlin.math.sin(i * 78.233) * 12543.123
            val cx = ((x - kotlin.math.floor(x)).toFloat()) * w
            val cy = ((y - kotlin.math.floor(y)).toFloat()) * h
            // The size cycles through five steps with i % 5: 0.004, 0.0065, 0.009, 0.0115 and
            // 0.014 of the width.
            val size = 0.004f + (i % 5) / 4f * 0.010f
            p.color = if (i % 2 == 0) Color.WHITE else Color.parseColor("#B9AFAE")
            // Alpha cycles 14, 20, 26 through i % 3. It must be set after color, because assigning
            // a color also replaces the paint's alpha.
            p.alpha = (14 + (i % 3) * 6)
            canvas.drawCircle(cx, cy, size * w, p)
        }
    }

    private fun drawSunflowerScrapBackground(canvas: Canvas, w: Float, h: Float) {
        val line = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE; color = Color.parseColor("#4A392E")
            strokeWidth = h * 0.0022f; strokeCap = Paint.Cap.ROUND
        }
        var px = 0f; var py = 0f
        // Walks 27 points leftward from 33% of the width in steps of 0.85%. Only the segments
        // ending at an even i > 0 are drawn, which gives a dashed wavy line. y = (0.155 + 0.0105·i
        // + 0.018·sin(0.75·i))·h, so at i = 2 it is about 0.194·h.
        for (i in 0..26) {
            val x = w * (0.33f - i * 0.0085f)
            val y = scaledOffset(kotlin.math.sin(i * 0.75).toFloat(), 0.018f, i * 0.0105f + 0.155f, h)
            if (i > 0 && i % 2 == 0) canvas.drawLine(px, py, x, y, line)
            px = x; py = y
        }

        // Five plus-shaped sparkles, three white and two in a gold tint, placed by fractions of
        // the canvas.
        drawSparkle(canvas, h, w * 0.13f, h * 0.155f, w * 0.030f, Color.WHITE)
        drawSparkle(canvas, h, w * 0.19f, h * 0.185f, w * 0.016f, Color.WHITE)
        drawSparkle(canvas, h, w * 0.09f, h * 0.395f, w * 0.018f, Color.parseColor("#D9A404"))
        drawSparkle(canvas, h, w * 0.06f, h * 0.575f, w * 0.014f, Color.WHITE)
        drawSparkle(canvas, h, w * 0.94f, h * 0.320f, w * 0.016f, Color.parseColor("#D9A404"))

        val dot = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#4A392E") }
        // A 4-column by 3-row dot grid spaced 2.2% of the width and 1.3% of the height, starting
        // at (22%, 2.6%). The second grid starts at (80%, 79.5%).
        for (row in 0..2) for (col in 0..3) {
            canvas.drawCircle(
                scaledOffset(col.toFloat(), 0.022f, 0.22f, w),
                scaledOffset(row.toFloat(), 0.013f, 0.026f, h), w * 0.0042f, dot
            )
        }
        // Setting alpha on the shared paint affects only the draws after it, so the first grid
        // stays opaque.
        dot.alpha = 190
        for (row in 0..2) for (col in 0..3) {
            canvas.drawCircle(
                scaledOffset(col.toFloat(), 0.022f, 0.8f, w),
                scaledOffset(row.toFloat(), 0.013f, 0.795f, h), w * 0.0042f, dot
            )
        }

        val tick = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE; alpha = 170; strokeWidth = h * 0.0014f
        }
        // Five vertical ticks at x = 0.60, 0.68, 0.76, 0.84 and 0.92 of the width between 86% and
        // 97% of the height. The four horizontal lines below span the same x range, at 86% to
        // 97.1% of the height, forming a small open grid.
        for (i in 0..4) {
            val x = scaledOffset(i.toFloat(), 0.08f, 0.6f, w)
            canvas.drawLine(x, h * 0.860f, x, h * 0.970f, tick)
        }
        for (i in 0..3) {
            val y = scaledOffset(i.toFloat(), 0.037f, 0.86f, h)
            canvas.drawLine(w * 0.60f, y, w * 0.92f, y, tick)
        }
    }

    /**
     * A plus sign made of one horizontal and one vertical stroke, each extending r from the
     * centre. The stroke width follows the canvas height h, not r, so large and small sparkles
     * share one line weight.
     */
    private fun drawSparkle(canvas: Canvas, h: Float, cx: Float, cy: Float, r: Float, c: Int) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = c
            strokeWidth = h * 0.0020f; strokeCap = Paint.Cap.ROUND
        }
        canvas.drawLine(cx - r, cy, cx + r, cy, p)
        canvas.drawLine(cx, cy - r, cx, cy + r, p)
    }

    private fun drawVintageLoveBackground(canvas: Canvas, w: Float, h: Float) {
        val frame = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE; color = Color.parseColor("#D8C6A0")
            alpha = 150; strokeWidth = h * 0.0016f
        }
        // Two nested rectangles, about 1% of the canvas apart, form a double border across the
        // upper part of the canvas.
        canvas.drawRect(w * 0.13f, h * 0.115f, w * 0.87f, h * 0.335f, frame)
        canvas.drawRect(w * 0.145f, h * 0.125f, w * 0.855f, h * 0.325f, frame)

        val tab = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#5C171B") }
        canvas.drawRoundRect(w * 0.10f, h * 0.415f, w * 0.42f, h * 0.575f, w * 0.015f, w * 0.015f, tab)

        val shapeRing = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE; color = Color.parseColor("#B98A3C"); strokeWidth = w * 0.026f
        }
        val shapeFill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE; color = Color.parseColor("#E2C070"); strokeWidth = w * 0.006f
        }
        // Each card: center x, center y, width fraction, aspect ratio
        val cards = listOf(
            floatArrayOf(0.53f, 0.475f, 0.240f, 0.80f),
            floatArrayOf(0.80f, 0.465f, 0.150f, 1.00f),
            floatArrayOf(0.30f, 0.720f, 0.380f, 0.82f),
            floatArrayOf(0.72f, 0.645f, 0.300f, 1.35f),
            floatArrayOf(0.70f, 0.865f, 0.340f, 1.00f)
        )
        // The card list repeats the centres, widths and innerScale values of the vintage_love
        // slots, so the two rings land around the photos. Changing one of those slots without
        // updating this list leaves its rings out of place.
        for ((cx, cy, sw, ratio) in cards) {
            val wS = w * sw / 2f
            // The height is width / ratio, as for the placeholder. For the first card on 1080×2340
            // the half width is 129.6 and the half height 162, with an inset of 15.12 px, so the
            // inner ring spans x 427.68..717.12 and y 934.38..1288.62.
            val hS = w * sw / ratio / 2f
            val inset = w * 0.014f
            canvas.drawRect(cx * w - wS - inset, cy * h - hS - inset, cx * w + wS + inset, cy * h + hS + inset, shapeRing)
            canvas.drawRect(cx * w - wS - inset * 2.1f, cy * h - hS - inset * 2.1f,
                cx * w + wS + inset * 2.1f, cy * h + hS + inset * 2.1f, shapeFill)
        }
    }

    // Offset of step number v from base, as a fraction of the total length.
    private fun scaledOffset(v: Float, step: Float, base: Float, total: Float): Float = (base + v * step) * total

    private fun drawSweetDaysBackground(c: Canvas, w: Float, h: Float) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        // Draws 260 specks, alternating white and a tint, with alpha cycling 12, 18, 24. noise(i)
        // and noise(i, 41.0) give deterministic x and y fractions, so the pattern repeats exactly
        // on every render.
        repeat(260) { i ->
            p.color = if (i % 2 == 0) Color.WHITE else Color.parseColor("#8FAECB")
            p.alpha = 12 + (i % 3) * 6
            val x = noise(i) * w
            val y = noise(i, 41.0) * h
            // The radius cycles through five steps from 0.004 to 0.015 of the width through i % 5.
            val size = (0.004f + (i % 5) / 4f * 0.011f) * w
            c.drawCircle(x, y, size, p)
        }
        val red = Color.parseColor("#D9483F")
        val blue = Color.parseColor("#6E9FD1")
        val yellow = Color.parseColor("#EFC44E")
        // Draws a round-capped stroke centred on (x, y) that extends size along angle in both
        // directions, so its full length is 2·size. For size 0.022·1080 = 23.76 px at −35°, dx ≈
        // 19.46 and dy ≈ −13.63.
        fun fleck(x: Float, y: Float, size: Float, angle: Float, color: Int) {
            val fp = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = color
                style = Paint.Style.STROKE
                strokeWidth = w * 0.009f
                strokeCap = Paint.Cap.ROUND
            }
            val r = Math.toRadians(angle.toDouble())
            val dx = (cos(r) * size).toFloat()
            val dy = (sin(r) * size).toFloat()
            c.drawLine(x - dx, y - dy, x + dx, y + dy, fp)
        }
        // Twelve flecks at fixed canvas fractions, each with its own angle and one of the three
        // colors.
        fleck(w * 0.135f, h * 0.505f, w * 0.022f, -35f, red)
        fleck(w * 0.195f, h * 0.518f, w * 0.018f, 20f, blue)
        fleck(w * 0.055f, h * 0.660f, w * 0.020f, 60f, yellow)
        fleck(w * 0.035f, h * 0.685f, w * 0.016f, -10f, blue)
        fleck(w * 0.300f, h * 0.828f, w * 0.020f, 75f, yellow)
        fleck(w * 0.335f, h * 0.845f, w * 0.016f, -25f, blue)
        fleck(w * 0.288f, h * 0.955f, w * 0.019f, 45f, yellow)
        fleck(w * 0.600f, h * 0.838f, w * 0.018f, -60f, blue)
        fleck(w * 0.640f, h * 0.812f, w * 0.016f, 30f, red)
        fleck(w * 0.565f, h * 0.968f, w * 0.018f, 70f, yellow)
        fleck(w * 0.825f, h * 0.600f, w * 0.017f, -20f, yellow)
        fleck(w * 0.952f, h * 0.640f, w * 0.016f, 55f, blue)
        val strap = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = red
            style = Paint.Style.STROKE
            strokeWidth = w * 0.012f
            strokeCap = Paint.Cap.ROUND
        }
        // A quadratic strap curve from 35% to 62% of the width near the bottom, with its control
        // point at 49% of the width and 96.8% of the height.
        val path = Path().apply {
            moveTo(w * 0.35f, h * 0.955f)
            quadTo(w * 0.49f, h * 0.968f, w * 0.62f, h * 0.948f)
        }
        c.drawPath(path, strap)
    }

    // Draws the path blurred, shifted by (x, y).
    private fun drawBlurredHeart(canvas: Canvas, x: Float, y: Float, path: Path, color: Int, blur: Float) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            maskFilter = BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL)
        }
        // save and restore scope the translation, so the caller's canvas matrix is unchanged after
        // the call.
        canvas.save()
        canvas.translate(x, y)
        canvas.drawPath(path, paint)
        canvas.restore()
    }

    /**
     * Builds a ten-point tape outline: the long top and bottom edges are almost straight, while
     * each short end zigzags in and out. All offsets are fractions of the size. At 440×130, inset
     * is 10.12 and notch 3.9, so the right end touches x = 429.88, 419.76 and 436.1. The plain,
     * gingham and polka tapes all reuse this shape.
     */
    private fun buildTapePath(width: Float, height: Float): Path {
        val inset = width * 0.023f
        val notch = height * 0.03f
        return Path().apply {
            moveTo(inset, 0f)
            lineTo(width - inset, notch)
            lineTo(width - inset * 2f, height * 0.25f)
            lineTo(width - notch, height * 0.5f)
            lineTo(width - inset * 2f, height * 0.75f)
            lineTo(width - inset, height - notch)
            lineTo(inset, height)
            lineTo(inset * 2f, height * 0.72f)
            lineTo(height * 0.015f, height * 0.5f)
            lineTo(inset * 2f, height * 0.28f)
            close()
        }
    }

    // Keeps the given bitmap as the cached master (or recycles it if a master
    // already exists) and returns a copy of the master.
    private fun <K : Any> cacheMasterAndCopy(
        cache: OwnedBitmapLruCache<K>,
        key: K,
        bitmap: Bitmap
    ): Bitmap = synchronized(cache) {
        // If another thread cached a master for this key while this one was rendering, the new
        // bitmap is recycled and a copy of the existing master is returned, so only one master per
        // key survives.
        val existingMaster = cache.get(key)?.takeIf { !it.isRecycled }
        if (existingMaster != null) {
            if (!bitmap.isRecycled) bitmap.recycle()
            // Bitmap.getConfig can return null for formats without a public Config, and then
            // ARGB_8888 is used for the copy.
            return@synchronized existingMaster.copy(existingMaster.config ?: Bitmap.Config.ARGB_8888, false)
        }

        // Drops a stale entry whose master was already recycled. entryRemoved skips recycled
        // bitmaps, so this only releases the reference.
        cache.remove(key)
        // The copy must be taken before put. A bitmap larger than the whole budget is evicted and
        // recycled by put itself, and copying it afterwards would throw on the recycled bitmap.
        val copy = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
        // From here on the cache owns bitmap; the caller must keep using only the returned copy.
        cache.put(key, bitmap)
        copy
    }

    private fun <K : Any> copyCachedBitmap(
        cache: OwnedBitmapLruCache<K>,
        key: K
    ): Bitmap? = synchronized(cache) {
        // A recycled master found in the cache is removed and treated as a miss, so the caller
        // renders again instead of copying dead pixels.
        cache.get(key)?.let { bitmap ->
            if (bitmap.isRecycled) {
                cache.remove(key)
                null
            } else {
                // The false flag makes the copy immutable, so callers cannot draw into it and must
                // copy again if they need a mutable bitmap.
                bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
            }
        }
    }

    /**
     * Draws a 260×200 curved arrow. A quadratic curve runs from (26, 50) through the control point
     * (143, 10) to the tip at (213.2, 124), and two straight barbs go from the tip to (171.6, 100)
     * and (234, 84). The stroke is 7.8 px with round caps and joins.
     */
    private fun createArrowBitmap(markColor: Int): Bitmap {
        val w = 260; val h = 200
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = markColor
            style = Paint.Style.STROKE
            strokeWidth = w * 0.030f
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
        val head = 0.82f
        val tipY = 0.62f
        val path = Path().apply {
            moveTo(w * 0.10f, h * 0.25f)
            quadTo(w * 0.55f, h * 0.05f, w * head, h * tipY)
        }
        c.drawPath(path, p)
        c.drawLine(w * head, h * tipY, w * 0.66f, h * 0.50f, p)
        c.drawLine(w * head, h * tipY, w * 0.90f, h * 0.42f, p)
        return bitmap
    }

    private fun createBarsBitmap(markColor: Int): Bitmap {
        val w = 520; val h = 620
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        // Alpha is set after color, so the bars are drawn translucent whatever alpha markColor
        // carried.
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = markColor; alpha = 150 }
        val pitch = w * 0.020f
        // Nine bars with a gap of 2% of the width before, between and after them. The gap is 10.4
        // px, so barWidth = (520 − 104) / 9 ≈ 46.22 px, and the last bar ends exactly at 520 −
        // 10.4.
        val barWidth = (w - pitch * 10f) / 9f
        val heights = floatArrayOf(0.55f, 0.78f, 0.62f, 0.90f, 1.00f, 0.85f, 0.70f, 0.60f, 0.50f)
        var x = pitch
        heights.forEach { height ->
            val barHeight = h * height
            // Each bar is centred vertically; the fifth, at height 1.00, runs from 0 to 620.
            val y = (h - barHeight) / 2f
            c.drawRect(x, y, x + barWidth, y + barHeight, p)
            x += barWidth + pitch
        }
        return bitmap
    }

    /**
     * Builds a 420×470 bow that is either gingham or satin-shaded. The pieces go back to front:
     * tails, then loops, then the knot. drawRibbonPath finishes each piece's shadow, fill and
     * outline before the next, so later pieces cover earlier outlines.
     */
    private fun createBowBitmap(markColor: Int, gingham: Boolean): Bitmap {
        val w = 420; val h = 470
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)

        val outline = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Gingham bows take a darker outline, at 70% of the color, than satin ones at 80%.
            color = shade(markColor, if (gingham) 0.70f else 0.80f)
            style = Paint.Style.STROKE
            strokeWidth = w * 0.011f
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }
        val dropShadow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#33000000")
            maskFilter = BlurMaskFilter(w * 0.03f, BlurMaskFilter.Blur.NORMAL)
        }
        val fillShader = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // A five-stop diagonal gradient to (260.4, 242) that alternates dark and light bands.
            // MIRROR repeats it back and forth past the end point, so the sheen continues across
            // the whole bow.
            shader = LinearGradient(
                0f, 0f,
                w * 0.62f, 242f,
                intArrayOf(shade(markColor, 0.86f), towardWhite(markColor, 0.34f), markColor, towardWhite(markColor, 0.22f), shade(markColor, 0.80f)),
                floatArrayOf(0f, 0.26f, 0.52f, 0.74f, 1f),
                Shader.TileMode.MIRROR
            )
        }
        val halfW = w / 2f
        // Shapes use 440 as their height reference rather than the bitmap's 470. The lowest tail
        // point is therefore at 0.965·440 ≈ 424.6 px, about 45 px above the bottom edge.
        val ribbonY = 440f
        val shiftY = w * 0.024f
        fun drawRibbonPath(path: Path) {
            c.save(); c.translate(w * 0.016f, shiftY); c.drawPath(path, dropShadow); c.restore()
            // In gingham mode the piece is clipped to its path, and the checks are painted over
            // the area from the top to ribbonY, so only the inside of the piece shows them.
            if (gingham) {
                c.save(); c.clipPath(path); drawGingham(c, 0f, 0f, w.toFloat(), ribbonY, markColor, 11); c.restore()
            } else {
                c.drawPath(path, fillShader)
            }
            c.drawPath(path, outline)
        }

        // Two tails hanging below the knot.
        drawRibbonPath(createBowTail(w.toFloat(), ribbonY, false))
        drawRibbonPath(createBowTail(w.toFloat(), ribbonY, true))

        // Two loops (left + right), behind the knot.
        drawRibbonPath(createBowLoop(w.toFloat(), ribbonY, false))
        drawRibbonPath(createBowLoop(w.toFloat(), ribbonY, true))

        // Knot, tilted slightly.
        c.save()
        // The knot is rotated −6° about (210, 154), close to the centre of its rounded rectangle,
        // which spans x 172.2..247.8 and y 123.2..189.2.
        c.rotate(-6f, halfW, 154f)
        val knot = Path().apply {
            val cornerRadius = w * 0.05f
            addRoundRect(w * 0.41f, 123.2f, w * 0.59f, 189.2f, cornerRadius, cornerRadius, Path.Direction.CW)
        }
        drawRibbonPath(knot)
        c.restore()

        return bitmap
    }

    /**
     * mirror takes an x coordinate in pixels and reflects it about the vertical centre line. With
     * w = 420, x = 126 becomes 294 when flip is true, so the right loop is the exact mirror of the
     * left.
     */
    private fun createBowLoop(w: Float, h: Float, flip: Boolean): Path {
        // Curls around the top-left of the knot (top-right when flipped) like a ribbon hoop.
        val mirror = { fraction: Float -> if (flip) w - fraction else fraction }
        return Path().apply {
            moveTo(mirror(w * 0.47f), h * 0.36f)
            cubicTo(mirror(w * 0.30f), h * 0.05f, mirror(w * 0.04f), h * 0.10f, mirror(w * 0.045f), h * 0.26f)
            cubicTo(mirror(w * 0.05f), h * 0.41f, mirror(w * 0.24f), h * 0.47f, mirror(w * 0.47f), h * 0.36f)
            close()
        }
    }

    /**
     * Each tail runs from under the knot along a cubic down the outer edge. Three straight lines
     * cut a V-shaped notch at the end, and a second cubic climbs the inner edge back to just below
     * the knot.
     */
    private fun createBowTail(w: Float, h: Float, flip: Boolean): Path {
        val mirror = { fraction: Float -> if (flip) w - fraction else fraction }
        return Path().apply {
            moveTo(mirror(w * 0.46f), h * 0.38f)
            cubicTo(mirror(w * 0.36f), h * 0.58f, mirror(w * 0.26f), h * 0.76f, mirror(w * 0.13f), h * 0.93f)
            lineTo(mirror(w * 0.235f), h * 0.965f)
            lineTo(mirror(w * 0.30f), h * 0.875f)
            lineTo(mirror(w * 0.375f), h * 0.925f)
            cubicTo(mirror(w * 0.44f), h * 0.70f, mirror(w * 0.50f), h * 0.53f, mirror(w * 0.53f), h * 0.40f)
            close()
        }
    }

    private fun createCherriesBitmap(markColor: Int): Bitmap {
        val w = 340; val h = 430
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)

        // In pixels, the stems start at (176.8, 51.6). The left cherry's centre is (98.6, 316.05)
        // with radius 76.5, and the right one's is (244.8, 281.65) with radius 69.7.
        val stemX = w * 0.52f; val stemTop = h * 0.12f
        val leftX = w * 0.29f; val leftY = h * 0.735f; val leftR = w * 0.225f
        val rightX = w * 0.72f; val rightY = h * 0.655f; val rightR = w * 0.205f

        val leftStem = Path().apply {
            moveTo(stemX, stemTop)
            // Each stem ends 88% of the radius above its cherry's centre, inside the body, so the
            // end is hidden once the bodies are drawn last.
            quadTo(w * 0.37f, h * 0.35f, leftX, leftY - leftR * 0.88f)
        }
        val rightStem = Path().apply {
            moveTo(stemX, stemTop)
            quadTo(w * 0.73f, h * 0.31f, rightX, rightY - rightR * 0.88f)
        }

        // 1) Drop shadow grounds the whole piece.
        val drop = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#3D000000"); maskFilter = BlurMaskFilter(w * 0.035f, BlurMaskFilter.Blur.NORMAL)
        }
        c.save()
        c.translate(w * 0.018f, w * 0.026f)
        c.drawCircle(leftX, leftY, leftR + w * 0.032f, drop)
        c.drawCircle(rightX, rightY, rightR + w * 0.032f, drop)
        c.restore()

        // 2) Crisp white cut-out outline: stems and cherries silhouette.
        val cut = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = w * 0.080f; strokeCap = Paint.Cap.ROUND
        }
        c.drawPath(leftStem, cut); c.drawPath(rightStem, cut)
        val cutDot = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        c.drawCircle(leftX, leftY, leftR + w * 0.032f, cutDot)
        c.drawCircle(rightX, rightY, rightR + w * 0.032f, cutDot)

        // 3) Stems: dark base with a lighter, slightly offset highlight.
        val stemDep = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#3D5F26"); style = Paint.Style.STROKE; strokeWidth = w * 0.038f; strokeCap = Paint.Cap.ROUND
        }
        c.drawPath(leftStem, stemDep); c.drawPath(rightStem, stemDep)
        val stemHi = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#6B9B3F"); style = Paint.Style.STROKE; strokeWidth = w * 0.020f; strokeCap = Paint.Cap.ROUND
        }
        c.save()
        c.translate(-w * 0.006f, -h * 0.004f)
        c.drawPath(leftStem, stemHi); c.drawPath(rightStem, stemHi)
        c.restore()

        // 4) Leaf at top: rotate up-right + gradient + darker vein
        c.save()
        // The leaf oval is rotated −30° around the stem top, and its gradient and veins rotate
        // with it because they are drawn under the same transform.
        c.rotate(-30f, stemX, stemTop)
        val lr = RectF(stemX - w * 0.02f, stemTop - h * 0.058f, stemX + w * 0.33f, stemTop + h * 0.036f)
        val leafF = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(
                stemX, lr.top, stemX, lr.bottom,
                Color.parseColor("#7BB04A"), Color.parseColor("#41682A"), Shader.TileMode.CLAMP
            )
        }
        c.drawOval(lr, leafF)
        val vein = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#35571F"); style = Paint.Style.STROKE; strokeWidth = w * 0.007f; strokeCap = Paint.Cap.ROUND
        }
        val vy = (lr.top + lr.bottom) / 2f
        c.drawLine(stemX, vy, lr.right - w * 0.02f, vy, vein)
        for (i in 1..3) {
            val f = w * 0.07f * i
            c.drawLine(stemX + f, vy, stemX + f + w * 0.035f, vy - h * 0.016f, vein)
            c.drawLine(stemX + f, vy, stemX + f + w * 0.035f, vy + h * 0.016f, vein)
        }
        c.restore()

        // 5) Cherry bodies.
        drawCherry(c, markColor, leftX, leftY, leftR, 0.55f)
        drawCherry(c, markColor, rightX, rightY, rightR, -0.55f)

        return bitmap
    }

    // Hands out a copy of the cached master bitmap, rendering and caching it on a miss.
    private fun createDecorBitmap(type: DecorType, color: Int, accentColor: Int = 0): Bitmap {
        // The key is the enum name plus both colors, so identical-looking stickers share one
        // master. A hit returns at once. On a miss the bitmap is rendered without holding the
        // lock, and cacheMasterAndCopy may discard it if another thread cached one first.
        val key = Triple(type.name, color, accentColor)
        val cache = decorBitmapCache
        copyCachedBitmap(cache, key)?.let { return it }
        return cacheMasterAndCopy(cache, key, renderDecorBitmap(type, color, accentColor))
    }

    private fun createHeartBitmap(color: Int): Bitmap {
        val size = 300
        // The core-ktx createBitmap helper defaults to ARGB_8888. The heart fills the full 300×300
        // bounds passed to MaskShapes.buildPath.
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
        // The inset is 24.8 px, so the patch rectangle spans 24.8..375.2 × 24.8..315.2, leaving a
        // margin for the shadow and fraying.
        val inset = width * 0.062f
        val left = inset
        val top = inset
        val right = width - inset
        val bottom = height - inset
        drawScrapShadow(canvas, left, top, right, bottom, width * 0.013f)
        // The fraying is drawn before the fill, in an 88% shade, with a depth of 0.85·inset ≈ 21.1
        // px. The fill then covers the inner start of each thread, so only the part outside the
        // patch shows.
        drawFraying(canvas, left, top, right, bottom, shade(color, 0.88f), inset * 0.85f)
        canvas.drawRect(left, top, right, bottom, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color })
        canvas.save()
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
        // A 2×2 grid of cherry pairs in which odd rows shift right by 0.35 of a column. With the
        // patch 350.4 px wide, row 0 column 0 is centred at x = 112.4 and row 1 column 0 at
        // 173.72. The shifted second motif in row 1 reaches past x = 375.2 and is partly cut off
        // by the clip.
        for (row in 0 until rows) {
            for (column in 0 until columns) {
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
                // The leaf oval is rotated −35° around the top of the stems, where both stem paths
                // begin.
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

    /**
     * Draws a 260×440 clothespin with a blurred shadow, horizontal shading, a centre split, a wire
     * spring and a shaded heart at the top. When accentColor is 0, the heart uses a fixed default
     * color.
     */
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
        // The shadow rectangle is offset right and down and blurred by 5% of the width; save and
        // restore keep that offset from reaching the body.
        canvas.translate(width * 0.03f, width * 0.045f)
        canvas.drawRect(left, top, right, bottom, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = "#3D000000".toColorInt()
            maskFilter = BlurMaskFilter(width * 0.05f, BlurMaskFilter.Blur.NORMAL)
        })
        canvas.restore()

        // Left-to-right shading: a 30%-whitened tint at the left edge, the plain color at 45%
        // across, and a 74% shade at the right.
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

        // The spring wire crosses the body at half the height and extends 6% of the width past
        // each side, where two stroked circles act as hooks.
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

        // The heart is 0.86·260 = 223.6 px square, shifted to x = (260 − 223.6) / 2 = 18.2 and y =
        // 4.4. Its gradient and highlight use coordinates local to that translation.
        val clipHeart = if (accentColor != 0) accentColor else "#C8302A".toColorInt()
        val clipSize = width * 0.86f
        canvas.save()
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

        // Draws eight petals at 45° steps offset by 22.5°, so none points straight up. Each petal
        // is an oval from its tip to just past the centre. It is called three times: a blurred,
        // offset shadow at 1.06, a darker rim at 1.07, then the gradient petals at 1.0 on top.
        fun petals(scale: Float, paintFor: (Float, Float) -> Paint) {
            repeat(8) { index ->
                canvas.save()
                canvas.rotate(index * 45f + 22.5f, center, center)
                val tipY = center - size * 0.44f * scale
                val baseY = center + size * 0.03f
                val halfWidth = size * 0.125f * scale
                // paintFor receives the petal's tip and base y so the gradient can run along the
                // petal. The shader follows the canvas matrix, so each rotated petal gets its own
                // lengthwise gradient.
                canvas.drawOval(center - halfWidth, tipY, center + halfWidth, baseY,
                    paintFor(tipY, baseY))
                canvas.restore()
            }
        }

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
        val seedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = "#B77F1C".toColorInt() }
        // Ten seed dots on a ring of radius 0.075·340 = 25.5 px, one every 36°, starting at the
        // right of the centre.
        repeat(10) { index ->
            val angle = Math.toRadians((index * 36).toDouble())
            val distance = size * 0.075f
            canvas.drawCircle(
                center + kotlin.math.cos(angle).toFloat() * distance,
                center + kotlin.math.sin(angle).toFloat() * distance,
                size * 0.013f,
                seedPaint)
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
        // Five petal circles of radius 41.8 px at 48.4 px from the centre, spaced 72° apart and
        // starting straight up at −90°; the yellow centre is drawn last, over their overlap.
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

        // The leaf outline is two mirrored cubics joined at the tip (top) and at the base (79% of
        // the height). Everything else is drawn relative to this one path.
        val leaf = Path().apply {
            moveTo(center, top)
            cubicTo(width * 0.98f, height * 0.24f, width * 1.02f, height * 0.56f, center, bottom)
            cubicTo(-width * 0.02f, height * 0.56f, width * 0.02f, height * 0.24f, center, top)
            close()
        }

        canvas.save()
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
        // Clipping to the leaf keeps the midrib and the side veins from extending past the
        // outline.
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
        // Seven vein pairs at t = 0.12 to 0.81 along the leaf. Their span follows sin(t·π)·w/2, so
        // the veins are longest near the middle: about 114.3 px at t = 0.465 and 42.3 px at t =
        // 0.12.
        repeat(7) { index ->
            val t = 0.12f + index * 0.115f
            val y = (bottom - top) * t + top
            val span = sin(t * PI).toFloat() * width * 0.5f
            canvas.drawLine(center, y, center + span, y + height * 0.048f, vein)
            canvas.drawLine(center, y, center - span, y + height * 0.048f, vein)
        }
        canvas.restore()

        // The stalk is drawn after the clip is restored, so it can extend below the leaf down to
        // 97% of the height.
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
        // The patch is 306 px wide inside an inset of 27 px. The shadow and fraying go first so
        // the gingham body covers their inner parts.
        drawScrapShadow(canvas, left, top, right, bottom, width * 0.014f)
        drawFraying(canvas, left, top, right, bottom, color, inset * 0.85f)
        // drawGingham paints white and then the checks, which covers the inner ends of the fraying
        // threads; with 7 checks each cell is 306 / 7 ≈ 43.71 px.
        drawGingham(canvas, left, top, right, bottom, color, 7)
        return bitmap
    }

    private fun createGinghamTapeBitmap(color: Int): Bitmap {
        val width = 440
        val height = 130
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)
        canvas.save()
        // Clipping to the tape outline keeps the checks inside the ragged shape; pixels outside it
        // stay transparent.
        canvas.clipPath(buildTapePath(width.toFloat(), height.toFloat()))
        drawGingham(canvas, 0f, 0f, width.toFloat(), height.toFloat(), color, 12)
        canvas.restore()
        // DST_IN with alpha 232 multiplies every pixel's alpha by 232/255, about 91%, making the
        // whole strip slightly see-through. Pixels already transparent stay transparent.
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
        val top = width * 0.06f
        val right = width - left
        val bottom = height - top
        // A 350° arc starting at −80° leaves a 10° gap near the top. The short 60° arc from 200°
        // on a slightly shifted oval adds a second stroke along the upper left, so the loop looks
        // hand-drawn. Note that top uses the width, 25.2 px.
        canvas.drawArc(left, top, right, bottom, -80f, 350f, false, paint)
        canvas.drawArc(left * 1.4f, top * 1.2f, width - left * 0.9f, bottom, 200f, 60f, false, paint)
        return bitmap
    }

    private fun drawCherry(
        canvas: Canvas, color: Int, centerX: Float, centerY: Float, radius: Float, xScale: Float
    ) {
        // The body gradient is centred up and to the left with a radius of 1.55·r, so the whole
        // circle stays inside the gradient and runs from a light tint to a deep shade.
        val body = Paint(Paint.ANTI_ALIAS_FLAG).apply {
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

        // The rim shadow stays transparent out to 80% of the radius and then darkens toward the
        // edge, which rounds off the sphere.
        val shadow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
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
            // Setting alpha on a paint with a shader scales the whole gradient, so the dark patch
            // is applied at about half strength.
            alpha = 120
        }
        canvas.drawCircle(centerX, centerY, radius, underLight)

        // The soft highlight is an oval in the upper left, tilted −35° around the centre and
        // blurred by 16% of the radius.
        canvas.save()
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
        // A small reflection sits 0.2·r left of and 0.58·r above the centre, reusing
        // highlightHeight as its horizontal offset.
        canvas.drawCircle(
            centerX - highlightHeight, centerY - radius * 0.58f, radius * 0.055f, reflection
        )

        val undershadow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = shade(color, 0.52f)
            alpha = 150
            maskFilter = BlurMaskFilter(radius * 0.1f, BlurMaskFilter.Blur.NORMAL)
        }
        // A small blurred dark spot just below the top of the body, near where the stem meets it.
        canvas.drawCircle(
            centerX + radius * 0.05f, centerY - radius * 0.86f,
            radius * 0.14f,
            undershadow)
    }

    /** A heart outline with a wide blurred glow under a tighter, softer stroke. */
    private fun createHeartFeatherBitmap(color: Int): Bitmap {
        // At 700 px the glow stroke is 112 px wide with a 70 px blur and the core stroke is 49 px
        // with a 24.5 px blur. Both are centred on the path, so half of each stroke falls outside
        // the heart's outline.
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
            // Angles start at −90°, so petal 0 is straight above the centre and the others follow
            // every 72° clockwise.
            for (index in 0 until 5) {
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

        // Three petal passes build depth: an offset blurred shadow at radius 0.215, a shaded base
        // at 0.222 and a gradient top layer at 0.208. The slightly larger base shows as a rim
        // around the top layer.
        val size = 320
        return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).applyCanvas {
            val extent = size.toFloat()
            val center = extent / 2f
            val ring = extent * 0.19f
            save()
            translate(extent * 0.016f, extent * 0.024f)
            val shadow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = Color.parseColor("#30000000")
                maskFilter = BlurMaskFilter(extent * 0.028f, BlurMaskFilter.Blur.NORMAL)
            }
            petals(this, center, ring, center, extent * 0.215f, shadow)
            restore()
            val base = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = shade(color, 0.86f) }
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
            // The heart is 92.8 px square, placed at x = 160 − 46.4 = 113.6 and y ≈ 117.3, so it
            // sits centred and slightly raised on the flower's middle.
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
            // The rotation is applied before the translation, so the whole inset heart turns −8°
            // about the bitmap centre. With an inset of 30 px the heart path is 240 px square.
            rotate(-8f, center, center)
            val inset = extent * 0.1f
            translate(inset, inset)
            val side = extent - 2 * inset
            drawPath(MaskShapes.buildPath(MaskShape.HEART, side, side), stroke)
        }
    }

    /** A hibiscus: white-rimmed petals, veins, a dark throat and a pollen-tipped stamen. */
    private fun createHibiscusBitmap(color: Int): Bitmap {
        // Five oval petals rotated around the center; scale enlarges them for the rim layer.
        fun drawPetals(canvas: Canvas, centerX: Float, centerY: Float, size: Int, petalColor: Int, scale: Float) {
            // Each petal is an oval from 0.475·size·scale above the centre to 0.02·size below it,
            // rotated in 72° steps.
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = petalColor }
            for (index in 0 until 5) {
                canvas.save()
                canvas.rotate(index * 72f, centerX, centerY)
                val extent = size.toFloat()
                val halfWidth = extent * 0.21f * scale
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
            // The white petals at 1.1 are drawn first and the colored ones at 1.0 over them, so
            // only a white rim remains visible.
            drawPetals(this, center, center, size, Color.WHITE, 1.1f)
            drawPetals(this, center, center, size, color, 1f)
            val vein = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = shade(color, 0.72f)
                style = Paint.Style.STROKE
                strokeWidth = extent * 0.008f
            }
            val throat = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = shade(color, 0.62f) }
            // Five veins run from 10% to 40% of the size away from the centre, one along each
            // petal axis.
            for (index in 0 until 5) {
                save()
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
            // The stamen curves from the centre toward the upper right, ending 0.26·size right of
            // and 0.3·size above the centre.
            stem.quadTo(center + bend, center - bend, center + reachX, center - reachY)
            drawPath(stem, stamen)
            val pollen = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = Color.parseColor("#F2C063") }
            for (index in 0 until 5) {
                // The pollen dots sit at 78% to 100% of the stamen's reach. Small offsets
                // alternate with index % 2 in x and index % 3 in y so they cluster unevenly around
                // the tip.
                val along = index * 0.055f + 0.78f
                drawCircle(
                    index % 2 * size * 0.018f + (reachX * along + center),
                    center - along * reachY - index % 3 * size * 0.012f,
                    extent * 0.016f,
                    pollen
                )
            }
        }
    }

    /** Adds a decor as an image layer, drawing it when it has no usable image resource. */
    private fun addDecor(context: Context, layers: MutableList<DiyLayer>, decor: Decor) {
        // decodeResource returns null when the resource cannot be decoded as a bitmap; the drawn
        // sticker for the decor's type is used then. A decoded resource is a fresh bitmap on each
        // call and never goes through the cache.
        val bitmap = if (decor.storedImage != 0) {
            BitmapFactory.decodeResource(context.resources, decor.storedImage)
                ?: createDecorBitmap(decor.type, decor.color, decor.cornerColor)
        } else {
            createDecorBitmap(decor.type, decor.color, decor.cornerColor)
        }
        val layer: DiyLayer = DiyLayer.ImageLayer(bitmap)
        layer.centerX = decor.centerX
        layer.centerY = decor.centerY
        layer.rotation = decor.rotation
        // The width is treated like a slot's, divided by 0.6; the fairy_lights LIGHTS strips with
        // widthFraction 1.0 get scale ≈ 1.667.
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
            // Eight scallops of 82.5 px each, starting and ending at 25% of the height, with
            // control points at 62%. A quadratic's midpoint lies at (P0 + 2·P1 + P2) / 4, so each
            // scallop's lowest point is at 0.435·150 = 65.25 px.
            for (index in 0 until 8) {
                val w = width.toFloat()
                val slot = index.toFloat()
                wirePath.quadTo((0.5f + slot) * w / 8f, h * 0.62f, (slot + 1f) * w / 8f, top)
            }
            drawPath(wirePath, wire)
            for (index in 0 until 8) {
                // The bulbs sit under each scallop's middle at x = 41.25 + 82.5·k and y = 82.5 px,
                // 17.25 px below the wire's lowest point.
                val x = (index + 0.5f) * width / 8f
                val y = h * 0.55f
                val glowRadius = h * 0.22f
                val glow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    // Each glow fades from the sticker color to transparent at 22% of the height,
                    // and a solid white bulb of 6% of the height is drawn over its centre.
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
            // The fractional part of a scaled sine, deterministic for each index, so the card's
            // edge is identical on every render and the cached master matches a re-render.
            val value = sin(index * 41.317) * 19631.17
            return (value - floor(value)).toFloat()
        }

        val width = 400
        val height = 420
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).applyCanvas {
            val w = width.toFloat()
            val h = height.toFloat()
            // The margin is 20 px and the jitter range 10.4 px, so each edge point moves at most
            // 5.2 px either way.
            val margin = w * 0.05f
            val jitter = w * 0.026f
            val spanX = w - 2 * margin
            val spanY = h - 2 * margin
            val edge = Path()
            // Walk the four sides clockwise, 14 points each, nudging every point by the hash.
            for (index in 0..13) {
                val x = index * spanX / 13f + margin
                val y = (hash(index) - 0.5f) * jitter + margin
                if (index == 0) {
                    edge.moveTo(x, y)
                } else {
                    edge.lineTo(x, y)
                }
            }
            // The other three sides add offsets of 20, 40 and 60 to the index, so each side gets a
            // different wobble from the same hash.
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
            clipPath(edge)
            val rule = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = shade(color, 0.9f)
                strokeWidth = h * 0.0045f
            }
            // Rules start at 16% of the height and repeat every 10.5% while below 94%, which gives
            // eight lines at 67.2, 111.3, … px.
            var y = h * 0.16f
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
            // The page is 436 px tall inside a 12 px margin. Rules start 30% down, repeat every
            // 11.5% and stop 5% above the bottom, so six rules are drawn starting at y = 142.8.
            var y = pageHeight * 0.3f + margin
            while (y < bottom - pageHeight * 0.05f) {
                drawLine(w * 0.16f + margin, y, right - w * 0.06f, y, rule)
                y += pageHeight * 0.115f
            }
            val headerY = pageHeight * 0.13f + margin
            val header = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = Color.parseColor("#D9483F")
                alpha = 150
                strokeWidth = h * 0.005f
            }
            drawLine(w * 0.1f + margin, headerY, right - w * 0.06f, headerY, header)
            // Holes are cleared to transparency, then ringed.
            val hole = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                // CLEAR erases the pixels under each hole, so whatever lies behind the sticker
                // shows through. The ring is drawn after the clear so it stays visible.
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
                // Seven holes run from 9% to 90% of the page height in 13.5% steps.
                val holeY = (index * 0.135f + 0.09f) * pageHeight + margin
                drawCircle(holeX, holeY, holeRadius, hole)
                drawCircle(holeX, holeY, holeRadius, ring)
            }
        }
    }

    /** A grey placeholder with a plus sign; the aspect ratio is clamped to 0.4..2.5. */
    private fun createPlaceholderBitmap(width: Int = 640, aspect: Float = 1f): Bitmap {
        val w = width.toFloat()
        // The aspect is clamped before dividing: aspect 0.3 becomes 0.4 and gives a height of
        // 1600; aspect 3 becomes 2.5 and gives 256. The 1 px floor applies only if width itself
        // yields a height below 1.
        var height = (w / aspect.coerceIn(0.4f, 2.5f)).toInt()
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
            // The plus sign's arms are 9% of the width long on each side of the centre, so it
            // keeps the same size whatever the placeholder's height.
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
            // The clip limits both the fill and the dots to the tape outline; restore lifts it
            // before the alpha pass that follows.
            clipPath(buildTapePath(width.toFloat(), height.toFloat()))
            drawColor(color)
            val dots = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = Color.WHITE }
            // Dot rows sit at 22%, 52% and 82% of the height. Even rows start half a spacing in
            // and odd rows a full spacing in, which staggers the dots; the spacing is 37.4 px.
            val spacing = width * 0.085f
            var row = 0
            var baseY = height * 0.22f
            while (baseY < height) {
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

    /**
     * The satin variant of the shared bow builder: the gradient fill, a lighter outline and no
     * checks.
     */
    private fun createRibbonBowBitmap(color: Int): Bitmap = createBowBitmap(color, false)

    /** A plain sheet filled with one color. */
    private fun createSheetBitmap(color: Int): Bitmap {
        val size = 620
        // The width comes from size, 620, while the height is the literal 780, so the sheet is
        // portrait.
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
                // The stem rises from the bottom centre to 6% of the height with a gentle S-curve;
                // the height is the literal 420 here and below, matching the bitmap.
                cubicTo(width * 0.35f, 420f * 0.7f, width * 0.62f, 420f * 0.45f, width * 0.5f, 420f * 0.06f)
            }
            drawPath(stem, stroke)
            val leaf = width * 0.16f
            listOf(0.72f, 0.56f, 0.4f).forEach { rel ->
                val y = 420f * rel
                // Leaves at 72% and 56% of the height start just left of the stem, and the pair at
                // 40% just right. Each pair is two straight strokes angled upward to both sides.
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

    /**
     * Star patch sticker — star path layered with a blurred shadow, radial fill gradient,
     * dark outline, colored ring, dashed highlight and ten rays from the centre.
     * When [accentColor] is 0, a darker shade of [color] is used as the accent.
     */
    private fun createStarPatchBitmap(color: Int, accentColor: Int): Bitmap {
        val size = 320
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // A zero accentColor means none was given, and a 62% shade of the base color is used
        // instead.
        val accent = if (accentColor != 0) accentColor else shade(color, 0.62f)
        val s = size.toFloat()
        val pad = s * 0.06f
        val size2 = s - pad * 2f
        // The star is built at the padded size of 281.6 px. Every later draw happens under a
        // translation by the 19.2 px pad, so the star's coordinates stay local.
        val path = MaskShapes.buildPath(MaskShape.STAR, size2, size2)
        // Shadow
        canvas.save()
        canvas.translate(pad + s * 0.012f, pad + s * 0.018f)
        canvas.drawPath(path, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.parseColor("#30000000")
            maskFilter = BlurMaskFilter(s * 0.024f, BlurMaskFilter.Blur.NORMAL)
        })
        canvas.restore()
        canvas.save()
        canvas.translate(pad, pad)
        canvas.drawPath(path, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = RadialGradient(
                size2 * 0.38f,
                size2 * 0.34f,
                size2 * 0.75f,
                towardWhite(color, 0.30f),
                shade(color, 0.90f),
                Shader.TileMode.CLAMP,
            )
        })
        // Three strokes are stacked on the same outline: a wide darker stroke, a narrower accent
        // stroke and a thin dashed light stroke. Each narrower one leaves the previous visible at
        // its edges.
        canvas.drawPath(path, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = shade(accent, 0.84f)
            style = Paint.Style.STROKE
            strokeWidth = size2 * 0.105f
            strokeJoin = Paint.Join.ROUND
        })
        canvas.drawPath(path, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = accent
            style = Paint.Style.STROKE
            strokeWidth = size2 * 0.075f
            strokeJoin = Paint.Join.ROUND
        })
        canvas.drawPath(path, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = towardWhite(accent, 0.42f)
            style = Paint.Style.STROKE
            strokeWidth = size2 * 0.03f
            strokeJoin = Paint.Join.ROUND
            pathEffect = DashPathEffect(floatArrayOf(size2 * 0.05f, size2 * 0.042f), 0f)
        })
        val rayPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = shade(color, 0.80f)
            style = Paint.Style.STROKE
            strokeWidth = size2 * 0.012f
            strokeCap = Paint.Cap.ROUND
        }
        val center = size2 / 2f
        // Ten rays every 36°, the first pointing straight up, each running from 8% to 30% of the
        // star size away from its centre.
        for (ci in 0 until 10) {
            val a = Math.toRadians((ci * 36 - 90).toDouble())
            canvas.drawLine(
                center + (size2 * 0.08f * Math.cos(a)).toFloat(),
                center + (size2 * 0.08f * Math.sin(a)).toFloat(),
                center + (size2 * 0.30f * Math.cos(a)).toFloat(),
                center + (size2 * 0.30f * Math.sin(a)).toFloat(),
                rayPaint,
            )
        }
        canvas.restore()
        return bitmap
    }

    /**
     * STITCHED HEART — outer heart badge with a dashed inner heart outline,
     * suggesting a hand-stitched embroidery scrap mounted flat on the page.
     */
    private fun createStitchedHeartBitmap(color: Int): Bitmap {
        val size = 300
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val s = size.toFloat()
        val pad = s * 0.07f
        val size2 = s - pad * 2f
        canvas.save()
        // With s = 300 the pad is 21 px and the outer heart 258 px square. The shadow is a flat,
        // unblurred copy offset 3.6 px right and 5.4 px down.
        canvas.translate(pad, pad)
        // Outer heart
        val heartPath = MaskShapes.buildPath(MaskShape.HEART, size2, size2)
        canvas.save()
        canvas.translate(s * 0.012f, s * 0.018f)
        canvas.drawPath(heartPath, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.parseColor("#26000000")
        })
        canvas.restore()
        canvas.drawPath(heartPath, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color })
        canvas.drawPath(
            heartPath,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = shade(color, 0.88f)
                style = Paint.Style.STROKE
                strokeWidth = s * 0.01f
            },
        )
        canvas.restore()
        // Inner stitched heart (dashed outline)
        val innerTarget = size2 * 0.82f
        // The inner heart is 82% of the outer one, 211.56 px, and is centred inside it at 21 +
        // (258 − 211.56) / 2 = 44.22 px from the bitmap's top-left corner.
        val innerOffset = pad + (size2 - innerTarget) / 2f
        canvas.save()
        canvas.translate(innerOffset, innerOffset)
        val heartPathInner = MaskShapes.buildPath(MaskShape.HEART, innerTarget, innerTarget)
        canvas.drawPath(
            heartPathInner,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = shade(color, 0.68f)
                style = Paint.Style.STROKE
                strokeWidth = s * 0.016f
                strokeCap = Paint.Cap.ROUND
                pathEffect = DashPathEffect(floatArrayOf(s * 0.045f, s * 0.032f), 0f)
            },
        )
        canvas.restore()
        return bitmap
    }

    /**
     * SUNFLOWER — three staggered petal rings in white/color/dark-color, plus a dark
     * center (solid fill + stroked ring + scatter of up to 42 seed dots).
     */
    private fun createSunflowerBitmap(color: Int): Bitmap {
        val size = 360
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val c = size / 2f
        // Each petal is an oval reaching len·size above the centre and ending 0.10·size above it,
        // rotated evenly by 360 / count degrees plus the extra rotation.
        fun ring(fill: Int, count: Int, rotation: Float, len: Float, width: Float) {
            val petal = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = fill }
            for (i in 0 until count) {
                canvas.save()
                canvas.rotate((360f / count) * i + rotation, c, c)
                val pLen = size * len
                val pWid = size * width
                canvas.drawOval(c - pWid, c - pLen, c + pWid, c - size * 0.10f, petal)
                canvas.restore()
            }
        }
        // The white ring is drawn longest and widest so it shows as a rim. The third ring is
        // offset 11.25°, half the 22.5° spacing, so its petals fall between the others.
        ring(Color.WHITE, 16, 0f, 0.50f, 0.062f)
        ring(color, 16, 0f, 0.47f, 0.052f)
        ring(shade(color, 0.86f), 16, 11.25f, 0.38f, 0.048f)
        canvas.drawCircle(c, c, size * 0.175f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.parseColor("#4A2E1A")
        })
        canvas.drawCircle(
            c,
            c,
            size * 0.165f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = Color.parseColor("#2E1B0E")
                style = Paint.Style.STROKE
                strokeWidth = size * 0.02f
            },
        )
        val seedPaint =
            Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = Color.parseColor("#2E1B0E") }
        // Deterministic pseudo-random value in [0, 1)
        fun rnd(input: Int, freq: Double, amp: Double): Float {
            val v = sin(input * freq) * amp
            return (v - floor(v)).toFloat()
        }
        // Candidate points fall in a ±50.4 px square around the centre, and only those inside a
        // circle of that radius are drawn, so at most 42 seeds appear and usually fewer.
        for (i in 0 until 42) {
            val dx = (rnd(i, 12.9898, 43_758.5453) - 0.5f) * 2f * size * 0.14f
            val dy = (rnd(i, 78.233, 12_543.123) - 0.5f) * 2f * size * 0.14f
            if (dx * dx + dy * dy <= size * 0.14f * (size * 0.14f)) {
                canvas.drawCircle(c + dx, c + dy, size * 0.009f, seedPaint)
            }
        }
        return bitmap
    }

    /**
     * TAPE STRIP — translucent ribbon with faint slanted fiber lines.
     */
    private fun createTapeBitmap(color: Int): Bitmap {
        val width = 440
        val height = 130
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val base = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            // Alpha is set after color, so the tape is always drawn at 205 alpha whatever alpha
            // the color carried.
            alpha = 205
        }
        val w = width.toFloat()
        val h = height.toFloat()
        canvas.drawPath(buildTapePath(w, h), base)
        val fiber = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.WHITE
            alpha = 26
            strokeWidth = 7f
        }
        // Fiber lines start at 26 px and repeat every 35.1 px, giving three lines. Each rises 10.4
        // px across the width. Their fixed 7 px stroke suits the fixed 440×130 size.
        var y = h * 0.20f
        while (y < h) {
            canvas.drawLine(0f, y, w, y - h * 0.08f, fiber)
            y += h * 0.27f
        }
        return bitmap
    }

    /**
     * TORN SHEET — irregular paper sheet with a gently deckled edge, drawn with
     * slight shadow and outline to lift it off the background.
     */
    private fun createTornSheetBitmap(color: Int): Bitmap {
        val width = 440
        val height = 560
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val s = width.toFloat()
        val h = height.toFloat()
        val pad = s * 0.055f
        val path = Path()
        // Each side has 15 points across 14 intervals, and each point moves by up to ±7.7 px,
        // which is 3.5% of the width split around zero.
        val steps = 14.0f
        // Deterministic jagged rectangle edge
        fun hash(input: Int): Float {
            val v = sin(input * 37.719) * 24_634.63
            return (v - floor(v)).toFloat()
        }
        val width2 = s - pad * 2f
        val height2 = h - pad * 2f
        // The top edge runs left to right, then the right edge top to bottom, then the bottom
        // right to left and the left bottom to top, so the path traces one closed loop. Index
        // offsets of 20, 40 and 60 give each side its own jitter.
        for (i in 0 .. 14) {
            val x = pad + i * width2 / steps
            val y = pad + (hash(i) - 0.5f) * s * 0.035f
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        for (i in 0 .. 14) {
            val x = s - pad + (hash(i + 20) - 0.5f) * s * 0.035f
            val y = pad + i * height2 / steps
            path.lineTo(x, y)
        }
        for (i in 14 downTo 0) {
            val x = pad + i * width2 / steps
            val y = h - pad + (hash(i + 40) - 0.5f) * s * 0.035f
            path.lineTo(x, y)
        }
        for (i in 14 downTo 0) {
            val x = pad + (hash(i + 60) - 0.5f) * s * 0.035f
            val y = pad + i * height2 / steps
            path.lineTo(x, y)
        }
        path.close()
        // Shadow
        val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The shadow is a flat copy offset 5.28 px right and 8.8 px down with no blur, drawn
            // first so the sheet covers all but its offset edge.
            this.color = Color.parseColor("#30000000")
        }
        canvas.save()
        canvas.translate(s * 0.012f, s * 0.020f)
        canvas.drawPath(path, shadowPaint)
        canvas.restore()
        canvas.drawPath(path, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color })
        canvas.drawPath(
            path,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = shade(color, 0.88f)
                style = Paint.Style.STROKE
                strokeWidth = s * 0.008f
            },
        )
        return bitmap
    }

    /**
     * Draws short jittered thread strokes pointing outward along all four edges
     * of the given rectangle.
     */
    private fun drawFraying(
        canvas: Canvas,
        x0: Float,
        y0: Float,
        x1: Float,
        y1: Float,
        color: Int,
        depth: Float,
    ) {
        // Threads are drawn at 190 alpha with a stroke of 18% of the depth; the patch body drawn
        // afterwards covers their inner ends.
        val frayPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            style = Paint.Style.STROKE
            strokeWidth = depth * 0.18f
            strokeCap = Paint.Cap.ROUND
            alpha = 190
        }
        val steps = 24
        // 25 threads per edge, indices 0 through 24 inclusive. Each edge and component uses its
        // own noise seed, so the edges do not mirror each other. Thread length runs from 35% to
        // 100% of depth.
        for (i in 0 .. steps) {
            val fx = x0 + (x1 - x0) * i / steps.toFloat()
            val sx0 = fx + (noise(i) - 0.5f) * depth
            val len0 = 0.35f + noise(i, 7.0) * 0.65f
            // Top threads point upward from y0 and bottom threads downward from y1, so every
            // thread points away from the patch.
            canvas.drawLine(fx, y0, sx0, y0 - depth * len0, frayPaint)
            val sx1 = fx + (noise(i, 3.0) - 0.5f) * depth
            val len1 = 0.35f + noise(i, 11.0) * 0.65f
            canvas.drawLine(fx, y1, sx1, y1 + depth * len1, frayPaint)
        }
        for (i in 0 .. steps) {
            val fy = y0 + (y1 - y0) * i / steps.toFloat()
            val sy0 = fy + (noise(i, 23.0) - 0.5f) * depth
            val len0 = 0.35f + noise(i, 17.0) * 0.65f
            canvas.drawLine(x0, fy, x0 - depth * len0, sy0, frayPaint)
            val sy1 = fy + (noise(i, 31.0) - 0.5f) * depth
            val len1 = 0.35f + noise(i, 29.0) * 0.65f
            canvas.drawLine(x1, fy, x1 + depth * len1, sy1, frayPaint)
        }
    }

    /**
     * GINGHAM fabric — white base with translucent color stripes in both directions,
     * whose overlaps form the darker checks. Clipped to the given rectangle.
     */
    private fun drawGingham(
        canvas: Canvas,
        x0: Float,
        y0: Float,
        x1: Float,
        y1: Float,
        color: Int,
        checks: Int,
    ) {
        canvas.save()
        // The clip confines the white base and both stripe sets to the rectangle, so the last
        // partial stripe in each direction is trimmed at the edge.
        canvas.clipRect(x0, y0, x1, y1)
        canvas.drawColor(Color.WHITE)
        val fabricPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            alpha = 110
        }
        // The cell size comes from the width alone and is reused for the rows, so the checks are
        // square. A checks value of 0 or less is raised to 1 to avoid dividing by zero.
        val cell = (x1 - x0) / checks.coerceAtLeast(1)
        var cx = x0
        var ci = 0
        while (cx < x1) {
            if (ci % 2 == 0) {
                // Every other column gets a translucent stripe. Where a row stripe crosses it the
                // alpha adds up, giving the darker squares of the check.
                canvas.drawRect(cx, y0, cx + cell, y1, fabricPaint)
            }
            cx += cell
            ci++
        }
        var cy = y0
        var ri = 0
        while (cy < y1) {
            if (ri % 2 == 0) {
                canvas.drawRect(x0, cy, x1, cy + cell, fabricPaint)
            }
            cy += cell
            ri++
        }
        canvas.restore()
    }

    /**
     * Flat drop shadow behind a rectangle, offset by [r] horizontally and 1.4 × [r] vertically.
     */
    private fun drawScrapShadow(
        canvas: Canvas,
        x0: Float,
        y0: Float,
        x1: Float,
        y1: Float,
        r: Float,
    ) {
        // A flat, unblurred rectangle offset r to the right and 1.4·r down. Callers draw it first
        // so their content covers all but the offset edge.
        val dx = r * 1f
        val dy = r * 1.4f
        val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.parseColor("#22000000")
        }
        canvas.drawRect(x0 + dx, y0 + dy, x1 + dx, y1 + dy, shadowPaint)
    }

    /**
     * Simple noise function used for the fraying jitter geometry.
     * Returns a deterministic float in [0, 1).
     */
    private fun noise(i: Int, seed: Double = 0.0): Float {
        // The seed is added to the sine's argument, so each seed gives a different but repeatable
        // sequence for the same indices.
        val v = sin(i * 12.9898 + seed) * 43_758.5453
        return (v - floor(v)).toFloat()
    }

    /**
     * Render a template's background to a bitmap.
     *
     * Uses the [DiyTemplate.bgDrawable] drawable centre-cropped over the background color
     * if it decodes, otherwise the background painter; returns null when neither is available.
     */
    private fun renderBackgroundBitmap(
        context: Context,
        template: DiyTemplate,
        width: Int,
        height: Int,
    ): Bitmap? {
        // A non-zero bgDrawable is tried first; if it fails to decode, the painter is used as a
        // fallback below.
        if (template.bgDrawable != 0) {
            val source = BitmapFactory.decodeResource(context.resources, template.bgDrawable)
            if (source != null) {
                val off = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val offCanvas = Canvas(off)
                // The background color is filled first, so any transparent parts of the drawable
                // show the template color rather than transparency.
                offCanvas.drawColor(template.backgroundColor)
                offCanvas.drawBitmap(
                    source,
                    // Centre-crop the source to fill the target bounds without distortion.
                    DepthClockRenderer.centerCropMatrix(source.width, source.height, width, height),
                    Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG),
                )
                // The decoded source is needed only for this draw, so it is recycled at once and
                // only the target-sized bitmap is kept.
                source.recycle()
                return off
            }
        }
        // Reached both when there is no drawable and when decoding fails; without a painter as
        // well, the result is null.
        val painter = template.background ?: return null
        val off = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val offCanvas = Canvas(off)
        offCanvas.drawColor(template.backgroundColor)
        // The painter receives the bitmap's own dimensions, already clamped to at least 1 by
        // buildBackgroundBitmap, as floats.
        painter(offCanvas, off.width.toFloat(), off.height.toFloat())
        return off
    }

    private fun renderDecorBitmap(
        type: DecorType,
        color: Int,
        accentColor: Int,
    ): Bitmap = when (type) {
        // One builder per enum value; only CLOTHESPIN and STAR_PATCH receive accentColor, and
        // every other builder ignores it.
        DecorType.TAPE -> createTapeBitmap(color)
        DecorType.SHEET -> createSheetBitmap(color)
        DecorType.HEART -> createHeartBitmap(color)
        DecorType.HEART_OUTLINE -> createHeartOutlineBitmap(color)
        DecorType.SPRIG -> createSprigBitmap(color)
        DecorType.BARS -> createBarsBitmap(color)
        DecorType.LIGHTS -> createLightsBitmap(color)
        DecorType.FLOWER -> createFlowerBitmap(color)
        DecorType.CIRCLE_DOODLE -> createCircleDoodleBitmap(color)
        DecorType.ARROW -> createArrowBitmap(color)
        DecorType.HIBISCUS -> createHibiscusBitmap(color)
        DecorType.SUNFLOWER -> createSunflowerBitmap(color)
        DecorType.TORN_SHEET -> createTornSheetBitmap(color)
        DecorType.HEART_FEATHER -> createHeartFeatherBitmap(color)
        DecorType.GINGHAM_TAPE -> createGinghamTapeBitmap(color)
        DecorType.POLKA_TAPE -> createPolkaTapeBitmap(color)
        DecorType.GINGHAM_PATCH -> createGinghamPatchBitmap(color)
        DecorType.CHERRY_PATCH -> createCherryPatchBitmap(color)
        DecorType.GINGHAM_BOW -> createGinghamBowBitmap(color)
        DecorType.DAISY -> createDaisyBitmap(color)
        DecorType.HEART_FLOWER -> createHeartFlowerBitmap(color)
        DecorType.CHERRIES -> createCherriesBitmap(color)
        DecorType.LIST_NOTE -> createListNoteBitmap(color)
        DecorType.STITCHED_HEART -> createStitchedHeartBitmap(color)
        DecorType.CLOTHESPIN -> createClothespinBitmap(color, accentColor)
        DecorType.LINED_CARD -> createLinedCardBitmap(color)
        DecorType.STAR_PATCH -> createStarPatchBitmap(color, accentColor)
        DecorType.RIBBON_BOW -> createRibbonBowBitmap(color)
        DecorType.DRIED_LEAF -> createDriedLeafBitmap(color)
    }

    private fun resolveDatePlaceholders(text: String): String {
        // Texts without a brace skip the Calendar lookup entirely.
        if (!text.contains('{')) return text
        // Calendar.getInstance uses the default time zone and locale, so the year and month follow
        // the device's settings.
        val cal = Calendar.getInstance()
        // Only {YEAR} and {MONTH} are replaced, and any other braced token stays as written. The
        // month is the full name, uppercased in the default locale, such as MARCH in English; if
        // getDisplayName returns null the placeholder becomes an empty string.
        return text
            .replace("{YEAR}", cal.get(Calendar.YEAR).toString())
            .replace(
                "{MONTH}",
                cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
                    ?.uppercase(Locale.getDefault()) ?: "",
            )
    }
}
