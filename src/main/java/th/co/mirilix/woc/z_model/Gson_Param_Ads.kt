/*
 * Gson model for an ads payload: an ads array whose entries each carry type, name, image, link and
 * title strings, each left null when its key is absent.
 */
package th.co.mirilix.woc.z_model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Gson_Param_Ads(
    var ads:ArrayList<DataAds>?=null
) : Serializable{

    class DataAds{
        @SerializedName("type")
        var type:String?=null

        @SerializedName("name")
        var name:String?=null

        @SerializedName("image")
        var image:String?=null

        @SerializedName("link")
        var link:String?=null

        @SerializedName("title")
        var title:String?=null
    }

}
