/*
 * Describes a magazine listing parsed by Gson. The top-level list holds Year sections, and each
 * section has a title pair and a list of DataContact issue records. Every class implements
 * Serializable, so the whole tree can be passed between Android components as one object.
 */
package th.co.mirilix.woc.z_model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Gson_Param_Magazine  (
    @SerializedName("twoc")
    var woc: ArrayList<Year>? = null

): Serializable {
    class Year: Serializable {
        @SerializedName("data")
        var data: ArrayList<DataContact>? = null

        @SerializedName("title")
        var title: String? = null

        @SerializedName("title_text")
        var title_text: String? = null

    }

    class DataContact: Serializable {
        @SerializedName("magazine_cover")
        var magazine_cover: String? = null

        @SerializedName("magazine_issue")
        var magazine_issue: String? = null

        @SerializedName("magazine_month")
        var magazine_month: String? = null

        @SerializedName("magazine_month_th")
        var magazine_month_th: String? = null

        @SerializedName("magazine_pdf")
        var magazine_pdf: String? = null

        @SerializedName("magazine_title")
        var magazine_title: String? = null

        @SerializedName("magazine_year")
        var magazine_year: String? = null

    }
}
