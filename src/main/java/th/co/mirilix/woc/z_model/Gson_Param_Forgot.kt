/*
 * Gson model for a forgot reply: the response object goes into respond, which holds code and
 * message strings.
 */
package th.co.mirilix.woc.z_model

import com.google.gson.annotations.SerializedName

class Gson_Param_Forgot{
    @SerializedName("response")
    var respond: DataRespond?=null

    class DataRespond{
            @SerializedName("code")
            var code: String?=null

            @SerializedName("message")
            var message: String?=null
    }
}
