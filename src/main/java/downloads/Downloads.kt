package downloads

import android.net.Uri
import android.os.Build
import java.io.File
import okhttp3.Interceptor
import okhttp3.Response

/** A download target: the file, and whether a finished copy was already there. */
data class FileResult(val file: File, val existed: Boolean)

/** A MediaStore target: the display name, and the row of a finished copy (null when the name is free). */
data class MediaResult(val name: String, val uri: Uri?)

/** Sends the platform's HTTP user agent with each download request. */
class UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val agent = System.getProperty("http.agent")?.takeIf { it.isNotBlank() }
            ?: "Frames (Android ${Build.VERSION.RELEASE})"
        return chain.proceed(chain.request().newBuilder().header("User-Agent", agent).build())
    }
}
