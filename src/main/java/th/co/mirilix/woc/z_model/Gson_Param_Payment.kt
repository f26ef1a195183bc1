/*
 * Wraps a payment reply whose response object carries a code and a message, both kept as strings.
 */
package th.co.mirilix.woc.z_model

import com.google.gson.annotations.SerializedName

class Gson_Param_Payment {
    @SerializedName("response")
    var respond: DataRespond? = null

    class DataRespond  {
        @SerializedName("code")
        var code: String? = null

        @SerializedName("message")
        var message: String? = null

    }

}
