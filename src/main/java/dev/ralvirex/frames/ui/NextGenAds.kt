package dev.ralvirex.frames.ui

import android.content.Context
import com.google.android.libraries.ads.mobile.sdk.MobileAds
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig
import dev.ralvirex.frames.utils.ReleaseSafeLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Single SDK lifecycle for Next-Gen AdMob [MobileAds].
 *
 * `MobileAds.initialize()` runs once per process via [initialize]. Calls made while
 * initialization is in flight queue their `onReady` callback, which fires when the SDK
 * status arrives. If an attempt has been in flight for more than [INIT_TIMEOUT_MS] without
 * completing, the next [initialize] call starts a new attempt.
 */
object NextGenAds {

    /**
     * Once an attempt has run longer than this, the next initialize() call starts a fresh one. For
     * example, a call made 61 s after the start retries.
     */
    private const val INIT_TIMEOUT_MS = 60_000L

    @Volatile
    private var initialized = false

    @Volatile
    private var initializing = false

    @Volatile
    private var initStartedAt: Long = 0L

    /** Process-wide context used for ad loading; assigned by [initialize], null until then. */
    @Volatile
    var appContext: Context? = null
        private set

    private val pendingReady = mutableListOf<() -> Unit>()

    fun isInitialized(): Boolean = initialized

    internal fun initialize(context: Context, appId: String, onReady: () -> Unit) {
        // Always refresh appContext before any gate checks, including early returns.
        appContext = context.applicationContext
        // Once the SDK has reported ready, onReady runs at once on the caller's thread and is
        // never queued.
        if (initialized) {
            onReady()
            return
        }
        synchronized(pendingReady) {
            // This is queued before the gate, so a caller that joins an attempt already in flight
            // still gets onReady when it completes.
            pendingReady.add(onReady)
            val stalled = initializing &&
                System.currentTimeMillis() - initStartedAt > INIT_TIMEOUT_MS
            if (initializing && !stalled) return
            if (stalled) {
                ReleaseSafeLog.w(
                    "NextGenAds",
                    "Init stalled; retrying",
                )
            }
            // The check and the set happen under one lock, so only one caller per attempt launches
            // the SDK call.
            initializing = true
            initStartedAt = System.currentTimeMillis()
        }
        // Initialize off the main thread; wrap in runCatching so a throw inside initialize()
        // can't leave the process wedged with initializing==true forever.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                MobileAds.initialize(
                    appContext!!,
                    InitializationConfig.Builder(appId).build(),
                ) { _ ->
                    initialized = true
                    // initialized is set before the flush, so callers arriving during it take the
                    // fast path.
                    initializing = false
                    flushPending()
                }
            }.onFailure { error ->
                // Let a later initialize() call retry rather than wedging the process.
                initializing = false
                ReleaseSafeLog.e(
                    "NextGenAds",
                    "SDK initialize failed: ${error.message}",
                )
            }
        }
    }

    private fun flushPending() {
        // The snapshot is run outside the lock, so a callback that re-enters initialize() doesn't
        // modify the list being iterated.
        val callbacks = synchronized(pendingReady) {
            val list = pendingReady.toList()
            pendingReady.clear()
            list
        }
        callbacks.forEach {
            // One bad listener must not skip the rest.
            runCatching { it() }
        }
    }
}
