/*
 * Holds a news feed parsed by Gson: a nullable list of DataNews entries, each one a flat set of
 * string fields for a single post.
 */
package th.co.mirilix.woc.z_model

import com.google.gson.annotations.SerializedName

class Gson_Param_News (
    var news: ArrayList<DataNews>? = null

){
    class DataNews {
        @SerializedName("caption")
        var caption: String? = null

        @SerializedName("cover")
        var cover: String? = null

        @SerializedName("cover_medium")
        var cover_medium: String? = null

        @SerializedName("ID")
        var id: String? = null

        @SerializedName("kicker")
        var kicker: String? = null

        @SerializedName("link")
        var link: String? = null

        @SerializedName("post_date")
        var post_date: String? = null

        @SerializedName("post_title")
        var post_title: String? = null
    }
}
