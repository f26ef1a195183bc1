// Stand-in for com.android.billingclient.api.BillingClientStateListener (Play Billing Library 1.x).
package com.android.billingclient.api

interface BillingClientStateListener {
    fun onBillingSetupFinished(@BillingClient.BillingResponse responseCode: Int)

    fun onBillingServiceDisconnected()
}
