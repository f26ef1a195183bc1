// Stand-in for com.android.billingclient.api.SkuDetailsParams (Play Billing Library 1.x).
package com.android.billingclient.api

/**
 * Copies the SKU list at build time and uses INAPP as the type unless setType is called.
 */
class SkuDetailsParams private constructor(val skusList: List<String>, val skuType: String) {

    class Builder internal constructor() {
        private var skusList: List<String> = emptyList()
        private var skuType = BillingClient.SkuType.INAPP

        fun setSkusList(skusList: List<String>): Builder {
            this.skusList = skusList
            return this
        }

        fun setType(@BillingClient.SkuType type: String): Builder {
            skuType = type
            return this
        }

        fun build(): SkuDetailsParams = SkuDetailsParams(ArrayList(skusList), skuType)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
