package dev.ralvirex.frames.data.network

import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Dns
import okhttp3.OkHttpClient
import java.net.Proxy
import java.util.concurrent.TimeUnit

/**
 * Holds a shared OkHttpClient with a larger dispatcher and fixed
 * DNS, proxy and timeout settings.
 *
 * Settings:
 * - Higher parallel request limits per host
 * - System DNS and no proxy
 * - 60 second connect, read and write timeouts
 */
object SharedHttpClient {
    /**
     * Shared OkHttpClient instance, created lazily on first access.
     */
    val SHARED: OkHttpClient by lazy {
        // The default lazy is synchronized, so concurrent first callers share one client and one
        // connection pool.
        buildSharedClient()
    }

    private fun buildSharedClient(): OkHttpClient {
        // Set up larger dispatcher (thread pool) for more parallel requests
        val dispatcher = Dispatcher().apply {
            maxRequests = 64
            // OkHttp's defaults are 64 total and 5 per host, so only the per-host cap actually
            // rises here.
            maxRequestsPerHost = 12
        }

        return OkHttpClient.Builder()
            .dispatcher(dispatcher)
            .connectionPool(ConnectionPool())
            // Use system default DNS
            .dns(Dns.SYSTEM)
            // Disable proxy lookups
            .proxy(Proxy.NO_PROXY)
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            // Retry on connection failures
            .retryOnConnectionFailure(true)
            .build()
    }
}
