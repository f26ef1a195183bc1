/*
 * Models a product response in which data holds two DataProduct entries, one per product key. Each
 * entry keeps its cover images, detail, prices, quantity and Android SKU as strings. All of the
 * classes are Serializable, so the tree can be passed as a Serializable extra.
 */
package th.co.mirilix.woc.z_model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Gson_Param_Product (
    var data: DataM? = null

): Serializable {
    class DataM: Serializable {
        /**
         * A Kotlin name cannot start with a digit, so the key 4wheels is mapped to fourwheels.
         */
        @SerializedName("4wheels")
        var fourwheels: DataProduct? = null

        @SerializedName("woc")
        var woc: DataProduct? = null
    }

    class DataProduct: Serializable {
        @SerializedName("item_cover")
        var item_cover: String? = null

        @SerializedName("item_cover_medium")
        var item_cover_medium: String? = null

        @SerializedName("item_detail")
        var item_detail: String? = null

        @SerializedName("item_id")
        var item_id: String? = null

        @SerializedName("item_price")
        var item_price: String? = null

        @SerializedName("item_price_list")
        var item_price_list: String? = null

        @SerializedName("item_qty")
        var item_qty: String? = null

        @SerializedName("item_title")
        var item_title: String? = null

        @SerializedName("sku_android")
        var sku_android: String? = null
    }
}
