/*
 * A spinner that reports every setSelection call, including re-selecting the current position,
 * which the standard listener ignores.
 */
package th.co.mirilix.woc.z_util

import android.content.Context
import android.util.AttributeSet
import android.widget.AdapterView

import androidx.appcompat.widget.AppCompatSpinner

class MySpinner(context: Context, attrs: AttributeSet) :
    AppCompatSpinner(context, attrs) {
    internal var listener: AdapterView.OnItemSelectedListener? = null
    override fun setSelection(position: Int) {
        super.setSelection(position)
        if (listener != null) {
            // The listener always receives 0 as the row id, whatever the adapter provides.
            listener!!.onItemSelected(this, selectedView, position, 0L)
        }
    }

    fun setOnItemSelectedEvenIfUnchangedListener(
        listener: AdapterView.OnItemSelectedListener
    ) {
        this.listener = listener
    }
}
