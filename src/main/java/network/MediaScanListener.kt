package network

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import dev.ralvirex.frames.utils.ReleaseSafeLog

/** Logs the end of a media scan of a downloaded file. */
class MediaScanListener(private val context: Context?) : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        ReleaseSafeLog.d("MediaScan", "Scanned $path -> $uri (${context?.packageName})")
    }
}
