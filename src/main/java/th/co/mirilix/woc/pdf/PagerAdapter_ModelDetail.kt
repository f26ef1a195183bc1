/*
 * Feeds a ViewPager with one inflated page_pdf view for each bitmap in param, so the page count
 * always equals the list size.
 */
package th.co.mirilix.woc.pdf

import android.app.Activity
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import java.util.ArrayList
import th.co.mirilix.woc.R

class PagerAdapter_ModelDetail(val activity: Activity, var param: ArrayList<Bitmap>) : PagerAdapter() {
    override fun instantiateItem(
            viewGroup: ViewGroup,
            position: Int
    ): Any {
        val inflater = LayoutInflater.from(activity)
        val layout: View =
                inflater.inflate(R.layout.page_pdf, viewGroup, false)
        val imgPDF = layout.findViewById<ImageView>(R.id.imgPDF)
        imgPDF.setImageBitmap(param[position])
        // The inflated page is both added to the container and returned as the key object. That is
        // why isViewFromObject compares by identity and destroyItem can cast the key back to a
        // View to remove it.
        viewGroup.addView(layout)
        return layout
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        return param.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

}
