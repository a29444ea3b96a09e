/*
 * Redraws home-screen widgets: update() can first prune stored stacks to the ids still placed
 * under any provider class plus the requested ones, then builds RemoteViews for each id through
 * views(). views() loads the stored cutout at the widget's cell size, renders it with its stored
 * config, and picks the tap action by whether an image came out. Each widget's update runs in
 * runCatching, so one failure does not stop the rest.
 */
package dev.ralvirex.frames.ui.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import dev.ralvirex.frames.R

/** Draws each widget's sticker on show into its RemoteViews. */
object SubjectWidgetUpdater {

    /**
     * Broadcast action the tap sends to the widget's own provider to show the next sticker.
     */
    const val ACTION_ADVANCE_CARD = "dev.ralvirex.frames.appwidget.ADVANCE_CARD"

    /**
     * Redraws [ids]. A full update ([redraw]) also drops the stored stacks of widgets that are no
     * longer placed.
     */
    fun update(context: Context, manager: AppWidgetManager, ids: IntArray, redraw: Boolean = true) {
        if (redraw) {
            val live = SubjectWidgetProvider.providerClasses.flatMap { provider ->
                runCatching { manager.getAppWidgetIds(ComponentName(context, provider)).toList() }.getOrDefault(emptyList())
            }
            // The requested ids are kept even if no provider query returned them; a provider whose
            // query throws adds no ids.
            SubjectWidgetStore.prune(context, (live + ids.toList()).toSet())
        }
        ids.forEach { id -> runCatching { manager.updateAppWidget(id, views(context, manager, id)) } }
    }

    private fun views(context: Context, manager: AppWidgetManager, id: Int): RemoteViews {
        val size = SubjectWidgetRenderer.cellSizeFor(context, manager, id)
        // Null when no cutout is stored, which shows the placeholder; the loaded cutout is
        // recycled once rendered.
        val image = SubjectWidgetStore.loadCutout(context, id, size.widthPx, size.heightPx)?.let { cutout ->
            SubjectWidgetRenderer.render(cutout, size.widthPx, size.heightPx, SubjectWidgetStore.loadConfig(context, id))
                .also { cutout.recycle() }
        }
        val views = RemoteViews(context.packageName, R.layout.widget_subject)
        views.setImageViewBitmap(R.id.widget_subject_image, image)
        views.setViewVisibility(R.id.widget_subject_placeholder, if (image == null) View.VISIBLE else View.GONE)
        // A tap shows the next sticker; an empty widget opens the editor instead.
        val tap = if (image != null) {
            val provider = manager.getAppWidgetInfo(id)?.provider ?: ComponentName(context, SubjectWidgetProvider::class.java)
            val advance = Intent(ACTION_ADVANCE_CARD).setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
            // Using the widget id as request code keeps each widget's PendingIntent distinct, and
            // FLAG_UPDATE_CURRENT refreshes its extras.
            PendingIntent.getBroadcast(context, id, advance, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        } else {
            val configure = Intent(context, SubjectWidgetConfigActivity::class.java)
                .setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            PendingIntent.getActivity(context, id, configure, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
        views.setOnClickPendingIntent(R.id.widget_subject_root, tap)
        return views
    }
}
