/*
 * Tests Fragment_Home, the fragment startMain shows first. It checks the year headers, a month
 * cover, the ad pager inside `frame` with its strip height, and the checkout URL saved to
 * preferences. It also checks that with no ads the slideshow and app bar stay hidden until loadAPI
 * brings ads back, and that loadAPI sends another /twoc request. The server lives in AppTest's
 * companion object, shared by every test, so the @After method puts the ads back.
 */
package th.co.mirilix.woc.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.StubData
import th.co.mirilix.woc.AppTest
import th.co.mirilix.woc.R
import th.co.mirilix.woc.z_util.JPreference

class HomeTest : AppTest() {

    /**
     * Restores the shared ads list after each test, so a test that empties it does not affect
     * later ones.
     */
    @After
    fun restoreAds() {
        server.ads.clear()
        server.ads.addAll(StubData.ads)
    }

    @Test
    fun homeShowsYearsCoversAdsAndKeepsCheckout() {
        val activity = startMain()
        val list = activity.findViewById<RecyclerView>(R.id.rvMain)
        waitFor { list.adapter != null && activity.findViewById<ViewPager>(R.id.viewpager).adapter != null }
        settle()
        layout(activity.window.decorView)
        val shown = texts(list)
        assertEquals(listOf("นิตยสารปี 2024", "นิตยสารปี 2023", "นิตยสารปี 2022"), shown.filter { it.startsWith("นิตยสารปี") })
        assertTrue(shown.toString(), shown.contains("ฉบับเดือน พฤษภาคม"))
        assertEquals(3, activity.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.frame).visibility)
        val width = activity.resources.displayMetrics.widthPixels
        val strip = activity.findViewById<ViewPager>(R.id.viewpager).getChildAt(0).findViewById<View>(R.id.lnAds)
        // width * 2 / 3 uses integer division and then width / 1.77f is subtracted; for width 1080
        // that is 720 - 610.17 = 109.83, which toInt makes 109.
        assertEquals((width * 2 / 3 - width / 1.77f).toInt(), strip.layoutParams.height)

        val prefs = JPreference(activity, activity.getString(R.string.CONFIG_USER))
        // The checkout address is stored under KEYWORD_CHECKOUT in the CONFIG_USER preferences.
        assertEquals(server.baseUrl + "/web/checkout", prefs.getString(activity.getString(R.string.KEYWORD_CHECKOUT), ""))
    }

    @Test
    fun emptyAdsHideTheSlideShowUntilARefreshBringsAds() {
        server.ads.clear()
        val activity = startMain()
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        waitFor { pager.adapter != null }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.frame).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.appBarHome).visibility)
        server.ads.addAll(StubData.ads)
        (activity.supportFragmentManager.findFragmentById(R.id.FMContainerMain) as Fragment_Home).loadAPI()
        waitFor { pager.adapter!!.count == 3 }
        val bar = activity.findViewById<View>(R.id.appBarHome)
        assertEquals(View.VISIBLE, bar.visibility)
        // Once ads arrive, the bar is shown at two thirds of the screen width, e.g. 720 for width
        // 1080.
        assertEquals(activity.resources.displayMetrics.widthPixels * 2 / 3, bar.layoutParams.height)
    }

    @Test
    fun pullToRefreshLoadsAgain() {
        val activity = startMain()
        waitFor { activity.findViewById<RecyclerView>(R.id.rvMain).adapter != null }
        // Counts the /twoc requests seen so far, so the wait below passes only on a new one.
        val before = server.requests.count { it.endsWith("/twoc") }
        val home = activity.supportFragmentManager.findFragmentById(R.id.FMContainerMain) as Fragment_Home
        home.loadAPI()
        waitFor { server.requests.count { it.endsWith("/twoc") } > before }
    }
}
