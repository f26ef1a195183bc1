/*
 * Starts the main activity and checks four things: the bottom bar titles, that the home fragment
 * fills the container, that the user is not VIP, and that a 32-hex-digit guest id is stored once
 * and kept when the activity starts again.
 */
package th.co.mirilix.woc.main

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import th.co.mirilix.woc.AppTest
import th.co.mirilix.woc.R
import th.co.mirilix.woc.home.Fragment_Home
import th.co.mirilix.woc.z_util.JPreference
import th.co.mirilix.woc.z_util.Util

class MainTest : AppTest() {

    @Test
    fun startShowsHomeTabsAndKeepsOneGuestId() {
        val activity = startMain()
        settle()
        val bar = activity.findViewById<AHBottomNavigation>(R.id.bottomNavigationMain)
        assertEquals(listOf("Home", "More"), (0 until bar.itemsCount).map { bar.getItem(it).getTitle(activity) })
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.FMContainerMain) is Fragment_Home)
        assertFalse(Util.getVip(activity))

        val prefs = JPreference(activity, activity.getString(R.string.CONFIG_USER))
        val guestId = prefs.getString(activity.getString(R.string.KEYWORD_GUESTID), "")!!
        // Passes the id as the assertion message, so a failed match prints the actual value.
        assertTrue(guestId, guestId.matches(Regex("[0-9a-f]{32}")))
        startMain()
        assertEquals(guestId, prefs.getString(activity.getString(R.string.KEYWORD_GUESTID), ""))
    }
}
