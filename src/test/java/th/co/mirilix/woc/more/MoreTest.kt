/*
 * Covers the More tab and the news list under it. openMore switches tabs and waits until the swipe
 * refresh is disabled and the privacy row has a listener. click taps a row, idles the main looper
 * and returns the next started activity. The tests compare the guest and VIP views and check that
 * rows open web pages, screens or fragments. The news tests lay out the window so the end of the
 * list is reached, then run main-looper tasks one at a time to watch paging.
 */
package th.co.mirilix.woc.more

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import th.co.mirilix.woc.AppTest
import th.co.mirilix.woc.R
import th.co.mirilix.woc.main.Activity_Main
import th.co.mirilix.woc.more.about.Fragment_About
import th.co.mirilix.woc.more.news.Fragment_Autoinfo
import th.co.mirilix.woc.more.news.ViewModel_News
import th.co.mirilix.woc.payment.Activity_Package
import th.co.mirilix.woc.webview.Activity_Webview
import th.co.mirilix.woc.z_util.JPreference

class MoreTest : AppTest() {

    @After
    fun unpaid() { BillingClient.purchases = mutableListOf() }

    private fun Activity_Main.shown() = supportFragmentManager.findFragmentById(R.id.FMContainerMain)
    /**
     * Reads the stored guest id, which the VIP test uses as the server's member key.
     */
    private fun Activity_Main.guestId() =
        JPreference(this, getString(R.string.CONFIG_USER)).getString(getString(R.string.KEYWORD_GUESTID), "")!!

    /** Taps the More tab and waits for the profile and the rules to come back. */
    private fun openMore(activity: Activity_Main): View {
        activity.findViewById<AHBottomNavigation>(R.id.bottomNavigationMain).setCurrentItem(1)
        waitFor { activity.shown() is Fragment_More }
        val view = activity.shown()!!.requireView()
        waitFor { !view.findViewById<SwipeRefreshLayout>(R.id.swipeMore).isEnabled && view.findViewById<View>(R.id.lnPAP).hasOnClickListeners() }
        return view
    }

    private fun click(activity: Activity_Main, id: Int): Intent? {
        activity.findViewById<View>(id).performClick()
        // Idling lets work posted by the click run before the started activity or shown fragment
        // is read.
        shadowOf(activity.mainLooper).idle()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun moreShowsGuestRowsAndOpensRulesAndScreens() {
        val activity = startMain()
        val view = openMore(activity)
        layout(activity.window.decorView)
        assertEquals("สมาชิกทั่วไป", view.findViewById<TextView>(R.id.txtStatus).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.lnMember).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.lnProfile).visibility)

        assertEquals(Uri.parse(server.baseUrl + "/web/privacy"), click(activity, R.id.lnPAP)!!.data)
        assertEquals(Uri.parse(server.baseUrl + "/web/terms"), click(activity, R.id.lnTOU)!!.data)
        assertEquals(Activity_Package::class.java.name, click(activity, R.id.lnMember)!!.component!!.className)
        assertEquals(Activity_Test::class.java.name, click(activity, R.id.lnTHistory)!!.component!!.className)
        click(activity, R.id.lnAbout)
        assertTrue(activity.shown() is Fragment_About)
        activity.supportFragmentManager.popBackStack()
        waitFor { activity.shown() is Fragment_More }
        click(activity, R.id.lnAutoinfo)
        assertTrue(activity.shown() is Fragment_Autoinfo)
    }

    @Test
    fun vipMemberSeesNameIdPackageAndProfileRow() {
        // Hands BillingClient a half-year purchase dated now before start. The test then waits
        // until the server marks the guest id as VIP.
        BillingClient.purchases = mutableListOf(Purchase(
            """{"productId":"imc_woc_magazine_halfannual","orderId":"o-1","purchaseTime":${System.currentTimeMillis()}}""", ""))
        val activity = startMain()
        val id = activity.guestId()
        waitFor { server.users[id]?.get("vip_status") == "Y" }
        // Names are added on the server only after the purchase is reported, so the shown account
        // must come from the load done when More opens. The names appear joined with no space.
        server.users[id]!! += mapOf("first_name" to "Ann", "last_name" to "Lee")
        val view = openMore(activity)
        assertEquals("AnnLee", view.findViewById<TextView>(R.id.txtAccount).text.toString())
        assertEquals("(id=$id)", view.findViewById<TextView>(R.id.txtID).text.toString())
        assertEquals("Half year", view.findViewById<TextView>(R.id.txtStatus).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.lnMember).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.lnProfile).visibility)
    }

    private fun openNews(activity: Activity_Main): RecyclerView {
        openMore(activity)
        click(activity, R.id.lnAutoinfo)
        val list = activity.findViewById<RecyclerView>(R.id.rvNews)
        waitFor { list.adapter != null }
        return list
    }

    @Test
    fun newsShowsCardsAndOpensTheLink() {
        val activity = startMain()
        val list = openNews(activity)
        layout(activity.window.decorView)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(listOf("Auto News", "Motor show opens its doors", "Motor show opens its doors – the details in brief.",
            "20 May 24 09:30"), texts(first))
        waitFor { first.findViewById<ImageView>(R.id.imgCover).drawable != null }
        assertTrue(server.requests.contains("GET /files/img/newsmedium-5001.png"))
        first.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Activity_Webview::class.java.name, opened.component!!.className)
        assertEquals(server.baseUrl + "/web/news/5001", opened.getStringExtra("url"))
    }

    @Test
    fun scrollingToTheEndShowsLoadingRowThenAppendsNextPage() {
        val activity = startMain()
        val list = openNews(activity)
        assertEquals(5, list.adapter!!.itemCount)
        var inserted = false
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted = true }
        })
        layout(activity.window.decorView) // the whole first page is on screen: its end is reached
        // Runs at most 100 tasks and stops as soon as an insert is seen, so the loading row is
        // caught before the next page replaces it.
        repeat(100) { if (!inserted) shadowOf(activity.mainLooper).runOneTask() }
        layout(activity.window.decorView)
        // Position 5 is one past the five first-page items, which is where the loading row sits.
        assertTrue(list.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<View>(R.id.progressBar1).isShown)
        waitFor { list.adapter!!.itemCount >= 10 }
        // Once the second page has arrived, position 5 holds its first card instead of the loading
        // row, and that card's second text is its title.
        list.scrollToPosition(9)
        layout(activity.window.decorView)
        assertEquals("Rally season kicks off", texts(list.findViewHolderForAdapterPosition(5)!!.itemView)[1])
    }

    @Test
    fun aFailedNextPageDropsItsLoadingRowAndTheNextScrollTriesAgain() {
        val activity = startMain()
        val list = openNews(activity)
        val news = activity.supportFragmentManager.findFragmentById(R.id.FMContainerMain) as Fragment_Autoinfo
        // Marking /api/model as down makes the next-page request fail. The finally block clears it
        // so later steps and tests see a working server.
        server.down += "/api/model"
        try {
            layout(activity.window.decorView)
            repeat(100) { if (!news.isLoading) shadowOf(activity.mainLooper).runOneTask() }
            waitFor { !news.isLoading }
            // Five items after the failure means the loading row was removed and nothing was
            // added.
            assertEquals(5, list.adapter!!.itemCount)
        } finally { server.down.clear() }
        layout(activity.window.decorView)
        repeat(100) { if (!news.isLoading) shadowOf(activity.mainLooper).runOneTask() }
        waitFor { list.adapter!!.itemCount >= 10 }
        // The failed try did not advance the counter: page was 2 after the first load, stayed 2
        // after the failure, and is 3 after the second page loads.
        assertEquals(3, news.page)
    }

    @Test
    fun newsRebuiltWithANewViewKeepsItsListAndNextPage() {
        val activity = startMain()
        openNews(activity)
        val news = activity.supportFragmentManager.findFragmentById(R.id.FMContainerMain) as Fragment_Autoinfo
        // Replacing the news fragment and popping back rebuilds its view while the same instance
        // remains. The asserts check that the list and page survived without a new load.
        activity.supportFragmentManager.beginTransaction().replace(R.id.FMContainerMain, Fragment()).addToBackStack(null).commit()
        settle()
        activity.supportFragmentManager.popBackStack()
        settle()
        assertEquals(5, activity.findViewById<RecyclerView>(R.id.rvNews).adapter!!.itemCount)
        assertEquals(2, news.page)
    }

    @Test
    fun newestDateIsKeptForSectionsTwoAndThree() {
        val activity = startMain()
        val prefs = JPreference(activity, activity.getString(R.string.CONFIG_USER))
        val news = ViewModel_News(activity.lifecycle, activity)
        // Loads sections "2" and "3" at page 1. Each stores its newest item's date-time under its
        // own preference key, and each wait needs that key to become non-empty.
        news.loadAPI("", "2", 1)
        waitFor { prefs.getString(activity.getString(R.string.KEYWORD_DATETIME_NEWS), "") != "" }
        news.loadAPI("", "3", 1)
        waitFor { prefs.getString(activity.getString(R.string.KEYWORD_DATETIME_DOC), "") != "" }
        assertEquals("2024-05-20 09:30:00", prefs.getString(activity.getString(R.string.KEYWORD_DATETIME_NEWS), ""))
        assertEquals("2024-05-18 05:30:00", prefs.getString(activity.getString(R.string.KEYWORD_DATETIME_DOC), ""))
    }
}
