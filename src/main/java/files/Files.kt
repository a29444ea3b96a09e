package files

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File

/** True when the directory exists afterwards. */
fun File.createTheDirectoryIfNeeded(): Boolean = exists() || mkdirs()

/** A content URI for [file] from the app's FileProvider, or null when it can't give one. */
fun getFileUri(context: Context?, file: File): Uri? = context?.let {
    runCatching { FileProvider.getUriForFile(it, "${it.packageName}.fileprovider", file) }.getOrNull()
}

val File.mimeType: String?
    get() = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase())
