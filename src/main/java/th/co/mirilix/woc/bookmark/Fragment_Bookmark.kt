/*
 * Lists the cached bookmarks. onViewCreated reads JCache once, writes the count line and hands the
 * list to Adapter_RecyclerView_Bookmark. onResume asks the adapter's bookmark helper to reload
 * from JCache and then redraws the rows. The count text is set only in onViewCreated, so onResume
 * leaves it unchanged. When nothing is cached, no adapter is created and onResume does nothing.
 */
package th.co.mirilix.woc.bookmark

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import th.co.mirilix.woc.R
import th.co.mirilix.woc.main.Activity_Main
import th.co.mirilix.woc.z_util.CustomFontTextView
import th.co.mirilix.woc.z_util.JAnimation
import th.co.mirilix.woc.z_util.JCache

class Fragment_Bookmark : Fragment() {

    lateinit var activity: Activity
    var adapter: Adapter_RecyclerView_Bookmark? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // activity is assigned only when the host is an Activity, and the cast then requires it to
        // be Activity_Main. Reading the lateinit activity in onViewCreated throws if it was never
        // assigned.
        if (context is Activity) {
            activity = context as Activity_Main
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_bookmark, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //รับ ค่าจาก cache
        val jCache = JCache(activity)
        val gsonParamList = jCache.loadBookmark()

        gsonParamList?.let {

            // woc!! expects any saved list to carry woc; lists first built by
            // CRUD_Bookmark.newObject start with an empty one.
            requireView().findViewById<CustomFontTextView>(R.id.txtCountsBokmark).text = "Bookmark ไว้ทั้งหมด ${it.woc!!.size} บทความ"
            adapter = Adapter_RecyclerView_Bookmark(it, activity)
            requireView().findViewById<RecyclerView>(R.id.rvBookmark).layoutManager = LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.rvBookmark).adapter = adapter

            val animation = JAnimation(activity)
            // Runs the layout animation from JAnimation when the rows are first laid out.
            requireView().findViewById<RecyclerView>(R.id.rvBookmark).layoutAnimation = animation.animateRecyclerView()
        } ?: run {
            // Without a cached list the count line shows zero and the RecyclerView gets no
            // adapter.
            requireView().findViewById<CustomFontTextView>(R.id.txtCountsBokmark).text = "Bookmark ไว้ทั้งหมด 0 บทความ"

        }
    }

    override fun onResume() {
        super.onResume()
        adapter?.let {
            // Reloads the adapter's CRUD_Bookmark snapshot so rows reflect bookmarks saved while
            // this fragment was paused.
            it.bookmark.updateBookmarkList()
            it.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * The arguments Bundle stays empty; the fragment takes its data from JCache instead.
         */
        fun newInstance(): Fragment_Bookmark {
            val args = Bundle()
            val fragment = Fragment_Bookmark()
            fragment.arguments = args
            return fragment
        }
    }

}
