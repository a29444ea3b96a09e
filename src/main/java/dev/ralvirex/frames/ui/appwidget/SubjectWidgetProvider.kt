/*
 * Routes app-widget broadcasts to background coroutines on a shared IO scope. Each broadcast is
 * held open with goAsync, and a finally block finishes it once the work ends. Updates, resizes,
 * restores, deletions and a custom ADVANCE_CARD action each hand off to SubjectWidgetUpdater or
 * SubjectWidgetData. The callbacks are final, so SubjectWidgetWideProvider cannot override them.
 */
package dev.ralvirex.frames.ui.appwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

import dev.ralvirex.frames.ui.Analytics

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

open class SubjectWidgetProvider : AppWidgetProvider() {
    companion object {
        /**
         * Lives for the whole process; SupervisorJob keeps one failed update from cancelling the
         * others, and the empty handler drops their exceptions silently.
         */
        val scope = CoroutineScope(
            SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }
        )

        /** Concrete app-widget provider classes. */
        val providerClasses: List<Class<*>> = listOf(
            SubjectWidgetProvider::class.java,
            SubjectWidgetWideProvider::class.java,
        )
    }

    /**
     * A failing goAsync yields null; the work still runs, but no broadcast result is held or
     * finished.
     */
    fun startPendingResult(): BroadcastReceiver.PendingResult? = runCatching {
        goAsync()
    }.getOrNull()

    fun refreshWidgets(context: Context, manager: AppWidgetManager, ids: IntArray, redraw: Boolean) {
        val appContext = context.applicationContext
        // Copied because the coroutine runs after this callback returns.
        val widgetIds = ids.copyOf()
        val pendingResult = startPendingResult()
        scope.launch {
            try {
                SubjectWidgetUpdater.update(appContext, manager, widgetIds, redraw)
            } finally {
                pendingResult?.finish()
            }
        }
    }

    final override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        refreshWidgets(context, appWidgetManager, appWidgetIds, redraw = true)
    }

    final override fun onRestored(context: Context, oldWidgetIds: IntArray, newWidgetIds: IntArray) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        val appContext = context.applicationContext
        // Pairs old and new ids by position; zip stops at the shorter array.
        val idMap = oldWidgetIds.zip(newWidgetIds.toTypedArray())
        val pendingResult = startPendingResult()
        scope.launch {
            try {
                // Data moves to the new ids first, then each new id is initialised and the widgets
                // are drawn.
                SubjectWidgetData.migrate(appContext, idMap)
                newWidgetIds.forEach { SubjectWidgetData.ensureInitialized(appContext, it) }
                val manager = AppWidgetManager.getInstance(appContext)
                SubjectWidgetUpdater.update(appContext, manager, newWidgetIds)
            } finally {
                pendingResult?.finish()
            }
        }
    }

    final override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle?) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        // A resize refreshes only this widget, with redraw off, unlike onUpdate.
        refreshWidgets(context, appWidgetManager, intArrayOf(appWidgetId), redraw = false)
    }

    final override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        // Logged on the calling thread before the background cleanup, with the number of removed
        // widgets.
        val analytics = Analytics.firebaseAnalytics
        val bundle = Bundle()
        bundle.putLong("count", appWidgetIds.size.toLong())
        analytics.logEvent("subject_widget_deleted", bundle)
        val appContext = context.applicationContext
        val ids = appWidgetIds.copyOf()
        val pendingResult = startPendingResult()
        scope.launch {
            try {
                SubjectWidgetData.onDeleted(appContext, ids)
            } finally {
                pendingResult?.finish()
            }
        }
    }

    final override fun onReceive(context: Context, intent: Intent) {
        // Every other action goes to AppWidgetProvider, which dispatches onUpdate, onDeleted and
        // the other callbacks.
        if (intent.action != "dev.ralvirex.frames.appwidget.ADVANCE_CARD") {
            super.onReceive(context, intent)
            return
        }
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        // Without a widget id the broadcast is dropped before goAsync is called.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return
        val appContext = context.applicationContext
        val pendingResult = startPendingResult()
        scope.launch {
            try {
                // The widget is redrawn only when advance returns non-null.
                SubjectWidgetData.advance(appContext, widgetId)?.let {
                    SubjectWidgetUpdater.update(appContext, AppWidgetManager.getInstance(appContext), intArrayOf(widgetId))
                }
            } finally {
                pendingResult?.finish()
            }
        }
    }
}
