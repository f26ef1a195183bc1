/*
 * Feeds FCMMessageService messages built from a Bundle in the shape FCM delivers them, then
 * inspects the NotificationManager for what was posted. The first test also checks that the
 * manifest registers the service for the messaging event.
 */
package th.co.mirilix.woc.z_service

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import th.co.mirilix.woc.AppTest
import th.co.mirilix.woc.main.Activity_Main

class PushTest : AppTest() {

    /**
     * Sets up the service, builds a bundle with a topic sender and the given key-value pairs,
     * hands it to onMessageReceived, and returns the system NotificationManager for the checks.
     */
    private fun receive(vararg fields: Pair<String, String>): NotificationManager {
        val service = Robolectric.setupService(FCMMessageService::class.java)
        val bundle = Bundle().apply { putString("from", "/topics/woc"); fields.forEach { putString(it.first, it.second) } }
        service.onMessageReceived(RemoteMessage(bundle))
        return service.getSystemService(NotificationManager::class.java)
    }

    @Test
    fun notificationMessageShowsItsBodyAndOpensMain() {
        val app = RuntimeEnvironment.getApplication()
        val found = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
        assertTrue(found.any { it.serviceInfo.name == FCMMessageService::class.java.name })

        // With gcm.notification.e set to 1, RemoteMessage reads the gcm.notification keys as a
        // notification payload with this title and body.
        val manager = receive("gcm.notification.e" to "1", "gcm.notification.title" to "New issue",
            "gcm.notification.body" to "Issue 211 is out")
        val shown = shadowOf(manager).allNotifications.single()
        assertEquals("Issue 211 is out", shadowOf(shown).contentText)
        // The notification's tap intent must open Activity_Main.
        val opens = shadowOf(shown.contentIntent).savedIntent
        assertEquals(Activity_Main::class.java.name, opens.component!!.className)
    }

    @Test
    fun dataOnlyMessageShowsNoNotification() {
        // There are no gcm.notification keys, so the message has no notification part and nothing
        // is posted.
        val manager = receive("issue" to "211", "action" to "open")
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }
}
