/*
 * Checks what a tap on the May 2024 cover in Home does, with and without a purchase in the billing
 * client's list. Both tests go through tapMayCover, which waits for the Home list, lays out the
 * window and clicks the first cover card whose issue text names May. The @After hook empties the
 * purchases so a VIP state never carries into the next test.
 */
package th.co.mirilix.woc.pdf

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import th.co.mirilix.woc.AppTest
import th.co.mirilix.woc.R
import th.co.mirilix.woc.main.Activity_Main
import th.co.mirilix.woc.payment.Activity_Package
import th.co.mirilix.woc.z_util.Util

/** Job 3: a cover tap in Home opens the issue for VIP members, else the subscribe alert. */
class ReadIssueTest : AppTest() {

    /**
     * Runs after each test, so a purchase added by one test is gone before the next one starts the
     * app.
     */
    @After
    fun unpaid() = BillingClient.purchases.clear()

    private fun tapMayCover(activity: Activity_Main) {
        waitFor { activity.findViewById<RecyclerView>(R.id.rvMain).adapter != null }
        settle()
        layout(activity.window.decorView)
        // Depth-first search over the view tree: returns the cvMag card whose txtMag text holds
        // the May month name, otherwise recurses into each child of a ViewGroup and keeps the
        // first hit.
        fun find(v: View): View? = if (v.id == R.id.cvMag && (v.findViewById<TextView>(R.id.txtMag).text.contains("พฤษภาคม"))) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(activity.window.decorView)!!.performClick()
    }

    @Test
    fun withoutPackageTheCoverShowsTheSubscribeAlertThatOpensThePackages() {
        val activity = startMain()
        tapMayCover(activity)
        // Without a purchase the app must not treat the member as VIP.
        assertFalse(Util.getVip(activity))
        val alert = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.Alert_PDF), alert.findViewById<TextView>(R.id.txtTrial).text.toString())
        alert.findViewById<View>(R.id.btnTrial).performClick()
        assertEquals(Activity_Package::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(alert.isShowing)
    }

    @Test
    fun withAPackageTheCoverOpensTheIssue() {
        // imc_woc_magazine_annual is the yearly plan in StubData.plans, so reading this purchase
        // should make the member VIP.
        BillingClient.purchases.add(Purchase("""{"productId":"imc_woc_magazine_annual","orderId":"GPA.1","purchaseTime":1700000000000}""", "sig"))
        val activity = startMain()
        // The purchase is read after the activity starts; a tap before VIP is set would show the
        // subscribe alert instead.
        waitFor { Util.getVip(activity) }
        tapMayCover(activity)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Activity_Pdf::class.java.name, started.component!!.className)
        // The May 2024 issue has ym 202405, which gives both the PDF path and the folder; issues
        // are numbered from 201, so it is number 211.
        assertEquals(server.baseUrl + "/files/pdf/twoc-202405.pdf", started.getStringExtra("url"))
        assertEquals("202405", started.getStringExtra("folder"))
        assertEquals("No. 211 พฤษภาคม 2024", started.getStringExtra("issue"))
    }
}
