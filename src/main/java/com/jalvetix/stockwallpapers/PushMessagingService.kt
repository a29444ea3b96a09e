package com.jalvetix.stockwallpapers

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.IconCompat
import com.google.firebase.messaging.FirebaseMessagingService
import dk.t_2
import dk.u_2
import j3.a0_2
import j3.g0_2
import dev.ralvirex.frames.data.network.SharedHttpClient
import okhttp3.Request
import org.json.JSONObject
import push.PushNotifications
import sa.c_2
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Receives push messages and shows them as notifications.
 */
class PushMessagingService : FirebaseMessagingService() {

  @Suppress("DEPRECATION", "NON_API_FROM_GRADLE")
  override fun onMessageReceived(remoteMessage: u_2) {
    val context = applicationContext
    if (!PushNotifications.isEnabled(context)) return

    // h is filled from f only when it is unset and c_2.F(f) holds, so later reads reuse it.
    if (remoteMessage.h == null && c_2.F(remoteMessage.f)) {
      remoteMessage.h = t_2(c_2(remoteMessage.f))
    }

    val notification = remoteMessage.h
    val data = remoteMessage.N()
    // Malformed custom JSON becomes null instead of throwing.
    val custom = data["custom"]?.let { runCatching { JSONObject(it) }.getOrNull() }

    // Notification fields win over data keys; body falls back from "body" to "alert".
    val title = notification?.a ?: data["title"]
    val body = notification?.b ?: data["body"] ?: data["alert"]
    val push =
      if (!title.isNullOrBlank() || !body.isNullOrBlank()) {
        t_2(
          title?.takeUnless { it.isBlank() },
          body,
          notification?.c?.let(Uri::parse)?.toString() ?: data["image"] ?: data["bicon"],
          PushNotifications.parseUri(data["url"])
            ?: PushNotifications.parseUri(data["link"])
            ?: PushNotifications.parseUri(notification?.d?.toString())
              ?: PushNotifications.parseUri(custom?.optString("u")),
          notification?.e,
        )
      } else null
    if (push == null) return

    PushNotifications.ensureChannels(context)

    // The same message id always yields the same notification id, so a redelivered message
    // replaces its notification.
    val notificationId =
      (remoteMessage.f.getString("google.message_id")
          ?: remoteMessage.f.getString("message_id"))
        ?.hashCode()
        ?: System.currentTimeMillis().toInt()

    val notificationManager = g0_2(context)
    // A requested channel that does not exist falls back to the default one.
    val channelId =
      push.e?.takeIf { id ->
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
          j3.o_2.e(notificationManager.b, id) != null
      } ?: "jalvetix_notifications"
    val builder = a0_2(context, channelId)
    builder.s.icon = R.drawable.ic_notification
    builder.o = context.getColor(R.color.accent)
    builder.e = a0_2.b(push.a ?: context.applicationInfo.loadLabel(context.packageManager))
    builder.f = a0_2.b(push.b)
    builder.c(true)
    builder.j = 0

    val tapIntent =
      when {
        // Without a link, the launch intent carries every data entry as an extra; with no launch
        // intent, no tap action is set.
        push.d != null ->
          Intent(Intent.ACTION_VIEW, push.d).addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP,
          )
        else ->
          context.packageManager.getLaunchIntentForPackage(context.packageName)?.also { intent ->
            for ((key, value) in remoteMessage.N()) intent.putExtra(key, value)
          }?.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP,
          )
      }
    tapIntent
      ?.let {
        // The notification id as request code keeps pending intents of different notifications
        // apart.
        PendingIntent.getActivity(
          context, notificationId, it,
          PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
      }
      ?.let { builder.g = it }

    // With an image: a reduced large icon plus the full picture in the expanded view.
    val bitmap = push.c?.let(::loadBitmap)
    if (bitmap != null) {
      val largeIcon = IconCompat(1)
      largeIcon.b = NotificationCompat.reduceLargeIconSize(builder.a, bitmap)
      builder.h = largeIcon
      val style = j3.t_2()
      val picture = IconCompat(1)
      picture.b = bitmap
      style.d = picture
      style.e = null
      style.f = true
      style.b = a0_2.b(push.b)
      style.c = true
      builder.d(style)
    } else if (!push.b.isNullOrBlank()) {
      // Without an image, long bodies still expand.
      val style = j3.u_2()
      style.d = a0_2.b(push.b)
      builder.d(style)
    }

    try {
      // A SecurityException while posting is logged and the message is dropped.
      notificationManager.a(builder.a(), notificationId)
    } catch (e: SecurityException) {
      Log.w("PushNotifications", "Notification not posted", e)
    }
  }

  /** Fetches an image of at most 8 MiB and decodes it downsampled by a power of two. */
  private fun loadBitmap(imageUrl: String): Bitmap? {
    val url = PushNotifications.parseUri(imageUrl) ?: return null
    return try {
      val builder = SharedHttpClient.SHARED.newBuilder()
      builder.b(10L, TimeUnit.SECONDS)
      val bytes =
        builder.build()
          .newCall(Request.Builder().url(url.toString()).build())
          .execute()
          .use { response ->
            val body = response.body
            // The declared length is checked first; OkHttp reports -1 when unknown, so the actual
            // size is checked again below.
            if (body == null || !response.isSuccessful || body.contentLength() > 8_388_608L) null
            else body.bytes()
          }
      if (bytes == null || bytes.size > 8_388_608) null
      else {
        val bounds =
          BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // This pass reads only the dimensions, without allocating pixels.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        // Double the sample size while the halved longer side is still at least 1440 px.
        var sample = 1
        while (max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 1440) sample *= 2
        // Example: 4000x3000 gives sample 2 (2000 ≥ 1440, 1000 < 1440), decoding to 2000x1500.
        BitmapFactory.decodeByteArray(
          bytes, 0, bytes.size,
          BitmapFactory.Options().apply { inSampleSize = sample },
        )
      }
    } catch (e: Exception) {
      Log.w("PushNotifications", "Notification image failed: $imageUrl", e)
      null
    } catch (e: OutOfMemoryError) {
      // Running out of memory drops the image; the notification still posts as text.
      null
    }
  }

  override fun onNewToken(token: String) {
    val context = applicationContext
    PushNotifications.updateRegistration(context, true)
  }
}
