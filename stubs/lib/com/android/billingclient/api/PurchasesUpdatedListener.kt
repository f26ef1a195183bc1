// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener (Play Billing Library 1.x).
package com.android.billingclient.api

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(@BillingClient.BillingResponse responseCode: Int, purchases: MutableList<Purchase>?)
}
