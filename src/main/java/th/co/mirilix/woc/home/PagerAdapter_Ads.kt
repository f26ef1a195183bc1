/*
 * Shows up to ten ad slides in a ViewPager, built from the ads list of a Gson_Param_Ads.
 * instantiateItem inflates a page and adds a click action when the ad has a link. It then sizes
 * the caption strip from the screen width, loads the image with Glide and fills both captions;
 * destroyItem removes that same view. getCount caps the list at ten and gives zero for a null
 * list, so every position instantiateItem receives is inside the list. Pages are matched to their
 * keys by identity, so the returned view must be the one added.
 */
package th.co.mirilix.woc.home

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import th.co.mirilix.woc.R
import th.co.mirilix.woc.z_model.Gson_Param_Ads

class PagerAdapter_Ads(
        val context: Activity,
        var gallery: Gson_Param_Ads

) : PagerAdapter() {

    override fun instantiateItem(viewGroup: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        // Inflated with attachToRoot false because the view is added to the pager explicitly
        // further down.
        val view = inflater.inflate(R.layout.gallery_home, viewGroup, false)

        val imgCover        = view.findViewById<ImageView>(R.id.imgCoverAds)
        val txtTitle        = view.findViewById<TextView>(R.id.txtTitleAds)
        val txtDetail       = view.findViewById<TextView>(R.id.txtDetailAds)
        val linear          = view.findViewById<LinearLayout>(R.id.lnAds)

        gallery.ads?.let {
            // A null or blank link leaves the page with no click listener; otherwise tapping opens
            // the untrimmed link through ACTION_VIEW.
            val link = it[position].link?: ""
            if(link.trim().isNotEmpty()) {
                view.setOnClickListener {
                    val myIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    context.startActivity(myIntent)
                }
            }
        }

        // Caption strip sized from the screen width, anchored to the bottom
        val manager = context.windowManager
        val outMetrics = Point()
        val display = manager.defaultDisplay
        display.getSize(outMetrics)

        val width = outMetrics.x;
        // The strip fills what a 16:9 image leaves of the 3:2 slide show: width * 2 / 3 is integer
        // division, width / 1.77f float division, and toInt() truncates the difference.
        val height = (width * 2 / 3) - (width / 1.77f);
        // For a 1080 px wide screen: 720 - 610.17 = 109.83, truncated to a 109 px strip.
        linear.setLayoutParams(FrameLayout.LayoutParams(width, height.toInt(), Gravity.BOTTOM))

        // With both disk and memory caching off, the image is fetched again each time a page is
        // instantiated; centerCrop fills the cover view.
        val options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .centerCrop()

        gallery.ads?.let {

            // Only the exact lowercase value "banner" hides the caption strip; any other type
            // keeps it visible.
            if(it[position].type.equals("banner")) {
                linear.visibility = View.GONE
            }

            Glide.with(context)
                    .load(it[position].image)
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imgCover)

            txtTitle.text   = it[position].name
            txtDetail.text  = it[position].title
        }

        // The pager needs the page attached here; isViewFromObject then matches it by identity,
        // and destroyItem detaches it.
        viewGroup.addView(view)

        return view
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        // With 15 ads only the first 10 become pages.
        gallery.ads?.let { return if (it.size <= 10) it.size else 10 }
        return 0
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }
}
