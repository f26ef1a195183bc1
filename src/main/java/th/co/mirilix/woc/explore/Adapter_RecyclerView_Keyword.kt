/*
 * Lists the keyword strings in param.explore as buttons and opens a search result screen for the
 * tapped keyword. onBindViewHolder stores each row's position as the button's tag and shows the
 * keyword through replaceCode. The listener on that same button reads the tag back and takes the
 * raw string at that position. It then replaces FMContainerMain with Fragment_SearchResult,
 * keeping this screen on the back stack.
 */
package th.co.mirilix.woc.explore

import android.app.Activity
import android.transition.Explode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView

import th.co.mirilix.woc.R
import th.co.mirilix.woc.searchresult.Fragment_SearchResult
import th.co.mirilix.woc.z_model.Gson_Param_Explore
import th.co.mirilix.woc.z_util.CustomFontButtonBold
import th.co.mirilix.woc.z_util.replaceCode

class Adapter_RecyclerView_Keyword (var param: Gson_Param_Explore, var activity: Activity) : RecyclerView.Adapter<Adapter_RecyclerView_Keyword.MyViewHolder>() {
    class MyViewHolder(cardView: View) : RecyclerView.ViewHolder(cardView) {
        var cv = cardView.findViewById<LinearLayout>(R.id.cvkeyword)
        var txtTitle = cardView.findViewById<CustomFontButtonBold>(R.id.txtKeyword)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        var view = LayoutInflater.from(viewGroup.context).inflate(R.layout.cardview_keyword, viewGroup, false)
        // The listener is attached once per inflated view, so it looks up the position from the
        // tag at click time; a recycled row gets a fresh tag in onBindViewHolder.
        view.findViewById<Button>(R.id.txtKeyword).setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View?) {
                var position = it!!.tag as Int
                val explore = param.explore
                if (explore != null) {
                    var str : String? = explore.get(position)
                    str?.let { text ->
                        val transaction: FragmentTransaction = (activity as AppCompatActivity).supportFragmentManager.beginTransaction()
                        // The keyword goes in as the fourth argument, the slot the brand adapter
                        // uses for a brand's text.
                        var fmapp: Fragment = Fragment_SearchResult.newInstance("", "", "", text)
                        fmapp.enterTransition = Explode()
                        fmapp.exitTransition = Explode()
                        transaction.replace(R.id.FMContainerMain, fmapp)
                        transaction.addToBackStack(null)
                        transaction.commit()
                    }!!
                }

            }
        })
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        viewHolder.txtTitle.setTag(position)
        // The list and its entries must be non-null here.
        viewHolder.txtTitle.text = replaceCode(param.explore!!.get(position))
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so onBindViewHolder is never called for it.
        return param.explore?.size ?: 0
    }
}
