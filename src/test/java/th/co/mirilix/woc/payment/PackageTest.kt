/*
 * Tests Activity_Package, which lists three SKUs and preselects one. After a purchase it must
 * schedule an expiry alarm, turn VIP on, report the purchase to the server and finish. A fixed
 * guest id is stored before each test so the report can be matched, and the purchase list is
 * cleared after each test.
 */
package th.co.mirilix.woc.payment

import android.app.AlarmManager
import android.content.Context
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import th.co.mirilix.woc.AppTest
import th.co.mirilix.woc.R
import th.co.mirilix.woc.main.AlarmReceiver
import th.co.mirilix.woc.z_util.JPreference
import th.co.mirilix.woc.z_util.Util
import java.util.Calendar

class PackageTest : AppTest() {
    private val guest = "guest-package-test"
    private val bought = 1714531845000L // 2024-05-01, to the second

    @Before
    fun keepGuest() {
        val app = RuntimeEnvironment.getApplication()
        JPreference(app, app.getString(R.string.CONFIG_USER)).putString(app.getString(R.string.KEYWORD_GUESTID), guest)
    }

    @After
    fun unpaid() = BillingClient.purchases.clear()

    private fun purchase(sku: String) =
        Purchase("""{"orderId":"GPA.$sku","productId":"$sku","purchaseTime":$bought}""", "sig")

    private fun open(): Activity_Package {
        val a = Robolectric.buildActivity(Activity_Package::class.java).setup().get()
        // The screen is used only after the SKU details have loaded, which the wait on skuDetails
        // marks.
        waitFor { a.skuDetails != null }
        return a
    }

    /**
     * The selected package's image has alpha 1 and the others have 0.7.
     */
    private fun alphas(a: Activity_Package) = listOf(R.id.imgPackage1, R.id.imgPackage2, R.id.imgPackage3).map { a.findViewById<ImageView>(it).alpha }

    private fun alarmAt(a: Activity_Package) = shadowOf(a.getSystemService(Context.ALARM_SERVICE) as AlarmManager).peekNextScheduledAlarm()

    /** The purchase second (as the app keeps it) plus the months, in the device's zone. */
    private fun expiry(months: Int) = Calendar.getInstance().apply { timeInMillis = bought; add(Calendar.MONTH, months) }.timeInMillis

    @Test
    fun packagesPreselectSwitchAndPurchaseSetsAlarmVipAndReports() {
        val a = open()
        assertEquals(a.skuList, a.m_skuDetailsList.map { it.sku })
        assertFalse(a.progressDialog.isShowing)
        assertEquals(a.skuList[0], a.skuDetails!!.sku)
        // Images and SKUs are not in the same order. At start image 2 is highlighted with
        // skuList[0]. Tapping image 1 selects skuList[1], and tapping image 3 selects skuList[2].
        assertEquals(listOf(0.7f, 1f, 0.7f), alphas(a))
        val text = a.findViewById<TextView>(R.id.txtPackageDetail).text as Spanned
        assertEquals(a.getString(R.string.Text_Package_2), text.toString())
        val span = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        // Only the first 28 characters of the detail text carry the highlight color.
        assertEquals(listOf(0, 28), listOf(text.getSpanStart(span), text.getSpanEnd(span)))
        assertEquals(ContextCompat.getColor(a, R.color.colorHighlight), span.foregroundColor)

        a.findViewById<ImageView>(R.id.imgPackage1).performClick()
        assertEquals(listOf(1f, 0.7f, 0.7f), alphas(a))
        assertEquals(a.getString(R.string.Text_Package_1), a.findViewById<TextView>(R.id.txtPackageDetail).text.toString())
        assertEquals(a.skuList[1], a.skuDetails!!.sku)
        a.findViewById<ImageView>(R.id.imgPackage3).performClick()
        assertEquals(listOf(0.7f, 0.7f, 1f), alphas(a))
        assertEquals(a.getString(R.string.Text_Package_3), a.findViewById<TextView>(R.id.txtPackageDetail).text.toString())
        assertEquals(a.skuList[2], a.skuDetails!!.sku)

        BillingClient.purchases.add(purchase(a.skuList[2]))
        a.findViewById<TextView>(R.id.btnContinue).performClick()
        waitFor { a.isFinishing }
        val alarm = alarmAt(a)!!
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(expiry(12), alarm.triggerAtMs)
        assertEquals(AlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        assertTrue(Util.getVip(a))
        val sent = server.purchases.last()
        // The report carries the stored guest id as user, the literal magazine and os values, the
        // SKU, and the purchase's json unchanged.
        assertEquals(listOf(guest, "twoc", "android", a.skuList[2]), listOf(sent.iduser, sent.magazine, sent.os, sent.sku))
        assertEquals(purchase(a.skuList[2]).originalJson, sent.originalJson)
    }

    @Test
    fun alarmMonthsFollowTheSku() {
        val a = open()
        val before = server.purchases.size
        // skuList order maps to 1, 6 and 12 months. Each check after onPurchasesUpdated holds only
        // if the new alarm takes the place of the previous one as the next scheduled alarm.
        for ((sku, months) in a.skuList.zip(listOf(1, 6, 12))) {
            a.onPurchasesUpdated(BillingClient.BillingResponse.OK, mutableListOf(purchase(sku)))
            assertEquals(sku, expiry(months), alarmAt(a)!!.triggerAtMs)
        }
        waitFor { server.purchases.size == before + 3 } // all three reported before the next test counts
    }

    @Test
    fun unpaidFlowLeavesVipOffAndScreenOpen() {
        val a = open()
        val before = server.purchases.size
        // Continuing with an empty purchase list must leave VIP off, schedule no alarm, report
        // nothing and keep the screen open.
        a.findViewById<TextView>(R.id.btnContinue).performClick()
        settle()
        assertFalse(Util.getVip(a))
        assertNull(alarmAt(a))
        assertEquals(before, server.purchases.size)
        assertFalse(a.isFinishing)
    }
}
