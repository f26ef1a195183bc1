/*
 * Lets the user pick one of three subscription packages and buy it through Google Play Billing,
 * then reports the purchase to a payment view model. onCreate creates the view model observer and
 * the billing client, connects, and queries subscription details for the three SKUs; after a
 * successful query the skuList[0] package is preselected. Taps on the package images change the
 * selected SkuDetails, and the continue button launches the billing flow for it. The purchase
 * result arrives in onPurchasesUpdated, which marks the user as VIP and sends the purchase JSON to
 * the view model, whose observed result then dismisses the progress dialog and navigates back.
 */
package th.co.mirilix.woc.payment

import android.app.Activity
import android.app.ProgressDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

import th.co.mirilix.woc.R
import th.co.mirilix.woc.detail.ViewModel_Payment
import th.co.mirilix.woc.z_util.CustomFontTextView
import th.co.mirilix.woc.z_util.CustomFontTextViewBold
import th.co.mirilix.woc.z_util.JCache
import th.co.mirilix.woc.z_util.Util
import th.co.mirilix.woc.z_util.addCurrentTime
import th.co.mirilix.woc.z_util.date
import th.co.mirilix.woc.z_util.multiColor

class Activity_Package : AppCompatActivity(), PurchasesUpdatedListener {

    /**
     * Used as the Context inside lambdas and anonymous objects, where `this` would refer to the
     * listener object rather than the activity.
     */
    val activity = this
    lateinit var jCache: JCache
    lateinit var progressDialog : ProgressDialog
    lateinit var viewPayment: ViewModel_Payment

    /**
     * The package the continue button will buy; while it is null, tapping continue does nothing.
     */
    var skuDetails : SkuDetails? = null

    /**
     * Index order matters: index 0 is shown on imgPackage2, index 1 on imgPackage1 and index 2 on
     * imgPackage3, and onPurchasesUpdated maps index 0 to 1, index 1 to 6 and anything else to 12.
     */
    var skuList = listOf("imc_woc_magazine_monthly_annual",
        "imc_woc_magazine_halfannual",
        "imc_woc_magazine_annual")
    /**
     * Assigned only when the SKU query returns OK with a non-empty list.
     */
    lateinit var m_skuDetailsList: List<SkuDetails>

    lateinit var billingClient: BillingClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package)
        // initParam must run before loadProductIAB, because it creates the billingClient that
        // loadProductIAB connects.
        initParam()
        loadProductIAB()
        setOnClick()
    }

    fun initParam() {
        jCache = JCache(activity)
        viewPayment = ViewModel_Payment(lifecycle, activity)
        // A non-null result leads to loadResultSuccess and a null result to loadResultFail; both
        // dismiss the dialog and go back.
        viewPayment.getResultMutableLiveResult().observe(activity, Observer { it ->
            if(it != null){
                loadResultSuccess()
            }else{
                loadResultFail()
            }
        })
        // setListener(this) routes purchase results from launchBillingFlow to onPurchasesUpdated.
        billingClient = BillingClient
            .newBuilder(activity)
            .setListener(this)
            .build()
    }

    fun loadProductIAB(){
        // The dialog shown here is dismissed by loadFinish inside the SKU query callback in
        // setProductInApp.
        loading(activity)
        billingClient.startConnection(object : BillingClientStateListener {
            // The SKU query runs only when the response is OK and the client reports ready; in
            // every other case the result is only logged.
            override fun onBillingSetupFinished(billingResponseCode: Int) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    Log.v("BILLING", "OK")
                    if (billingClient.isReady) {
                        setProductInApp()
                    } else {
                        Log.v("BILLING", "Client not ready")
                    }
                } else {
                    Log.v("BILLING", "BillingResponse " + billingResponseCode)
                }
            }
            override fun onBillingServiceDisconnected() {
                // A disconnection only shows a toast; no reconnect is attempted here.
                Toast.makeText(activity, "BILLING | DISCONNECT", Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun setProductInApp() {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.SUBS)
        // loadFinish runs in both branches, so the dialog closes whether the query succeeds or
        // fails.
        billingClient.querySkuDetailsAsync(params.build()) { responseCode, skuDetailsList ->
            if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                if (skuDetailsList.size > 0) {
                    this.m_skuDetailsList = skuDetailsList
                    // getSkuPackagePeriod selects skuList[0] and also highlights imgPackage2 as
                    // the default choice.
                    skuDetails = getSkuPackagePeriod()
                }
            } else {
                Log.v("BILLING", "Can't querySkuDetailsAsync" + responseCode)
            }
            loadFinish()
        }
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        if (responseCode == BillingClient.BillingResponse.OK
            && purchases != null
        ) {
            // Only the first purchase in the list is read; a missing SKU or JSON becomes an empty
            // string.
            val skuid         : String = purchases[0].sku ?: ""
            purchases[0].orderId
            val dateConverse  : String = date(purchases[0].purchaseTime)
            val receiveToken  : String = purchases[0].originalJson ?: ""

            // For example, the SKU "imc_woc_magazine_halfannual" equals skuList[1], so 6 is
            // passed; any SKU matching neither of the first two entries falls through to 12.
            if (skuid == skuList[0])
                addCurrentTime(dateConverse, 1)
            else if (skuid == skuList[1])
                addCurrentTime(dateConverse, 6)
            else
                addCurrentTime(dateConverse , 12)
            Util.setVip(activity, true)
            viewPayment.sendSuccessTransaction(receiveToken)
        }
    }

    /**
     * Each of the three getSku methods works the same way: it gives the chosen image full opacity
     * and the other two 0.7, sets the detail text, and searches m_skuDetailsList linearly for its
     * SKU. It returns null when the query did not return that SKU.
     */
    fun getSkuPackagePeriod() : SkuDetails? {
        val imgPackage1 = findViewById<ImageView>(R.id.imgPackage1)
        imgPackage1.alpha = 0.7f
        val imgPackage2 = findViewById<ImageView>(R.id.imgPackage2)
        imgPackage2.alpha = 1f
        val imgPackage3 = findViewById<ImageView>(R.id.imgPackage3)
        imgPackage3.alpha = 0.7f
        val txtPackageDetail = findViewById<CustomFontTextView>(R.id.txtPackageDetail)
        // Only this package's detail text is passed through multiColor with the highlight color.
        txtPackageDetail.text = multiColor(resources.getText(R.string.Text_Package_2).toString(),0,28,ContextCompat.getColor(activity, R.color.colorHighlight))
        for (skuDetails in m_skuDetailsList) {
            if (skuDetails.sku == skuList[0]) {
                return skuDetails
            }
        }
        return null
    }

    fun getSkuPackageHalfAnnual() : SkuDetails? {
        val imgPackage1 = findViewById<ImageView>(R.id.imgPackage1)
        imgPackage1.alpha = 1f
        val imgPackage2 = findViewById<ImageView>(R.id.imgPackage2)
        imgPackage2.alpha = 0.7f
        val imgPackage3 = findViewById<ImageView>(R.id.imgPackage3)
        imgPackage3.alpha = 0.7f
        val txtPackageDetail = findViewById<CustomFontTextView>(R.id.txtPackageDetail)
        txtPackageDetail.text = resources.getText(R.string.Text_Package_1)
        for (skuDetails in m_skuDetailsList) {
            if (skuDetails.sku == skuList[1]) {
                return skuDetails
            }
        }
        return null
    }

    fun getSkuPackageAnnual() : SkuDetails? {
        val imgPackage1 = findViewById<ImageView>(R.id.imgPackage1)
        imgPackage1.alpha = 0.7f
        val imgPackage2 = findViewById<ImageView>(R.id.imgPackage2)
        imgPackage2.alpha = 0.7f
        val imgPackage3 = findViewById<ImageView>(R.id.imgPackage3)
        imgPackage3.alpha = 1f
        val txtPackageDetail = findViewById<CustomFontTextView>(R.id.txtPackageDetail)
        txtPackageDetail.text = resources.getText(R.string.Text_Package_3)
        for (skuDetails in m_skuDetailsList) {
            if (skuDetails.sku == skuList[2]) {
                return skuDetails
            }
        }
        return null
    }

    fun setOnClick(){
        val btnBackPayment = findViewById<View>(R.id.btnBackPayment)
        btnBackPayment.setOnClickListener {
            finish()
        }

        // imgPackage1 selects the half-annual SKU, imgPackage2 selects skuList[0], and imgPackage3
        // selects the annual SKU.
        val imgPackage1 = findViewById<ImageView>(R.id.imgPackage1)
        imgPackage1.setOnClickListener {
            skuDetails = getSkuPackageHalfAnnual()
        }

        val imgPackage2 = findViewById<ImageView>(R.id.imgPackage2)
        imgPackage2.setOnClickListener {
            skuDetails = getSkuPackagePeriod()
        }

        val imgPackage3 = findViewById<ImageView>(R.id.imgPackage3)
        imgPackage3.setOnClickListener {
            skuDetails = getSkuPackageAnnual()
        }

        val btnContinue = findViewById<CustomFontTextViewBold>(R.id.btnContinue)
        btnContinue.setOnClickListener {
            // If no SkuDetails has been selected or found, the tap is ignored.
            skuDetails?.let{ skuDetails ->
                val billingFlowParam  = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build()
                billingClient.launchBillingFlow(activity, billingFlowParam)
            }
        }
    }

    /**
     * Has the same effect as loadResultSuccess: it closes the dialog and returns to the previous
     * screen.
     */
    fun loadResultFail(){
        loadFinish()
        activity.onBackPressed()
    }

    fun loadResultSuccess(){
        loadFinish()
        activity.onBackPressed()
    }

    /**
     * A new dialog is created on each call and replaces the previous reference. setContentView
     * comes after show so that the custom layout replaces the one the dialog installs when it is
     * first created.
     */
    fun loading(c: Activity) {
        progressDialog = ProgressDialog(c)
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog.show()
        progressDialog.setContentView(R.layout.z_progress_dialog)
    }

    /**
     * Requires loading to have run first, because progressDialog is lateinit.
     */
    fun loadFinish() {
        progressDialog.dismiss()
    }
}
