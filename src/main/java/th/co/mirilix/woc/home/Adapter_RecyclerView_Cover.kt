package th.co.mirilix.woc.home

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import java.util.ArrayList

import th.co.mirilix.woc.R
import th.co.mirilix.woc.pdf.Activity_Pdf
import th.co.mirilix.woc.z_model.Gson_Param_Magazine
import th.co.mirilix.woc.z_util.CustomFontTextViewBold
import th.co.mirilix.woc.z_util.Util

class Adapter_RecyclerView_Cover(
    var param: ArrayList<Gson_Param_Magazine.DataContact>,
    var activity: Activity) : RecyclerView.Adapter<Adapter_RecyclerView_Cover.MyViewHolder>() {
    class MyViewHolder(cardView: View)  : RecyclerView.ViewHolder(cardView) {
        var cv = cardView.findViewById<CardView>(R.id.cvMag)
        var txtCover = cardView.findViewById<CustomFontTextViewBold>(R.id.txtMag)
        var imgCover = cardView.findViewById<ImageView>(R.id.imgMag)
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        // create a new view
        val cardView = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.cardview_item, viewGroup, false)

        // the clicked item's position is kept in the view's tag
        cardView.setOnClickListener {
            // The tag is set in onBindViewHolder, so it always holds the latest bound position; a
            // click before the first bind would fail the Int cast.
            val i = it.tag as Int
            gotoDetail(linkPDF = param[i].magazine_pdf ?: "",
                folder = "${param[i].magazine_year}${param[i].magazine_month}",
                issue = param[i].magazine_issue ?: "")
        }

        return MyViewHolder(cardView)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        // The tag goes on the CardView with id cvMag, so the click listener's view must be that
        // same view for the lookup to work.
        viewHolder.cv.tag = position

        // Covers are not cached on disk, so each bind fetches the image again; the same thumbnail
        // shows while loading and on failure.
        val reqOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .error(R.mipmap.thumb_formula)
            .placeholder(R.mipmap.thumb_formula)

        // A null magazine_cover is loaded too, so the recycled view shows the error thumbnail
        // rather than the cover it showed last.
        Glide.with(activity)
            .load(param[position].magazine_cover)
            .apply(reqOptions)
            .into(viewHolder.imgCover)

        // A null month prints as "null" after the prefix.
        viewHolder.txtCover.text = "ฉบับเดือน " + param[position].magazine_month_th
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = param.size

    fun gotoDetail(linkPDF: String = "",
                   folder: String = "",
                   issue: String = "") {

        // Only VIP users reach the PDF screen; everyone else gets the subscribe alert instead.
        if (Util.getVip(activity)) {
            val i = Intent(activity, Activity_Pdf::class.java)
            i.putExtra("url", linkPDF)
            i.putExtra("folder", folder)
            i.putExtra("issue", issue)
            activity.startActivity(i)
        }
        else {
            val title = activity.resources.getString(R.string.Alert_PDF)
            Util.alertSubscribe(activity, title)
        }
    }
}
