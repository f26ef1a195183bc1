/*
 * Holds the privacy and terms text read from the rules object of a reply parsed by Gson.
 */
package th.co.mirilix.woc.z_model

import com.google.gson.annotations.SerializedName

class Gson_Param_Rules {
    @SerializedName("rules")
    var rules: DataRules? = null

    class DataRules {
        @SerializedName("privacy")
        var privacy: String? = null

        @SerializedName("terms")
        var terms: String? = null
    }
}
