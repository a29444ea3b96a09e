package text

import android.content.Context
import android.graphics.Typeface
import dev.ralvirex.frames.data.BrandKit
import dev.ralvirex.frames.ui.live.DepthClockConfig
import dev.ralvirex.frames.ui.live.DepthClockRenderer

/** A font key's typeface: a Brand Kit font, else the bundled font resource of that name. */
object FontLoader {
    fun load(context: Context, fontId: String): Typeface? =
        if (BrandKit.isBrandFontKey(fontId)) BrandKit.resolveFontTypeface(context, fontId)
        else DepthClockRenderer.resolveTypeface(context, DepthClockConfig(fontFamily = fontId))
}
