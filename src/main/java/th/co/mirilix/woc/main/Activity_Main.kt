/*
 * Hosts the app's main screens behind a bottom navigation bar and keeps the VIP flag in step with
 * the store. In onCreate it first sets up the time library, then makes sure a guest ID exists,
 * then starts the billing connection, and last builds the tab bar and selects the first tab.
 * Billing runs asynchronously: once the connection reports OK, checkHistory clears VIP, queries
 * subscriptions, and when any exist sets VIP and reports the first purchase through
 * ViewModel_Payment. Tab changes swap fragments in FMContainerMain, and currentPosition records
 * the tab now shown.
 */
package th.co.mirilix.woc.main

import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchasesResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.jakewharton.threetenabp.AndroidThreeTen

import kotlinx.android.synthetic.main.activity_main.*

import org.threeten.bp.Instant

import th.co.mirilix.woc.R
import th.co.mirilix.woc.bookstore.Fragment_Bookstore
import th.co.mirilix.woc.detail.ViewModel_Payment
import th.co.mirilix.woc.explore.Fragment_Explore
import th.co.mirilix.woc.home.Fragment_Home
import th.co.mirilix.woc.more.Fragment_More
import th.co.mirilix.woc.z_model.Gson_Param_Payment
import th.co.mirilix.woc.z_util.JPreference
import th.co.mirilix.woc.z_util.Util
import th.co.mirilix.woc.z_util.date
import th.co.mirilix.woc.z_util.md5

class Activity_Main : AppCompatActivity(), PurchasesUpdatedListener {
    val activity: Activity_Main = this
    lateinit var billingClient: BillingClient
    /**
     * Starts at -1, which matches no tab, so the first selection of any tab always creates its
     * fragment.
     */
    var currentPosition = -1
    lateinit var viewPayment: ViewModel_Payment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Must run before genGuestID, because Instant.now() there depends on the ThreeTen
        // time-zone data being set up.
        AndroidThreeTen.init(this)
        genGuestID()
        loadProductIAB()
        setupNavigationBottomBar()
        setDefaultNavBottomBar()
    }

    @Suppress("NAME_SHADOWING")
    fun genGuestID(){
        val cUser = JPreference(activity,resources.getString(R.string.CONFIG_USER))
        val message = cUser.getString(resources.getString(R.string.KEYWORD_GUESTID), "")
        if (message.isNullOrEmpty()){
            val now = Instant.now().toString()
            val md5 = md5(now)
            cUser.putString(resources.getString(R.string.KEYWORD_GUESTID),md5.toString())
        }
    }

    fun loadProductIAB(){
        billingClient = BillingClient.newBuilder(activity).setListener(this).build()
        // The connection is asynchronous, so the purchase check runs later in the callback and not
        // when this method returns.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(@BillingResponse billingResponseCode: Int) {
                // checkHistory runs only when setup returns OK and the client also reports ready.
                // Any other response code is logged, and the VIP flag stays untouched.
                if (billingResponseCode == BillingResponse.OK) {
                    Log.v("BILLING", "OK")
                    if (billingClient.isReady) {
                        checkHistory()
                    } else {
                        Log.v("BILLING", "Client not ready")
                    }
                } else {
                    Log.v("BILLING", "BillingResponse " + billingResponseCode)
                }
            }

            override fun onBillingServiceDisconnected() {
                Toast.makeText(activity, "BILLING | DISCONNECT", Toast.LENGTH_SHORT).show()
            }
        })


    }

    private fun checkHistory(){
        // Clears VIP before the query, so a failed query or an empty list leaves the user non-VIP.
        // Only a non-empty subscription list sets it back on.
        setVIPDeactive()
        val result: PurchasesResult = billingClient.queryPurchases(SkuType.SUBS)
        if (result.responseCode == BillingResponse.OK){
            val purchases: List<Purchase>? = result.purchasesList
            if (purchases != null && purchases.size > 0){
                setVipActive()
                // Only the first subscription in the list is reported, even when the store returns
                // several.
                val it: Purchase =  purchases[0]
                updateTtansaction(it)
            }
        }

    }


    fun setVipActive(){
        Util.setVip(activity, true)
    }

    fun setVIPDeactive(){
        Util.setVip(activity, false)
    }

    fun updateTtansaction(it: Purchase){
        val purchaseData = it.sku
        val orderId = it.orderId
        // The purchase's raw JSON is what gets sent to the server. When it is null, an empty
        // string is sent instead.
        val signature = it.originalJson?:""
        val  purchaseDate = date(it.purchaseTime)

        // Each call makes a new ViewModel_Payment tied to this activity's lifecycle. The observer
        // is registered before the request is sent.
        viewPayment = ViewModel_Payment(lifecycle, activity)
        viewPayment.getResultMutableLiveResult().observe(activity, Observer<Gson_Param_Payment> {
        })
        viewPayment.sendSuccessTransaction(signature)


    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {

    }

    fun setupNavigationBottomBar() {
        val item1 = AHBottomNavigationItem("Home", R.drawable.ic_group_25)
        val item2 = AHBottomNavigationItem("Bookmark", R.mipmap.tab_bookmark)
        val item3 = AHBottomNavigationItem("Explore", R.mipmap.tab_explore)
        val item4 = AHBottomNavigationItem("Bookstore", R.mipmap.tab_bookstore)
        val item5 = AHBottomNavigationItem("More", R.mipmap.tab_more)

        // Only two items are added, Home at position 0 and More at position 1, so the tab
        // positions the listener sees are 0 and 1.
        bottomNavigationMain.addItem(item1)
        bottomNavigationMain.addItem(item5)


        bottomNavigationMain.defaultBackgroundColor = ContextCompat.getColor(this, R.color.bottomNavigationBar)
        bottomNavigationMain.setBehaviorTranslationEnabled(true)
        bottomNavigationMain.setUseElevation(true)
        bottomNavigationMain.titleState = AHBottomNavigation.TitleState.ALWAYS_SHOW
        bottomNavigationMain.accentColor = ContextCompat.getColor(this, R.color.colorPrimary)
        bottomNavigationMain.inactiveColor = ContextCompat.getColor(this, R.color.inactive)
        bottomNavigationMain.setTitleTextSize(resources.getDimension(R.dimen.h3), resources.getDimension(R.dimen.h4))
        bottomNavigationMain.setTitleTypeface(Typeface.createFromAsset(assets, "imc_bold.otf"))


        // For a tab other than the current one, a new fragment is made and replaces the container
        // content with a fade. Tapping the tab already shown leaves fragment null, so nothing is
        // rebuilt. The lambda always returns true.
        bottomNavigationMain.setOnTabSelectedListener { position, wasSelected ->
            if (position >= 0) {
                val title = bottomNavigationMain.getItem(position).getTitle(activity)


                var fragment: Fragment? = null
                when {
                    position == 0 && currentPosition != position -> {
                        fragment = Fragment_Home.newInstance()
                    }
                    position == 1 && currentPosition != position -> {
                        // Position 1 is the More tab in the bar as built above, so it is backed by
                        // Fragment_More.
                        fragment = Fragment_More.newInstance()
                    }
                    position == 2 && currentPosition != position -> {
                        fragment = Fragment_Explore.newInstance()
                    }
                    position == 3 && currentPosition != position -> {
                        fragment = Fragment_Bookstore.newInstance()
                    }
                    position == 4 && currentPosition != position -> {
                        fragment = Fragment_More.newInstance()
                    }
                }
                if (fragment != null) {
                    // currentPosition is updated only when a fragment is actually swapped in, so
                    // it always names the tab on screen.
                    currentPosition = position
                    val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
                    ft.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                    ft.replace(R.id.FMContainerMain, fragment)
                    ft.commit()
                }
            }
            true
        }
    }

    fun setDefaultNavBottomBar() {
        // Needs setupNavigationBottomBar to run first, because the tab items must exist before the
        // bar can select one.
        bottomNavigationMain.currentItem = 0
    }



    override fun onBackPressed() {
        // Back is handed to Util.exit instead of the default behaviour of finishing the activity.
        Util.exit(activity)
    }






}
