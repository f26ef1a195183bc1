/*
 * Shows one row per entry of param.woc, each with a title and a horizontal strip of magazine
 * covers. Binding a row creates a new Adapter_RecyclerView_Cover over that entry's data, and that
 * inner adapter loads the covers and handles taps. The row count is the size of woc, or zero when
 * woc is null.
 */
package th.co.mirilix.woc.home

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import th.co.mirilix.woc.R
import th.co.mirilix.woc.z_model.Gson_Param_Magazine
import th.co.mirilix.woc.z_util.CustomFontTextViewBold

class Adapter_RecyclerView_Years(
    var param: Gson_Param_Magazine,
    var activity: Activity) : RecyclerView.Adapter<Adapter_RecyclerView_Years.MyViewHolder>() {
    class MyViewHolder(cardView: View)  : RecyclerView.ViewHolder(cardView) {
        var cvYear = cardView.findViewById<FrameLayout>(R.id.cvYear)
        var txtTitle = cardView.findViewById<CustomFontTextViewBold>(R.id.txtTitle)
        var rvYear = cardView.findViewById<RecyclerView>(R.id.rvYear)
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        // create a new view
        val cardView = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.cardview_show, viewGroup, false)
        return MyViewHolder(cardView)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        viewHolder.cvYear.tag = position

        // When woc is null, nothing is rebound, so a recycled row keeps the title and covers it
        // last showed.
        param.woc?.get(position)?.let {
            // A null data list leaves the row's previous inner adapter in place.
            it.data?.let { data ->
                val cover = Adapter_RecyclerView_Cover(data, activity)
                viewHolder.rvYear.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                viewHolder.rvYear.adapter = cover
                viewHolder.rvYear.isNestedScrollingEnabled = false
            }
            // A null title_text clears the title instead of leaving the old one.
            viewHolder.txtTitle.text = it.title_text ?: ""
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = param.woc?.size ?: 0

}
