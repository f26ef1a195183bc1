// Stand-in for com.android.billingclient.api.BillingClient of the Play Billing Library 1.x (not
// served before 4.0). It answers unpaid: no purchases, empty history, a launched flow ends cancelled
// without a purchase. Only tests make it paid, through the purchases hook below.
@file:Suppress("UNUSED_PARAMETER")
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    @Retention(AnnotationRetention.SOURCE)
    annotation class BillingResponse {
        companion object {
            const val OK = 0
            const val USER_CANCELED = 1
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class SkuType {
        companion object {
            const val INAPP = "inapp"
            const val SUBS = "subs"
        }
    }

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder {
            this.listener = listener
            return this
        }

        fun build(): BillingClient = BillingClient(listener)
    }

    private val main = Handler(Looper.getMainLooper())

    var isReady = false
        private set

    // Setup finishes later on the main thread, as the service binding of the real client does.
    fun startConnection(listener: BillingClientStateListener) {
        main.post {
            isReady = true
            listener.onBillingSetupFinished(BillingResponse.OK)
        }
    }

    fun queryPurchases(@SkuType skuType: String): Purchase.PurchasesResult =
        Purchase.PurchasesResult(BillingResponse.OK, purchases.toList())

    fun queryPurchaseHistoryAsync(@SkuType skuType: String, listener: PurchaseHistoryResponseListener) {
        main.post { listener.onPurchaseHistoryResponse(BillingResponse.OK, purchases.toMutableList()) }
    }

    // Answers every requested SKU.
    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        main.post {
            listener.onSkuDetailsResponse(BillingResponse.OK, params.skusList.map { SkuDetails(it) }.toMutableList())
        }
    }

    // The flow starts (OK) and ends cancelled without a purchase; with the test hook set it hands
    // those purchases over as bought.
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        main.post {
            if (purchases.isEmpty()) listener?.onPurchasesUpdated(BillingResponse.USER_CANCELED, null)
            else listener?.onPurchasesUpdated(BillingResponse.OK, purchases.toMutableList())
        }
        return BillingResponse.OK
    }

    companion object {
        /** Test hook, set by tests only: the purchases the store reports (empty: unpaid). */
        @JvmStatic
        var purchases: MutableList<Purchase> = mutableListOf()

        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder(context)
    }
}
