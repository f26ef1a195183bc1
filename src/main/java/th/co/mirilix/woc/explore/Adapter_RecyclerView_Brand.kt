/*
 * Shows the brands in param.brand as image cards and opens a search result screen when one is
 * tapped. onBindViewHolder loads each brand's image with Glide and stores the row position as a
 * tag. The click listener added in onCreateViewHolder reads a position tag back, looks up that
 * brand's text and swaps Fragment_SearchResult into FMContainerMain. The list is read from param
 * on every call, so the item count, the images and the clicks all follow its current contents.
 */
package th.co.mirilix.woc.explore

import android.app.Activity
import android.transition.Explode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

import th.co.mirilix.woc.R
import th.co.mirilix.woc.searchresult.Fragment_SearchResult
import th.co.mirilix.woc.z_model.Gson_Param_Brand

class Adapter_RecyclerView_Brand (var param: Gson_Param_Brand, var activity: Activity) : RecyclerView.Adapter<Adapter_RecyclerView_Brand.MyViewHolder>() {

    class MyViewHolder(cardView: View) : RecyclerView.ViewHolder(cardView) {
        var cv = cardView.findViewById<LinearLayout>(R.id.cvBrand)
        var imgBrand = cardView.findViewById<ImageView>(R.id.imgBrand)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        var view = LayoutInflater.from(viewGroup.context).inflate(R.layout.cardview_brand, viewGroup, false)
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Rows are recycled, so the position is read from the tag when the click happens
                // rather than captured when the view is inflated.
                var position = view!!.tag as Int
                val brand = param.brand
                // A null brand list or a null text makes the tap do nothing.
                if (brand != null) {
                    var str : String? = brand.get(position).text
                    if (str != null) {
                        // The cast assumes the host is an AppCompatActivity; any other Activity
                        // throws here.
                        val transaction: FragmentTransaction = (activity as AppCompatActivity).supportFragmentManager.beginTransaction()
                        var fmapp: Fragment = Fragment_SearchResult.newInstance("", "", "", str)
                        fmapp.enterTransition = Explode()
                        fmapp.exitTransition = Explode()
                        transaction.replace(R.id.FMContainerMain, fmapp)
                        // Adding to the back stack lets Back return to this list.
                        transaction.addToBackStack(null)
                        transaction.commit()
                    }
                }
            }
        })
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        // The click listener in onCreateViewHolder turns this tag back into an index into
        // param.brand.
        viewHolder.cv.setTag(position)
        // With disk caching off, each bind fetches the image again; a failed load shows
        // thumb_formula instead.
        var options: RequestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .centerCrop()
            .error(R.mipmap.thumb_formula)
        val brand = param.brand
        if (brand != null) {
            Glide.with(activity)
                .load(brand.get(position).image)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(viewHolder.imgBrand)
        }
    }

    override fun getItemCount(): Int {
        // A null brand list counts as zero items.
        return param.brand?.size ?: 0
    }
}
