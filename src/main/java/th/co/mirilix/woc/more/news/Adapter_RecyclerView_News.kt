package th.co.mirilix.woc.more.news

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import th.co.mirilix.woc.R
import th.co.mirilix.woc.webview.Activity_Webview
import th.co.mirilix.woc.z_model.Gson_Param_News
import th.co.mirilix.woc.z_util.CustomFontTextView
import th.co.mirilix.woc.z_util.Util
import th.co.mirilix.woc.z_util.replaceCode

/**
 * Shows news cards plus a loading row; items whose id is null stand for the loading row.
 */
class Adapter_RecyclerView_News(param: ArrayList<Gson_Param_News.DataNews>, activity: Activity)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var VIEW_TYPE_ITEM = 0
    private val VIEW_TYPE_LOADING = 1
    var param: ArrayList<Gson_Param_News.DataNews> = param
    var activity: Activity = activity

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder

        if (viewType == VIEW_TYPE_ITEM) {
            val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.cardview_news, viewGroup, false)
            with(v) {
                setOnClickListener { v ->

                    val position = v.tag.toString().toInt()
                    if (param != null) {
                        // Any null id, title or kicker on the clicked item throws here before the
                        // webview opens.
                        Util.firebaseAnalyticItem(param.get(position).id!!, param.get(position).post_title!!, param.get(position).kicker!!,activity)

                        activity.startActivity(Intent(activity, Activity_Webview::class.java).apply {
                            putExtra("url", param.get(position).link)
                        })


                    }

                }
            }
            holder = MyViewHolder(v)
        } else if (viewType == VIEW_TYPE_LOADING) {
            val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_loading, viewGroup, false)
            holder = LoadingViewHolder(v)
        } else {
            // Only the two view types from getItemViewType are expected; anything else fails fast.
            throw NullPointerException()
        }


        return holder

    }

    override fun getItemViewType(position: Int): Int {
        // A placeholder with a null id becomes the progress row, so appending one shows loading at
        // the end of the list.
        return if (param.get(position).id == null) VIEW_TYPE_LOADING else VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        Log.v("position", "" + position)

        if (viewHolder is MyViewHolder) {
            if (param != null) {
                // Title, kicker and caption must be non-null for item rows, or binding throws.
                viewHolder.txtTitle!!.text = param[position].post_title!!.replaceCode()
                viewHolder.txtKicker!!.text = param[position].kicker!!.replaceCode()
                viewHolder.txtCaption!!.text = param[position].caption!!.replaceCode()

                // Converts post_date from "yyyy-MM-dd HH:mm:ss" to "dd MMM yy HH:mm", e.g.
                // "2020-03-05 14:07:00" becomes "05 Mar 20 14:07" in an English locale.
                val format = SimpleDateFormat("dd MMM yy HH:mm")
                var date: Date? = null
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                try {
                    date = simpleDateFormat.parse(param[position].post_date)
                } catch (e: ParseException) {
                }
                viewHolder.txtDate!!.text = if (date != null) format.format(date) else ""

                // Disk caching is off, so covers are fetched again when not in memory.
                val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()

                Glide.with(activity)
                    .load(param[position].cover_medium)
                    .apply(options)
                    .thumbnail(1f)
                    .into(viewHolder.imgCover!!)

                // The tag must be rewritten on every bind because holders are recycled across
                // positions.
                viewHolder.cv!!.tag = position.toString()
                viewHolder.txtTitle!!.tag = position
            }
        } else if (viewHolder is LoadingViewHolder) {
            viewHolder.progressBar.setIndeterminate(true)
        }

    }

    override fun getItemCount(): Int {
        return param.size
    }


    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var cv = view.findViewById<LinearLayout>(R.id.cvNews)
        var txtTitle = view.findViewById<CustomFontTextView>(R.id.txtTitleNews)
        var txtKicker = view.findViewById<CustomFontTextView>(R.id.txtKickerNews)
        var txtCaption = view.findViewById<CustomFontTextView>(R.id.txtCaption)
        var txtDate = view.findViewById<CustomFontTextView>(R.id.txtDate)
        var imgCover = view.findViewById<ImageView>(R.id.imgCover)
    }


    class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var progressBar: ProgressBar = view.findViewById<ProgressBar>(R.id.progressBar1)
    }

}
