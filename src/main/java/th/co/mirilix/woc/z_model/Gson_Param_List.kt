/*
 * Gson model for a paged listing reply: search holds the count and page totals, the twoc array
 * becomes the woc list of article entries, and cover describes a single magazine issue. Nearly
 * every value is a nullable String, so callers must check for null and parse numbers themselves.
 * The nested types are Serializable, so a whole result can go through Java serialization.
 */
package th.co.mirilix.woc.z_model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The twoc key is renamed to woc, while search and cover have no annotation and match keys of the
 * same names.
 */
data class Gson_Param_List(
    var search:DataSearch?=null,
    @SerializedName("twoc")
    var woc: ArrayList<Datawoc>?=null,
    var cover:DataCover?=null
) : Serializable {
    /**
     * num_count and pageall arrive as strings and need converting before they can be used as
     * numbers.
     */
    class DataSearch:Serializable{
        @SerializedName("num_count")
        var num_count:String?=null
        @SerializedName("pageall")
        var pageall:String?=null
    }

    class Datawoc:Serializable{
         /**
          * Has no SerializedName, so Gson fills it only from an isChecked key; otherwise it stays
          * false.
          */
         var isChecked:Boolean=false
        @SerializedName("ID")
        var id: String?=null
        @SerializedName("link")
        var link: String?=null
        @SerializedName("caption")
        var caption: String?=null
        /**
         * A JSON array of strings, null when the key is missing.
         */
        @SerializedName("gallery")
        var gallery:Array<String>?=null
        @SerializedName("writer")
        var writer: String?=null
        @SerializedName("cover")
        var cover: String?=null
        @SerializedName("title")
        var title: String?=null
        @SerializedName("column")
        var column: String?=null
        @SerializedName("magazine_issue")
        var magazine_issue: String?=null
        @SerializedName("magazine_month")
        var magazine_month: String?=null
        @SerializedName("magazine_year")
        var magazine_year: String?=null
        @SerializedName("magazine_cover")
        var magazine_cover: String?=null
        @SerializedName("magazine_cover_large")
        var magazine_cover_large: String?=null
        @SerializedName("magazine_page")
        var magazine_page: String?=null
        @SerializedName("link_ookbee")
        var link_ookbee: String?=null
        @SerializedName("link_magzter")
        var link_magzter: String?=null
        @SerializedName("link_naiin")
        var link_naiin: String?=null
        @SerializedName("link_seed")
        var link_seed: String?=null
        @SerializedName("status")
        var status: String?=null

    }

    /**
     * Issue-level details that share the magazine_* and link_* keys with Datawoc, add
     * magazine_title and magazine_pdf, and carry no article fields.
     */
    class DataCover:Serializable{
        @SerializedName("magazine_title")
        var magazine_title: String?=null
        @SerializedName("magazine_cover")
        var magazine_cover: String?=null
        @SerializedName("magazine_cover_large")
        var magazine_cover_large: String?=null
        @SerializedName("magazine_pdf")
        var magazine_pdf: String?=null
        @SerializedName("magazine_issue")
        var magazine_issue: String?=null
        @SerializedName("magazine_month")
        var magazine_month: String?=null
        @SerializedName("magazine_year")
        var magazine_year: String?=null
        @SerializedName("link_ookbee")
        var link_ookbee: String?=null
        @SerializedName("link_magzter")
        var link_magzter: String?=null
        @SerializedName("link_naiin")
        var link_naiin: String?=null
        @SerializedName("link_seed")
        var link_seed: String?=null
    }

}
