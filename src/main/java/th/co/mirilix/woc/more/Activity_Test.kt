/*
 * Connects to Google Play Billing when the screen is created and, once setup reports OK and the
 * client is ready, shows the user's subscription purchases in two text views. Setup is
 * asynchronous: loadProductIAB builds the client and starts the connection, and only the setup
 * callback calls checkHistory. checkHistory fills txtHistoryOnline from an asynchronous history
 * query and txtHistory from the cached purchase list, so the two views can be filled in either
 * order.
 */
package th.co.mirilix.woc.more

import android.os.Bundle
import android.util.Log
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener

import th.co.mirilix.woc.R

class Activity_Test : AppCompatActivity() , PurchasesUpdatedListener {
    /**
     * Assigned in loadProductIAB, so checkHistory can only run after that assignment.
     */
    private lateinit var billingClient: BillingClient
    val activity: Activity_Test = this
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        loadProductIAB()
    }

    /**
     * Purchase-flow results are only printed, and nothing in this class starts a purchase flow.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        println("onPurchasesUpdated: $responseCode")
    }

    fun loadProductIAB(){
        billingClient = BillingClient.newBuilder(activity).setListener(this).build()
        billingClient.startConnection(object : BillingClientStateListener {
            // Any response other than OK is only logged, so both text views keep their layout
            // text.
            override fun onBillingSetupFinished(billingResponseCode: Int) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    Log.v("BILLING","OK")
                    // The billing client is ready. You can query purchases here.
                    if(billingClient.isReady){
                        checkHistory()
                    }else{
                        Log.v("BILLING","Client not ready")
                    }
                }else{
                    Log.v("BILLING","BillingResponse $billingResponseCode")
                }
            }
            // Only a toast is shown and no reconnect is attempted, so checkHistory does not run
            // again until loadProductIAB is called.
            override fun onBillingServiceDisconnected() {
                Toast.makeText(activity,"BILLING | DISCONNECT",Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun checkHistory() {
        // The listener captures history and sizeHistory and updates them only when its callback
        // fires, which happens after checkHistory has returned.
        var history = "HISTORY  : "
        var sizeHistory = 0
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS,
            object : PurchaseHistoryResponseListener {
                override fun onPurchaseHistoryResponse(
                    i: Int,
                    purchasesList: MutableList<Purchase>?
                ) {
                    if (i== BillingClient.BillingResponse.OK && purchasesList != null){
                        sizeHistory = purchasesList.size
                        for (purchase: Purchase in purchasesList) {
                            // The JSON strings are joined with no separator, unlike the cached
                            // list below.
                            history = history + purchase.originalJson
                        }
                        val tv1 = findViewById<TextView>(R.id.txtHistoryOnline)
                        tv1.text = "Size = $sizeHistory \n json = $history"
                    }

                }

            })

        // This synchronous read of cached subscriptions runs without waiting for the history
        // callback above.
        val purchases = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        val responseCode = purchases.responseCode
        var data = ""
        if (responseCode == BillingClient.BillingResponse.OK) {
            val purchasesList = purchases.purchasesList
            var size = 0
            // A null list with an OK code leaves size at 0 and data empty, so the view shows "Size
            // = 0".
            if( purchasesList != null){
                size = purchasesList.size
                for (purchase: Purchase in purchasesList) {
                    // Each purchase's JSON is followed by "+" and a line break, so two purchases A
                    // and B give "A+\nB+\n".
                    data += purchase.originalJson + "+\n"
                }
            }
            val tv1 = findViewById<TextView>(R.id.txtHistory)
            tv1.text = "Size = $size \n json = $data"
        }
    }
}
