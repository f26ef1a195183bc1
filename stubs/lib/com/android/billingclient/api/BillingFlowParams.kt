// Stand-in for com.android.billingclient.api.BillingFlowParams (Play Billing Library 1.x).
package com.android.billingclient.api

/**
 * Holds only the SkuDetails set on its builder, or null when none was set.
 */
class BillingFlowParams private constructor(val skuDetails: SkuDetails?) {

    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null

        fun setSkuDetails(skuDetails: SkuDetails): Builder {
            this.skuDetails = skuDetails
            return this
        }

        fun build(): BillingFlowParams = BillingFlowParams(skuDetails)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
