// Stand-in for com.android.billingclient.api.SkuDetails (Play Billing Library 1.x): only the SKU.
package com.android.billingclient.api

class SkuDetails(val sku: String)
