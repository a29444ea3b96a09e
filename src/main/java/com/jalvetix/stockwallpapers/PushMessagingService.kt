/*
 * Turns incoming push messages into system notifications. onMessageReceived checks that push is
 * enabled, then takes the title, body, image and link from the notification block first and from
 * the data keys second. It picks a channel that exists, builds a tap intent, optionally fetches
 * and downsamples an image through loadBitmap, and posts the notification. loadBitmap uses the
 * shared HTTP client with a 10-second call timeout and an 8 MiB limit, and returns null on any
 * failure. onNewToken refreshes the registration through PushNotifications.
 */
package com.jalvetix.stockwallpapers

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.network.SharedHttpClient
import okhttp3.Request
import org.json.JSONObject
import push.PushNotifications
import push.PushPayload
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Receives push messages and shows them as notifications.
 */
class PushMessagingService : FirebaseMessagingService() {

  @Suppress("DEPRECATION")
  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    val context = applicationContext
    // Returns before any parsing when PushNotifications reports that push is disabled.
    if (!PushNotifications.isEnabled(context)) return

    val notification = remoteMessage.notification
    val data = remoteMessage.data
    // Malformed "custom" JSON gives null instead of throwing, so only its "u" link fallback is
    // lost.
    val custom = data["custom"]?.let { runCatching { JSONObject(it) }.getOrNull() }

    val title = notification?.title ?: data["title"]
    val body = notification?.body ?: data["body"] ?: data["alert"]
    // A message whose title and body are both null or blank is dropped. A blank title becomes
    // null, so the app label is used later.
    val push =
      if (!title.isNullOrBlank() || !body.isNullOrBlank()) {
        PushPayload(
          title?.takeUnless { it.isBlank() },
          body,
          notification?.imageUrl?.toString() ?: data["image"] ?: data["bicon"],
          PushNotifications.parseUri(data["url"])
            ?: PushNotifications.parseUri(data["link"])
            ?: PushNotifications.parseUri(notification?.link?.toString())
              ?: PushNotifications.parseUri(custom?.optString("u")),
          notification?.channelId,
        )
      } else null
    if (push == null) return

    // Channels are created before the existence check below, so the default channel can be found.
    PushNotifications.ensureChannels(context)

    // The same messageId always gives the same id, so a redelivered message replaces its earlier
    // notification. Without a messageId, the millisecond clock truncated to Int is used.
    val notificationId = remoteMessage.messageId?.hashCode() ?: System.currentTimeMillis().toInt()

    // Below Android O there are no channels to look up, so the requested id is kept as it is.
    val notificationManager = NotificationManagerCompat.from(context)
    // A requested channel that does not exist falls back to the default one.
    val channelId =
      push.channelId?.takeIf { id ->
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
          notificationManager.getNotificationChannel(id) != null
      } ?: PushNotifications.DEFAULT_CHANNEL_ID
    val builder = NotificationCompat.Builder(context, channelId)
    builder.setSmallIcon(R.drawable.ic_notification)
    builder.color = context.getColor(R.color.accent)
    // Falls back to the app's label when the push has no title.
    builder.setContentTitle(push.title ?: context.applicationInfo.loadLabel(context.packageManager))
    builder.setContentText(push.body)
    builder.setAutoCancel(true)
    builder.priority = NotificationCompat.PRIORITY_DEFAULT

    // A link opens with ACTION_VIEW. Otherwise the app's launch intent carries every data entry as
    // a string extra. If there is no launch intent, tapIntent is null and no content intent is
    // set.
    val tapIntent =
      when {
        push.link != null ->
          Intent(Intent.ACTION_VIEW, push.link).addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP,
          )
        else ->
          context.packageManager.getLaunchIntentForPackage(context.packageName)?.also { intent ->
            for ((key, value) in remoteMessage.data) intent.putExtra(key, value)
          }?.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP,
          )
      }
    tapIntent
      ?.let {
        // Using notificationId as the request code keeps the PendingIntents of different
        // notifications apart. FLAG_UPDATE_CURRENT refreshes the extras when an id repeats.
        PendingIntent.getActivity(
          context, notificationId, it,
          PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
      }
      ?.let { builder.setContentIntent(it) }

    // With an image: a reduced large icon plus the full picture in the expanded view.
    val bitmap = push.imageUrl?.let(::loadBitmap)
    // The image fetch above blocks until it finishes or fails, for up to the 10-second timeout,
    // before the notification is posted.
    if (bitmap != null) {
      builder.setLargeIcon(bitmap)
      builder.setStyle(
        NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null as Bitmap?).setSummaryText(push.body),
      )
    } else if (!push.body.isNullOrBlank()) {
      // Without an image, long bodies still expand.
      builder.setStyle(NotificationCompat.BigTextStyle().bigText(push.body))
    }

    // A SecurityException from notify is logged, and the notification is skipped instead of
    // crashing the service.
    try {
      notificationManager.notify(notificationId, builder.build())
    } catch (e: SecurityException) {
      Log.w("PushNotifications", "Notification not posted", e)
    }
  }

  /** Fetches an image of at most 8 MiB and decodes it downsampled by a power of two. */
  private fun loadBitmap(imageUrl: String): Bitmap? {
    // A URL that cannot be parsed returns null before any network call.
    val url = PushNotifications.parseUri(imageUrl) ?: return null
    return try {
      // The derived client shares the shared client's configuration, but the 10-second call
      // timeout applies only to this fetch.
      val builder = SharedHttpClient.SHARED.newBuilder()
      builder.callTimeout(10L, TimeUnit.SECONDS)
      val bytes =
        builder.build()
          .newCall(Request.Builder().url(url.toString()).build())
          .execute()
          .use { response ->
            val body = response.body
            // An unknown length is reported as -1 and passes this check, so the real size is
            // checked again after the body is read.
            if (body == null || !response.isSuccessful || body.contentLength() > 8_388_608L) null
            else body.bytes()
          }
      if (bytes == null || bytes.size > 8_388_608) null
      else {
        val bounds =
          BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // Decodes only the header to fill outWidth and outHeight. For undecodable data these stay
        // at -1, the loop leaves sample at 1, and the second decode returns null.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        // Double the sample size while the halved longer side is still at least 1440 px.
        var sample = 1
        // For a 4000x3000 image, 4000/2 = 2000 ≥ 1440 gives sample 2, then 4000/4 = 1000 stops the
        // loop, so the result is 2000x1500.
        while (max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 1440) sample *= 2
        BitmapFactory.decodeByteArray(
          bytes, 0, bytes.size,
          BitmapFactory.Options().apply { inSampleSize = sample },
        )
      }
    } catch (e: Exception) {
      Log.w("PushNotifications", "Notification image failed: $imageUrl", e)
      // Network, I/O and decoding errors all give null, so the notification is still posted
      // without a picture.
      null
    } catch (e: OutOfMemoryError) {
      // If decoding runs out of memory, the image is dropped silently instead of crashing.
      null
    }
  }

  override fun onNewToken(token: String) {
    // The new token string itself is not used here. Registration is refreshed through
    // PushNotifications instead.
    PushNotifications.updateRegistration(applicationContext, true)
  }
}
