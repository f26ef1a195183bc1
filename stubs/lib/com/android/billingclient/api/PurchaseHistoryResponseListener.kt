// Stand-in for com.android.billingclient.api.PurchaseHistoryResponseListener (Play Billing Library 1.x).
package com.android.billingclient.api

fun interface PurchaseHistoryResponseListener {
    fun onPurchaseHistoryResponse(@BillingClient.BillingResponse responseCode: Int, purchasesList: MutableList<Purchase>?)
}
