/*
 * Checks that a data-only push message turns into one notification with the message's title, a
 * large icon and a tap action. The served catalogue stays up only while onMessageReceived runs,
 * because the image URL points at it. The assertions then read the posted notification from
 * Robolectric's shadow NotificationManager.
 */
package dev.ralvirex.frames.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.jalvetix.stockwallpapers.PushMessagingService
import dev.ralvirex.frames.serveCatalogue
import dev.ralvirex.frames.stopServing
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushMessagingServiceTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun aMessageWithAServedImageShowsItsTitleAndOpensItsLink() {
        val server = serveCatalogue()
        try {
            // Every field travels in the data map, so the app's service, not the platform, builds
            // the notification.
            val message = RemoteMessage.Builder("app@fcm.googleapis.com").setMessageId("m1").setData(
                mapOf(
                    "title" to "New drops", "body" to "Fresh wallpapers",
                    "image" to "http://localhost:8765/images/forest-dawn.png", "url" to "https://example.org/new",
                ),
            ).build()
            Robolectric.setupService(PushMessagingService::class.java).onMessageReceived(message)
        } finally {
            stopServing(server)
        }

        // single fails if no notification or more than one was posted.
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("New drops", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // A large icon is expected because the message carried an image.
        assertNotNull(posted.getLargeIcon())
        // savedIntent is the intent wrapped in the content PendingIntent, so a tap opens the
        // message's url with a view action.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, tap.action)
        assertEquals(Uri.parse("https://example.org/new"), tap.data)
    }
}
