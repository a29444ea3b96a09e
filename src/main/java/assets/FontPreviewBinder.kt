package assets

import com.google.android.material.button.MaterialButton
import dev.ralvirex.frames.data.BrandKit
import dev.ralvirex.frames.ui.live.DepthClockConfig

/** Names the font a preview button shows: the bundled font's label or the Brand Kit font's name. */
object FontPreviewBinder {
    fun bind(button: MaterialButton, fontId: String) {
        val name = if (BrandKit.isBrandFontKey(fontId)) {
            BrandKit.fontById(button.context, fontId.removePrefix(BrandKit.BRAND_FONT_PREFIX))?.name
        } else {
            DepthClockConfig.FONT_LABELS[fontId]
        }
        button.contentDescription = name ?: fontId
        button.tooltipText = name ?: fontId
    }
}
