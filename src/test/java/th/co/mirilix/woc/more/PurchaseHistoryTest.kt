/*
 * Opens Activity_Test and reads its two history fields once the online field no longer shows "-".
 * It checks their size-and-json format with no purchase, then with one purchase added to
 * BillingClient's list.
 */
package th.co.mirilix.woc.more

import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import th.co.mirilix.woc.AppTest
import th.co.mirilix.woc.R

class PurchaseHistoryTest : AppTest() {

    @After
    fun unpaid() = BillingClient.purchases.clear()

    private fun shown(): List<String> {
        val a = Robolectric.buildActivity(Activity_Test::class.java).setup().get()
        waitFor { a.findViewById<TextView>(R.id.txtHistoryOnline).text != "-" }
        return listOf(R.id.txtHistory, R.id.txtHistoryOnline).map { a.findViewById<TextView>(it).text.toString() }
    }

    @Test
    fun historyShowsStorePurchases() {
        assertEquals(listOf("Size = 0 \n json = ", "Size = 0 \n json = HISTORY  : "), shown())

        val json = """{"orderId":"GPA.1","productId":"imc_woc_magazine_annual","purchaseTime":1714531845000}"""
        BillingClient.purchases.add(Purchase(json, "sig"))
        // The first field ends the json with "+" and a newline, while the second field prefixes it
        // with "HISTORY  : ".
        assertEquals(listOf("Size = 1 \n json = $json+\n", "Size = 1 \n json = HISTORY  : $json"), shown())
    }
}
