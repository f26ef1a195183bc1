/*
 * Shows a fixed screen of online magazine shops. onViewCreated underlines the heading text and
 * gives each of four logo images a click handler. Each handler opens a fixed web address with an
 * ACTION_VIEW intent, leaving the choice of app to the system. Nothing is read from cache or from
 * the fragment arguments.
 */
package th.co.mirilix.woc.bookstore

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import th.co.mirilix.woc.R
import th.co.mirilix.woc.bookmark.Adapter_RecyclerView_Bookmark
import th.co.mirilix.woc.main.Activity_Main
import th.co.mirilix.woc.z_util.CustomFontTextView

class Fragment_Bookstore : Fragment() {

    lateinit var activity: Activity
    var adapter: Adapter_RecyclerView_Bookmark? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // activity is assigned only when the host is an Activity, and the cast then requires that
        // host to be Activity_Main.
        if (context is Activity) {
            activity = context as Activity_Main
        }
    }

    /**
     * This override and onCreate only call super and add no behaviour.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_bookstore, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mainText = "ช่องทางสำหรับการอ่านนิตยสารออนไลน์"
        val mainTextUnderline = SpannableString(mainText)
        // The span runs from index 0 to the full length, so the whole heading is underlined. The
        // flags value 0 sets no span flags.
        mainTextUnderline.setSpan(UnderlineSpan(), 0, mainTextUnderline.length, 0)
        requireView().findViewById<CustomFontTextView>(R.id.chanelBookstore).text = mainTextUnderline


        // Each listener starts the viewer at once. If no installed app handles the address,
        // startActivity throws ActivityNotFoundException, which nothing here catches.
        requireView().findViewById<ImageView>(R.id.logo_ookbee).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.ookbee.com/Shop/Issue?magid=woc&page=2")))

        }
        requireView().findViewById<ImageView>(R.id.logo_mag).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.magzter.com/magazines/listAllIssues/6485")))
        }
        requireView().findViewById<ImageView>(R.id.logo_seed).setOnClickListener {
            // The address already carries its non-ASCII path percent-encoded, so Uri.parse keeps
            // it exactly as written.
            startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.se-ed.com/product-magazine/e-magazine/%E0%B8%A2%E0%B8%B2%E0%B8%99%E0%B8%9E%E0%B8%B2%E0%B8%AB%E0%B8%99%E0%B8%B0-%E0%B9%80%E0%B8%84%E0%B8%A3%E0%B8%B7%E0%B9%88%E0%B8%AD%E0%B8%87%E0%B8%A2%E0%B8%99%E0%B8%95%E0%B9%8C.aspx?nc=E4680&mid=3126")))
        }
        requireView().findViewById<ImageView>(R.id.logo_naiin).setOnClickListener {
            // The search title in this query is likewise percent-encoded in advance.
            startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.naiin.com/search-result?title=%E0%B8%9F%E0%B8%AD%E0%B8%A3%E0%B9%8C%E0%B8%A1%E0%B8%B9%E0%B8%A5%E0%B8%B2")))

        }

    }

    companion object {
        /**
         * newInstance attaches an empty Bundle, and this fragment never reads any argument from
         * it.
         */
        fun newInstance(): Fragment_Bookstore {
            val args = Bundle()
            val fragment = Fragment_Bookstore()
            fragment.arguments = args
            return fragment
        }
    }

}
