package dev.ralvirex.frames.ui

import android.content.Context
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import dev.ralvirex.frames.data.Preferences

/**
 * Each method sends exactly one Firebase event with fixed event and parameter names. Renaming any
 * of them starts a separate series in the reports.
 */
object Analytics {


    /**
     * The lazy delegate gets the Firebase instance on the first event rather than when the object
     * loads. By default it is synchronized, so concurrent first calls share one instance.
     */
    private val analytics: FirebaseAnalytics by lazy {
        Firebase.analytics
    }

    /**
     * Log that a wallpaper was previewed
     * @param wallpaper_name The wallpaper name
     * @param wallpaper_url The wallpaper URL
     */
    fun logPreview(wallpaper_name: String, wallpaper_url: String) {
        analytics.logEvent("wallpaper_preview") {
            param("wallpaper_name", wallpaper_name)
            param("wallpaper_url", wallpaper_url)
        }
        // The preview is also written to logcat under the tag "abc".
        Log.e("abc", "logPreview $wallpaper_name $wallpaper_url")
    }

    /**
     * Log a wallpaper download attempt
     * @param wallpaper_url The wallpaper URL
     * @param success Whether the download succeeded
     */
    fun logDownload(wallpaper_url: String, success: Boolean) {
        analytics.logEvent("wallpaper_download") {
            param("wallpaper_url", wallpaper_url)
            // Firebase event parameters take String, Long or Double but not Boolean, so flags are
            // sent as 1 or 0.
            param("success", if (success) 1L else 0L)
        }
    }

    /**
     * Log a wallpaper search
     * @param query The search query
     */
    fun logSearch(query: String) {
        analytics.logEvent("search_wallpaper") {
            param("query", query)
        }
    }

    /**
     * Log that a category was viewed
     * @param categoryName The category name
     * @param wallpaperCount Number of visible wallpapers
     */
    fun logCategoryView(categoryName: String, wallpaperCount: Int) {
        analytics.logEvent("category_view") {
            param("category_name", categoryName)
            // The Int is widened to Long for the same reason.
            param("visible_count", wallpaperCount.toLong())
        }
    }

    /**
     * Log when user interacts with favorite button
     * @param wallpaperId The wallpaper ID
     * @param wallpaper_url The wallpaper URL
     * @param action The favorite action taken
     * @param source Where the action originated from
     */
    fun logFavorite(wallpaperId: String, wallpaper_url: String, action: String, source: String) {
        analytics.logEvent("wallpaper_favorite") {
            param("wallpaper_id", wallpaperId)
            param("wallpaper_url", wallpaper_url)
            param("action", action)
            param("source", source)
        }
    }

    /**
     * Log wallpaper load time performance
     * @param wallpaperId The wallpaper ID
     * @param loadTimeMs Time in milliseconds to load
     * @param isCached Whether the image was loaded from cache
     */
    fun logLoadTime(wallpaperId: String, loadTimeMs: Long, isCached: Boolean, imageSizeBytes: Long) {
        analytics.logEvent("wallpaper_load_time") {
            param("wallpaper_id", wallpaperId)
            param("load_time_ms", loadTimeMs)
            param("cache_hit", if (isCached) 1L else 0L)
            // The byte size is sent as given, with no unit conversion.
            param("image_size_bytes", imageSizeBytes)
        }
    }

    /**
     * Log time spent in preview screen
     * @param wallpaperId The wallpaper ID
     * @param timeSpentSeconds Time spent in seconds
     * @param wasInteracted Whether user interacted with the image
     */
    fun logPreviewClose(wallpaperId: String, timeSpentSeconds: Int, wasInteracted: Boolean) {
        analytics.logEvent("wallpaper_preview_close") {
            param("wallpaper_id", wallpaperId)
            param("time_spent_seconds", timeSpentSeconds.toLong())
            param("interacted", if (wasInteracted) 1L else 0L)
        }
    }

    // ---- Members the callers across the tree use ----

    /** The Firebase instance, for callers that log their own events. */
    val firebaseAnalytics: FirebaseAnalytics get() = analytics

    fun firebase(): FirebaseAnalytics = analytics

    /** An event with no parameters. */
    fun log(event: String) {
        analytics.logEvent(event, null)
    }

    /** A screen view when [kind] is 1, else a plain event named [name]. */
    fun track(kind: Int, name: String) {
        if (kind != 1) return log(name)
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, name)
        }
    }

    /** Counts an action after which an interstitial could show; ad opportunities report the count. */
    fun recordInterstitialEligibleAction(context: Context) {
        val preferences = Preferences(context)
        preferences.actionsSinceLastInterstitial = preferences.actionsSinceLastInterstitial + 1
    }

    fun logAdOpportunity(
        placement: String,
        screen: String,
        isPremium: Boolean,
        shown: Boolean,
        reason: String,
        actionsSinceLastInterstitial: Int,
    ) {
        analytics.logEvent("ad_opportunity") {
            param("placement", placement)
            param("screen", screen)
            param("is_premium", if (isPremium) 1L else 0L)
            param("shown", if (shown) 1L else 0L)
            param("reason", reason)
            param("actions_since_last", actionsSinceLastInterstitial.toLong())
        }
    }

    /** One exit of an earlier process (ApplicationExitInfo); sizes in kB. */
    fun logProcessExit(reason: Int, rssKb: Long, pssKb: Long, importance: Int, memoryLimiter: Boolean) {
        analytics.logEvent("process_exit") {
            param("reason", reason.toLong())
            param("rss_kb", rssKb)
            param("pss_kb", pssKb)
            param("importance", importance.toLong())
            param("memory_limiter", if (memoryLimiter) 1L else 0L)
        }
    }

    fun logStreakMilestoneReached(streakCount: Int, milestonesReached: Int) {
        analytics.logEvent("streak_milestone_reached") {
            param("streak_count", streakCount.toLong())
            param("milestones_reached", milestonesReached.toLong())
        }
    }

    fun logStudioDepthEffectTapped(state: String) {
        analytics.logEvent("studio_depth_effect_tapped") { param("state", state) }
    }

    fun logStudioImageEditorTapped() = log("studio_image_editor_tapped")

    fun logStudioBgRemovalTapped() = log("studio_bg_removal_tapped")

    fun logStudioAutoChangerTapped() = log("studio_auto_changer_tapped")

    fun logStudioMotionWallpapersTapped() = log("studio_motion_wallpapers_tapped")

    fun logSubjectWidgetPinRequested(asked: Boolean, source: String) {
        analytics.logEvent("subject_widget_pin_requested") {
            param("asked", if (asked) 1L else 0L)
            param("source", source)
        }
    }

    fun logDiyApplied(target: String, templateId: String?) {
        analytics.logEvent("diy_applied") {
            param("target", target)
            param("template_id", templateId.orEmpty())
        }
    }

    fun logDiyCutout(success: Boolean) {
        analytics.logEvent("diy_cutout") { param("success", if (success) 1L else 0L) }
    }

    /** A wallpaper was applied; this also leaves a review prompt pending ([ReviewPromptState]). */
    fun logWallpaperApplySuccess(source: String, screen: String, target: String, context: Context) {
        ReviewPromptState.markWallpaperApplied(context)
        analytics.logEvent("wallpaper_apply_success") {
            param("source", source)
            param("screen", screen)
            param("target", target)
        }
    }

    fun logWallpaperApplyFailed(source: String, screen: String, target: String, errorCode: String) {
        analytics.logEvent("wallpaper_apply_failed") {
            param("source", source)
            param("screen", screen)
            param("target", target)
            param("error_code", errorCode)
        }
    }

    // sign-in and purchase events
    fun logSignInFailure(stage: String, exceptionType: String, isCancellation: Boolean) {
        analytics.logEvent("sign_in_failure") {
            param("stage", stage)
            param("exception_type", exceptionType)
            param("cancellation", if (isCancellation) 1L else 0L)
        }
    }

    fun logSignInSuccess() {
        analytics.logEvent("sign_in_success") {}
    }

    fun logPurchaseSuccess(productId: String, type: String, context: android.content.Context) {
        analytics.logEvent(FirebaseAnalytics.Event.PURCHASE) {
            param(FirebaseAnalytics.Param.ITEM_ID, productId)
            param("purchase_type", type)
            param("package", context.packageName)
        }
    }
}
