package push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Build
import com.google.firebase.messaging.FirebaseMessaging
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.Preferences
import dev.ralvirex.frames.utils.ReleaseSafeLog

/** What a push message shows: title, body, image URL, the link a tap opens, and its channel. */
data class PushPayload(
    val title: String?,
    val body: String?,
    val imageUrl: String?,
    val link: Uri?,
    val channelId: String?,
)

/** The app's push notifications: the user's setting, the channel, and this install's registration. */
object PushNotifications {

    const val DEFAULT_CHANNEL_ID = "jalvetix_notifications"

    /** The topic the app's pushes are sent to. */
    private const val TOPIC = "all"

    /** The user's notifications setting (Settings → Notifications). */
    fun isEnabled(context: Context): Boolean = Preferences(context).notificationsEnabled

    /** A link with a scheme, or null for a blank or unparsable value. */
    fun parseUri(value: String?): Uri? =
        value?.trim()?.takeIf { it.isNotEmpty() }?.let(Uri::parse)?.takeIf { !it.scheme.isNullOrEmpty() }

    fun ensureChannels(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(
                DEFAULT_CHANNEL_ID, context.getString(R.string.notifications), NotificationManager.IMPORTANCE_DEFAULT,
            ),
        )
    }

    /**
     * Subscribes this install (its current token) to the app's topic when [subscribe] holds and the
     * user's setting allows notifications, and unsubscribes it otherwise.
     */
    fun updateRegistration(context: Context, subscribe: Boolean) {
        runCatching {
            val messaging = FirebaseMessaging.getInstance()
            if (subscribe && isEnabled(context)) messaging.subscribeToTopic(TOPIC) else messaging.unsubscribeFromTopic(TOPIC)
        }.onFailure { ReleaseSafeLog.w("PushNotifications", "Push registration not updated", it) }
    }
}
