/*
 * Models a user reply parsed by Gson: response carries a code and a message, data carries the
 * profile, and the profile nests a DataVip with a package and a status. Any key missing from the
 * JSON leaves its field null, so readers must check each value before use.
 */
package th.co.mirilix.woc.z_model

import com.google.gson.annotations.SerializedName

class Gson_Param_User {

    @SerializedName("data")
    var data: DataUser? = null

    @SerializedName("response")
    var respond: DataRespond? = null

    /**
     * This class is separate from the DataRespond class used for payments, even though both have
     * the same two fields.
     */
    class DataRespond  {
        @SerializedName("code")
        var code: String? = null

        @SerializedName("message")
        var message: String? = null

    }

    class DataUser  {
        /**
         * Several properties have names that differ from their JSON keys, such as addr1 to
         * address, sid to id, pic to picture and addr_zip to postal_code, so search by key when
         * tracing data.
         */
        @SerializedName("addr1")
        var address: String? = null

        @SerializedName("birthdate")
        var birthdate: String? = null

        @SerializedName("addr_country")
        var country: String? = null

        @SerializedName("detail_expired")
        var detail_expired: String? = null

        @SerializedName("addr_district")
        var district: String? = null

        @SerializedName("email")
        var email: String? = null

        @SerializedName("expired")
        var expired: String? = null

        @SerializedName("first_name")
        var first_name: String? = null

        @SerializedName("gender")
        var gender: String? = null

        @SerializedName("sid")
        var id: String? = null

        @SerializedName("iduser")
        var iduser: String? = null

        @SerializedName("last_name")
        var last_name: String? = null

        @SerializedName("mobile")
        var mobile: String? = null

        @SerializedName("name")
        var name: String? = null

        @SerializedName("packages")
        var packages: String? = null

        @SerializedName("pic")
        var picture: String? = null

        @SerializedName("addr_zip")
        var postal_code: String? = null

        @SerializedName("addr_province")
        var province: String? = null

        @SerializedName("addr_sub_district")
        var sub_district: String? = null

        @SerializedName("title_expired")
        var title_expired: String? = null

        /**
         * This is a nested object rather than a string, so the vip key must hold a JSON object.
         */
        @SerializedName("vip")
        var vip: DataVip? = null
    }

    class DataVip {
        @SerializedName("package")
        var packtype: String? = null

        @SerializedName("status")
        var status: String? = null

    }

}
