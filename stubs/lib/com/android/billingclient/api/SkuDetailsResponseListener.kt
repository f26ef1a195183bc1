// Stand-in for com.android.billingclient.api.SkuDetailsResponseListener (Play Billing Library 1.x).
package com.android.billingclient.api

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(@BillingClient.BillingResponse responseCode: Int, skuDetailsList: MutableList<SkuDetails>?)
}
