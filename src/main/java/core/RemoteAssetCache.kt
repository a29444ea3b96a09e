package core

import android.content.Context
import java.io.File

/** Where downloaded DIY template art is kept: filesDir/diy_assets/<template id>/<file>. */
object RemoteAssetCache {

    fun file(context: Context, templateId: String, name: String): File =
        File(File(File(context.filesDir, "diy_assets"), templateId), name)

    /** Makes the template's folder and drops downloads that an earlier run left unfinished. */
    fun prepare(context: Context, templateId: String) {
        val dir = file(context, templateId, "").apply { mkdirs() }
        dir.listFiles { f -> f.name.endsWith(".part") }?.forEach { it.delete() }
    }
}
