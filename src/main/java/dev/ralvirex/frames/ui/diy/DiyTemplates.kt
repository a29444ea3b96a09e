package dev.ralvirex.frames.ui.diy

import android.graphics.Color
import dev.ralvirex.frames.R
import we.r_2

/**
 * As a Kotlin object, this is initialized once, on first access, under the JVM's
 * class-initialization lock. The two cache vals are created at that point. The template list waits
 * for its own first read.
 */
object DiyTemplates {
    // 32 MiB
    private const val BACKGROUND_CACHE_MAX_BYTES = 33554432

    // 16 MiB
    private const val DECOR_CACHE_MAX_BYTES = 16777216

    // Built-in templates, created on first access.
    val all: List<DiyTemplate> by lazy {
        // The first string of each template, and font names such as "dcf_satisfy_regular",
        // "roboto_flex", "dcf_bebas_neue" and "dcf_rubik", are plain literals. Unlike the R.string
        // and R.drawable references, the compiler does not check them, so a misspelt one still
        // builds. Every first string in this list is currently distinct.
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
            )
        )
    }

    /**
     * This cache is a separate instance from the decor cache, so background entries filling this
     * limit cannot evict decor entries, and the reverse also holds. Both caches are built when the
     * object is first initialized, independently of whether all has been read.
     */
    private val backgroundBitmapCache = OwnedBitmapLruCache<r_2>(BACKGROUND_CACHE_MAX_BYTES)

    /**
     * At half the background limit, a 512 x 512 bitmap at four bytes per pixel (1,048,576 bytes)
     * fits sixteen times. Together with the background cache, the two limits add up to 48 MiB.
     */
    private val decorBitmapCache = OwnedBitmapLruCache<r_2>(DECOR_CACHE_MAX_BYTES)

    /**
     * name() and ordinal come from declaration order. Adding a constant at the end keeps every
     * existing ordinal and the order of entries. Inserting or reordering constants shifts the
     * ordinals of everything after the change.
     */
    enum class DecorType {
        // Every decor here that carries a storedImage uses TAPE with Color.WHITE. TAPE is also
        // used for plain tape strips with their own colours.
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
}
