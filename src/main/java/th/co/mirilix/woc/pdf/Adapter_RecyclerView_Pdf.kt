/*
 * Backs the horizontal thumbnail strip with one card per Gson_Param_Pdf that shows its bitmap: the
 * item whose status is true gets a red border and the others a white background. A click publishes
 * the tapped index on mutableLiveDataIndex for the activity to act on and moves the highlight to
 * that card. The activity also calls setCurrentHighlight when the viewer's page changes, so the
 * strip follows swipes as well as taps.
 */
package th.co.mirilix.woc.pdf

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import th.co.mirilix.woc.R
import th.co.mirilix.woc.z_model.Gson_Param_Pdf

class Adapter_RecyclerView_Pdf(
        var param: ArrayList<Gson_Param_Pdf>,
        var activity: Activity
) :
        RecyclerView.Adapter<Adapter_RecyclerView_Pdf.MyViewHolder>() {

    var mutableLiveDataIndex: MutableLiveData<Int> = MutableLiveData()

    init {
        // The first thumbnail starts highlighted, and the size check keeps first() from throwing
        // on an empty list.
        if(param.size > 0)
        param.first().status = true
    }
    class MyViewHolder(cardView: View) : RecyclerView.ViewHolder(cardView) {

        var cv: FrameLayout
        var imgCover: ImageView


        init {
            cv = cardView.findViewById<FrameLayout>(R.id.cvPDF)
            imgCover = cardView.findViewById<ImageView>(R.id.imgPDF)
        }
    }

    override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            viewType: Int
    ): MyViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.cardview_pdf, viewGroup, false)
        itemView.setOnClickListener {
            // The row index is read from the view's tag and parsed through toString, so an Int tag
            // of 3 gives 3.
            val index = it.tag.toString().toInt()
            mutableLiveDataIndex.value = index
            setCurrentHighlight(index)
        }
        return MyViewHolder(itemView)
    }

    fun setCurrentHighlight(position:Int) {
        // Only one item stays highlighted: all flags are cleared, one is set and every row is
        // rebound. A position outside the list throws.
        param.forEach {
            it.status = false
        }
        param.get(position).status = true
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
            viewHolder: MyViewHolder,
            position: Int
    ) {
        viewHolder.cv.tag = position
        viewHolder.imgCover.setImageBitmap(param[position].bitmap)
        if(param[position].status) {
            viewHolder.cv.setBackgroundResource(R.drawable.pdf_red_border)
        } else {
            viewHolder.cv.setBackgroundColor(ContextCompat.getColor(activity,R.color.white))
        }
    }

    override fun getItemCount(): Int {
        return param.size
    }
}
