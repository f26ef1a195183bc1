/*
 * Shows search results as cards in a RecyclerView, with a spinner row for any entry whose id is
 * null. Click listeners are attached once, when each card is created. On bind, each card's current
 * position is written into the tags of its card, share and bookmark views, and the listeners read
 * those tags to find their item. Bind also asks the shared CRUD_Bookmark store whether the item is
 * bookmarked, saves the answer in isChecked and tints the bookmark icon to match. A bookmark tap
 * reads that flag to choose add or remove.
 */
package th.co.mirilix.woc.searchresult

import android.app.Activity
import android.transition.Explode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.util.ArrayList
import th.co.mirilix.woc.R
import th.co.mirilix.woc.bookmark.CRUD_Bookmark
import th.co.mirilix.woc.detail.Fragment_Detail
import th.co.mirilix.woc.z_model.Gson_Param_List
import th.co.mirilix.woc.z_util.CustomFontTextView
import th.co.mirilix.woc.z_util.Util
import th.co.mirilix.woc.z_util.replaceCode

class Adapter_RecyclerView_SearchResult(var param: ArrayList<Gson_Param_List.Datawoc>, var activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Built in init from the same activity, this single store serves both the bookmark lookup in
     * bind and the toggle in the bookmark tap handler.
     */
    var bookmark: CRUD_Bookmark
    private var VIEW_TYPE_ITEM = 0
    private val VIEW_TYPE_LOADING = 1

    init {
        bookmark = CRUD_Bookmark(activity)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            VIEW_TYPE_ITEM -> {
                val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.cardview_search, viewGroup, false)
                val btnShare = v.findViewById<ImageView>(R.id.btnShare)
                val btnBookmark: ImageView = v.findViewById<ImageView>(R.id.btnBookmark)
                // The listeners capture the whole list rather than one item, so a recycled card
                // still resolves whatever item its tag points to at tap time.
                param.let { items ->
                    v.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val position = v.tag as Int
                            // getItemViewType gives rows with a null id the loading type, so only
                            // rows with an id get this listener; title and column are still
                            // force-unwrapped and must be non-null.
                            val id: String = items.get(position).id!!
                            val title: String = items.get(position).title!!
                            val column: String = items.get(position).column!!
                            Util.firebaseAnalyticItem(id, title, column, activity)
                            // The detail fragment is added on top of FMContainerMain rather than
                            // replacing it, and addToBackStack(null) lets Back pop it and return
                            // to the list. The cast requires the hosting activity to be an
                            // AppCompatActivity.
                            val fragment = Fragment_Detail.newInstance(items.get(position))
                            val ft = (activity as AppCompatActivity).supportFragmentManager.beginTransaction()
                            fragment.setEnterTransition(Explode())
                            fragment.setExitTransition(Explode())
                            ft.add(R.id.FMContainerMain, fragment)
                            ft.addToBackStack(null)
                            ft.commit()
                        }
                    });
                    btnBookmark.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val position = v.tag as Int
                            // isChecked is written on each bind from the bookmark store, and the
                            // store's add and remove set it again, so each tap toggles.
                            if (items.get(position).isChecked) {
                                bookmark.removeBookmark(items.get(position))
                                // The tint is set here directly, without a rebind, so the icon
                                // changes as soon as the store call returns.
                                btnBookmark.setColorFilter(ContextCompat.getColor(activity, R.color.gray))
                            } else {
                                bookmark.addBookmark(items.get(position))
                                btnBookmark.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary))
                            }
                        }
                    })
                    btnShare.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val position = v.tag as Int
                            // A null link is passed to shareLink as an empty string.
                            Util.shareLink(activity, "", items.get(position).link ?:"")
                        }
                    })
                }

                return MyViewHolder(v)
            }
            VIEW_TYPE_LOADING -> {
                val vLoading = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false)
                return LoadingViewHolder(vLoading)
            }
            else -> {
            }
        }
        // getItemViewType returns only the two known types, so this throw is reached only when
        // some other value is passed in.
        throw NullPointerException()
    }

    // Items without an id are loading placeholders
    override fun getItemViewType(position: Int): Int {
        return if (param.get(position).id == null) {
            VIEW_TYPE_LOADING
        } else VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is MyViewHolder) {
            viewHolder.cv.tag = position
            viewHolder.btnShare.tag = position
            viewHolder.btnBookmark.tag = position
            // Covers are never cached on disk. Any load error shows the thumb_formula mipmap,
            // centre-cropped like a normal cover.
            val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .error(R.mipmap.thumb_formula)
            if (param != null) {
                Glide.with(activity).load(param.get(position).cover).apply(options).into(viewHolder.imgCover)
                // Each text field is passed through replaceCode before display. Title, column,
                // issue and writer are force-unwrapped, so any null among them fails the bind.
                viewHolder.txtTitle.setText(replaceCode(param.get(position).title!!))
                viewHolder.txtKicker.setText(replaceCode(param.get(position).column!!))
                val issue = replaceCode(param.get(position).magazine_issue!!)
                val writer = replaceCode(param.get(position).writer!!)
                // An empty issue or writer empties the view, so a recycled row keeps no old text.
                viewHolder.txtIssue.setText(issue)
                viewHolder.txtWriter.setText(if (writer != ("")) "โดย $writer" else "")
                // The stored flag is refreshed on every bind, so the toggle in the bookmark
                // handler starts from the store's current state and not a stale value.
                param.get(position).isChecked = bookmark.isBookmark(param.get(position))!!

                if (param.get(position).isChecked) viewHolder.btnBookmark.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary)) else viewHolder.btnBookmark.setColorFilter(ContextCompat.getColor(activity, R.color.gray))
            }
        } else if (viewHolder is LoadingViewHolder) {
            // Loading rows have no data, so the only binding is keeping the spinner indeterminate.
            viewHolder.progressBar.isIndeterminate = true
        }
    }

    override fun getItemCount(): Int {
        // The count includes placeholder entries, so each null-id item appended to param shows up
        // as one spinner row.
        return param.size
    }

    /**
     * The child views are looked up once, when the holder is created, so bind only sets their
     * values.
     */
    class MyViewHolder(cardView: View) : RecyclerView.ViewHolder(cardView) {
        var cv = cardView.findViewById<FrameLayout>(R.id.cvRow)
        var imgCover = cardView.findViewById<ImageView>(R.id.imgRow)
        var btnShare = cardView.findViewById<ImageView>(R.id.btnShare)
        var btnBookmark = cardView.findViewById<ImageView>(R.id.btnBookmark)
        var txtKicker = cardView.findViewById<CustomFontTextView>(R.id.txtKicker)
        var txtTitle = cardView.findViewById<CustomFontTextView>(R.id.txtTitle)
        var txtIssue = cardView.findViewById<CustomFontTextView>(R.id.txtIssue)
        var txtWriter = cardView.findViewById<CustomFontTextView>(R.id.txtWriter)

    }

    class LoadingViewHolder(cardView: View) : RecyclerView.ViewHolder(cardView) {
        internal var progressBar: ProgressBar = cardView.findViewById<ProgressBar>(R.id.progressBar1)
    }


}
