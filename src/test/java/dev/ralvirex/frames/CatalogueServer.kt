package dev.ralvirex.frames

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import dev.ralvirex.frames.data.db.FramesDatabase
import dev.ralvirex.frames.data.network.SharedHttpClient
import java.io.File
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Serves stubs/catalogue on port 8765 (the URLs of R.string.json_url and json_url_depth_styles). Waits while
 * another test run on this machine holds the port.
 */
fun serveCatalogue(failWith: Int? = null): MockWebServer {
    val end = System.currentTimeMillis() + 300_000
    while (true) {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val file = File("stubs/catalogue", request.requestUrl!!.encodedPath.trimStart('/'))
                return when {
                    failWith != null -> MockResponse().setResponseCode(failWith)
                    // A HEAD answer carries the length only: bytes after it would spoil the kept-alive connection.
                    file.isFile && request.method == "HEAD" -> MockResponse().setHeader("Content-Length", file.length())
                    file.isFile -> MockResponse().setBody(Buffer().write(file.readBytes()))
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        try {
            server.start(8765)
            return server
        } catch (busy: java.net.BindException) {
            if (System.currentTimeMillis() > end) throw busy
            Thread.sleep(250)
        }
    }
}

/**
 * For each test: a fresh app database (the instance is a static; a view model of an earlier test may hold that
 * test's app) and the catalogue served; afterwards the server stops and the database closes.
 */
class ServedCatalogue : ExternalResource() {
    var server: MockWebServer? = null
    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    override fun before() {
        FramesDatabase.destroyInstance()
        FramesDatabase.getAppDatabase(context)
        server = serveCatalogue()
    }

    override fun after() {
        stopServing(server)
        FramesDatabase.getAppDatabase(context)?.close()
    }
}

/** Also drops the shared client's kept-alive connections, which would otherwise reach the next server. */
fun stopServing(server: MockWebServer?) {
    server?.shutdown()
    SharedHttpClient.SHARED.connectionPool.evictAll()
}

/** Runs the main looper until [done] holds (background work posts its results there). */
fun idleUntil(timeoutMs: Long = 30_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}
