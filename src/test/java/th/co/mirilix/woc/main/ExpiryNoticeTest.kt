/*
 * Drives the expiry notice end to end: addCurrentTime schedules an alarm, the shadow alarm manager
 * fires the next scheduled one, and the notification's title, text and tap link are read back. The
 * first call expects built-in defaults. The test then stores values under the user config keys and
 * expects the notice to show them instead.
 */
package th.co.mirilix.woc.main

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import th.co.mirilix.woc.AppTest
import th.co.mirilix.woc.R
import th.co.mirilix.woc.z_util.JPreference
import th.co.mirilix.woc.z_util.addCurrentTime
import th.co.mirilix.woc.z_util.date

class ExpiryNoticeTest : AppTest() {

    /** Sets the alarm as a purchase does, fires it, and returns the notice's title, text and link. */
    private fun fire(app: Context): List<String> {
        app.addCurrentTime(date(System.currentTimeMillis()), 1)
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        alarms.fireAlarm(alarms.peekNextScheduledAlarm())
        settle()
        // The notice is read by id 0, so the receiver must post it under that id. The link is the
        // data of the single intent saved in its content PendingIntent.
        val n = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(0)
        val link = shadowOf(n.contentIntent).savedIntents.single().data.toString()
        return listOf("${n.extras.getCharSequence(Notification.EXTRA_TITLE)}", "${n.extras.getCharSequence(Notification.EXTRA_TEXT)}", link)
    }

    @Test
    fun alarmShowsNoticeFromPrefsOrDefaults() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(listOf("Package will expire", "The next 2 months the package will expire", "https://www.shop.example/"), fire(app))

        val prefs = JPreference(app, app.getString(R.string.CONFIG_USER))
        prefs.putString(app.getString(R.string.KEYWORD_TITLE_EXPIRED), "Ends 2024-06-01")
        prefs.putString(app.getString(R.string.KEYWORD_DETAIL_EXPIRED), "Renew to keep reading")
        // Uses the test server's base URL so the notice's link can be compared exactly.
        prefs.putString(app.getString(R.string.KEYWORD_CHECKOUT), server.baseUrl + "/web/checkout")
        assertEquals(listOf("Ends 2024-06-01", "Renew to keep reading", server.baseUrl + "/web/checkout"), fire(app))
    }
}
