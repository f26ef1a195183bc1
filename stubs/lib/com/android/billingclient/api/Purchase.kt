// Stand-in for com.android.billingclient.api.Purchase (Play Billing Library 1.x): the fields are
// read from the purchase's JSON.
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)

    val sku: String get() = json.optString("productId")

    val orderId: String get() = json.optString("orderId")

    val purchaseTime: Long get() = json.optLong("purchaseTime")

    class PurchasesResult(@BillingClient.BillingResponse val responseCode: Int, val purchasesList: List<Purchase>?)
}
