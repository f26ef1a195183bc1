/*
 * Gson model for a brand array; each entry's JSON name and pic keys go into the text and image
 * properties.
 */
package th.co.mirilix.woc.z_model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Gson_Param_Brand(var brand:ArrayList<DataBrand>?) : Serializable{

    class DataBrand{
        @SerializedName("name")
        var text:String?=null

        @SerializedName("pic")
        var image:String?=null

        @SerializedName("id")
        var id:String?=null
    }
}
