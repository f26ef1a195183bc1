/*
 * Shows bookmarked entries from param.woc as cards in a RecyclerView, and handles taps on a card,
 * its share button and its bookmark button. The listeners are attached once per created view and
 * find their entry through the position stored in the view's tag, which onBindViewHolder refreshes
 * on every bind. CRUD_Bookmark supplies each card's highlighted state, and removing a bookmark
 * deletes the entry from that store and from the in-memory list.
 */
package th.co.mirilix.woc.bookmark

import android.app.Activity
import android.transition.Explode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import th.co.mirilix.woc.R
import th.co.mirilix.woc.detail.Fragment_Detail
import th.co.mirilix.woc.z_model.Gson_Param_List
import th.co.mirilix.woc.z_util.CustomFontTextView
import th.co.mirilix.woc.z_util.Util
import th.co.mirilix.woc.z_util.replaceCode

/**
 * param.woc is changed in place when a bookmark is removed, so any other holder of the same param
 * object also sees the shorter list.
 */
class Adapter_RecyclerView_Bookmark(var param: Gson_Param_List, var activity: Activity)
    : RecyclerView.Adapter<Adapter_RecyclerView_Bookmark.MyViewHolder>(){

    var bookmark: CRUD_Bookmark = CRUD_Bookmark(activity)

    class MyViewHolder(cardView: View) : RecyclerView.ViewHolder(cardView) {
        var cv = cardView.findViewById<FrameLayout>(R.id.cvRow)
        var imgCover = cardView.findViewById<ImageView>(R.id.imgRow)
        var btnShare = cardView.findViewById<ImageView>(R.id.btnShare)
        var btnBookmark = cardView.findViewById<ImageView>(R.id.btnBookmark)
        var txtKicker = cardView.findViewById<CustomFontTextView>(R.id.txtKicker)
        var txtTitle = cardView.findViewById<CustomFontTextView>(R.id.txtTitle)
        var txtIssue = cardView.findViewById<CustomFontTextView>(R.id.txtIssue)
    }

    /**
     * A listener cannot capture a position because a recycled view serves many positions, so each
     * handler reads the index from the clicked view's tag.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.cardview_row, viewGroup, false)
        val btnShare = view.findViewById<ImageView>(R.id.btnShare)
        val btnBookmark = view.findViewById<ImageView>(R.id.btnBookmark)
        view.setOnClickListener {
            val index: Int = it.tag as Int
            val data = this.param.woc
            if(data != null){
                // The new detail fragment replaces the main container and is pushed on the back
                // stack, so Back returns to this list.
                val dataWebsite: Gson_Param_List.Datawoc = data[index]
                val next = Fragment_Detail.newInstance(dataWebsite)
                val transaction = (activity as AppCompatActivity).supportFragmentManager.beginTransaction()
                next.enterTransition = Explode()
                next.exitTransition = Explode()
                transaction.replace(R.id.FMContainerMain, next)
                transaction.addToBackStack(null)
                transaction.commit()
            }
        }
        btnBookmark.setOnClickListener {
            val index: Int = it.tag as Int
            val data = this.param.woc
            if(data != null){
                // Only a highlighted entry is removed, so tapping an unhighlighted button does
                // nothing.
                if(data[index].isChecked){
                    this.bookmark.removeBookmark(data[index])
                    data.removeAt(index)
                    // The following cards are rebound so their tags get their new positions. For
                    // example, removing index 2 of 5 moves old items 3 and 4 to 2 and 3; without
                    // the rebind their buttons would still report 3 and 4.
                    this.notifyItemRemoved(index)
                    this.notifyItemRangeChanged(index, data.size)
                    btnBookmark.setColorFilter(ContextCompat.getColor(this.activity, R.color.gray))
                }
            }
        }
        btnShare.setOnClickListener {
            val index: Int = it.tag as Int
            val data = this.param.woc
            if(data != null){
                Util.shareLink(this.activity, "", data[index].link?: "")
            }
        }
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        viewHolder.cv.tag = position
        viewHolder.btnShare.tag = position
        viewHolder.btnBookmark.tag = position
        val data = this.param.woc
        if(data != null){
            // Covers skip the disk cache, and the bundled thumbnail shows while a cover loads and
            // if loading fails.
            val requestOptions = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .error(R.mipmap.thumb_formula)
                    .placeholder(R.mipmap.thumb_formula)
            Glide
                    .with(this.activity)
                    .load(data[position].cover)
                    .apply(requestOptions)
                    .into(viewHolder.imgCover)
            // title, column and magazine_issue must be non-null, or the !! throws during binding.
            viewHolder.txtTitle.text = data[position].title!!.replaceCode()
            viewHolder.txtKicker.text = data[position].column!!.replaceCode()
            viewHolder.txtIssue.text = data[position].magazine_issue!!.replaceCode()
            // isChecked is recomputed from the store on every bind, and the remove handler relies
            // on it.
            data[position].isChecked = this.bookmark.isBookmark(data[position])!!
            if(data[position].isChecked){
                viewHolder.btnBookmark.setColorFilter(ContextCompat.getColor(this.activity, R.color.colorPrimary))
            }else{
                viewHolder.btnBookmark.setColorFilter(ContextCompat.getColor(this.activity, R.color.gray))
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list shows no cards.
        return this.param.woc?.size?: 0
    }

}
