/*
 * Builds ViewPager pages that each show one image from the gallery array, loaded with Glide into a
 * freshly inflated gallery_detail layout. instantiateItem adds the page to the container and
 * returns the view itself as the page key. isViewFromObject matches that key by identity, and
 * destroyItem removes the same view.
 */
package th.co.mirilix.woc.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

import th.co.mirilix.woc.R

class PagerAdapter_Gallery(val context: Context, var gallery:Array<out String>?) : PagerAdapter()
{

    override fun instantiateItem(viewGroup:ViewGroup, position:Int):Any {
        val collectionView = LayoutInflater.from(context).inflate(R.layout.gallery_detail, viewGroup, false)
        val imgCoverAds = collectionView.findViewById<ImageView>(R.id.imgCoverAds)

        // Both of Glide's caches are bypassed, so recreating a page loads its image again;
        // centerCrop fills the ImageView.
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
            .centerCrop()

        // With a null gallery the page is still added, holding an empty ImageView.
        gallery?.let {
            Glide.with(context)
                .load(it[position])
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imgCoverAds)
        }

        viewGroup.addView(collectionView)
        return collectionView
    }

    override fun destroyItem(collection:ViewGroup, position:Int, view:Any) {
        collection.removeView(view as View)
    }

    // At most 10 pages are shown
    override fun getCount():Int {
        return if(gallery != null){
            // For example, 14 entries give 10 pages, 3 give 3, and null gives 0.
            if (gallery!!.size > 10) 10 else gallery!!.size
        }else{
            0
        }

    }

    override fun isViewFromObject(view:View, obj:Any):Boolean {
        return view === obj
    }
}
