/*
 * Shows one magazine article's detail screen. It reads a serialized Datawoc from its arguments,
 * fills the title, the bookmark tint and a 16:9 gallery pager, then asks ViewModel_Ebook for issue
 * data keyed by year+month and id. When the LiveData delivers a Gson_Param_List, setEbookSuccess
 * copies cover and store links into that same params object, fills the text views, and enables or
 * greys the read-more and PDF buttons. params is shared state read by the bookmark, share and
 * read-more listeners. onAttach must set activity before onCreate uses it, and onCreate must set
 * params and bookmark before onViewCreated reads them.
 */
package th.co.mirilix.woc.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.activity_detail.*
import th.co.mirilix.woc.R
import th.co.mirilix.woc.bookmark.CRUD_Bookmark
import th.co.mirilix.woc.main.Activity_Main
import th.co.mirilix.woc.pdf.Activity_Pdf
import th.co.mirilix.woc.webview.Activity_Webview
import th.co.mirilix.woc.z_model.Gson_Param_List
import th.co.mirilix.woc.z_model.Gson_Param_List.Datawoc
import th.co.mirilix.woc.z_util.Util
import th.co.mirilix.woc.z_util.replaceCode

class Fragment_Detail : Fragment() {

    /**
     * Set in onAttach from the host, which is cast to Activity_Main; every method below relies on
     * onAttach having run first.
     */
    lateinit var activity: Activity
    lateinit var bookmark: CRUD_Bookmark
    lateinit var params: Datawoc
    lateinit var viewEbook: ViewModel_Ebook
    /**
     * Filled from the ebook result and read only when the PDF button is tapped, so the tap sees
     * the latest value even though the listener is set up before this is assigned.
     */
    var linkPDF = ""

    companion object {
        /**
         * Stores the article under the key "detail" that onCreate reads back, so this is the way
         * to build the fragment with its data.
         */
        fun newInstance(data: Datawoc): Fragment_Detail {
            val fragment = Fragment_Detail()
            val bundle = Bundle()
            bundle.putSerializable("detail", data)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        when (context) {
            is Activity -> activity = context as Activity_Main
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_detail, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "detail" argument cannot be cast to Datawoc, so the fragment needs arguments
        // from newInstance.
        params = arguments?.getSerializable("detail") as Datawoc
        bookmark = CRUD_Bookmark(activity)
        viewEbook = ViewModel_Ebook(lifecycle,activity)
        // The observer is tied to this fragment's lifecycle, so results wait while it is stopped
        // and the observer goes with it; the isAdded checks below stay as a guard.
        viewEbook.getResultMutableLiveData().observe(this,ebookObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setColorLoading()
        params.let {
            val title = it.magazine_issue?.replaceCode() ?: ""
            setTitle(title)
            // isBookmark gives a nullable Boolean; the !! requires a value, and setIsBookmark also
            // writes it into params.isChecked.
            setIsBookmark(bookmark.isBookmark(it)!!)
            setCoverGallery(it.gallery)
            loadDetail(it.magazine_year,it.magazine_month,it.id)
        }
        setOnClick()
    }

    fun setColorLoading(){
        swipeDetail.setColorSchemeResources(android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light)
    }

    fun setTitle(title:String){
        titleDetail.text = title
    }

    fun setIsBookmark(isChecked : Boolean){
        params.isChecked = isChecked
        // isChecked drives both this tint and whether a tap on the button adds or removes the
        // bookmark.
        if (params.isChecked) btnBookmark.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary))
        else btnBookmark.setColorFilter(ContextCompat.getColor(activity, R.color.gray))
    }

    fun setCoverGallery(gallery : Array<String>?) {

        // For a screen width of 1080 px the height is 1080*9/16 = 607, with integer division
        // dropping the .5.
        val display =  activity.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x
        // 16:9 cover area
        val height = width * 9 / 16
        // A null or empty gallery collapses the app bar instead of showing an empty pager.
        if ( gallery != null) {
            if (gallery.isEmpty()){
                setGalleryHide()
            }else{
                appbarDetail.layoutParams = CoordinatorLayout.LayoutParams(width, height)
                viewpagerDetail.adapter = PagerAdapter_Gallery(activity, gallery)
                indicator.setViewPager(viewpagerDetail)
            }
        }else{
            setGalleryHide()
        }
    }

    fun loadDetail(year:String?,month:String?,id:String?){
        // The first key is the two strings joined, so year "2019" and month "05" give "201905";
        // the spinner starts after the request and stops in setEbookSuccess.
        viewEbook.loadAPI(year+month,id.toString())
        swipeDetail.isRefreshing = true
    }

    fun setOnClick(){
        btnBookmark.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The branch follows params.isChecked as setIsBookmark left it when the view was
                // created.
                if (params.isChecked) {
                    bookmark.removeBookmark(params)
                    btnBookmark.setColorFilter(ContextCompat.getColor(activity, R.color.gray))
                } else {
                    btnBookmark.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary))
                    bookmark.addBookmark(params)
                }
            }
        })

        btnBackDetail.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Pops only when the back stack has entries; otherwise the tap does nothing.
                if (fragmentManager?.backStackEntryCount!! > 0) {
                    fragmentManager?.popBackStack()
                }
            }
        })

        btnShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // A missing link is passed as an empty string.
                Util.shareLink(activity,"",params.link ?: "")
            }
        })

        btnReadMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                goToContent()
            }
        })
    }

    fun goToContent() {
        val intent = Intent(activity, Activity_Webview::class.java)
        intent.putExtra("url", params.link)
        activity.startActivity(intent)
    }

    /**
     * A null value goes to setEbookFail; any other value fills the screen.
     */
    private val ebookObserver = Observer<Gson_Param_List> {

        if (it != null){
            setEbookSuccess(it)
        }else{
            setEbookFail()
        }

    }
    fun setEbookFail(){
        if (isAdded) {

        }
    }
    fun setEbookSuccess(data:Gson_Param_List){
       // The result can arrive while the fragment is not added, and the synthetic view lookups
       // below need its view.
       if (isAdded){
           val list = data.cover
           list?.let{
               // These go into the shared params object, so later reads of params see the store
               // and cover links from the result.
               params.link_magzter = it.link_magzter ?: ""
               params.link_seed = it.link_seed ?: ""
               params.link_naiin = it.link_naiin ?: ""
               params.link_ookbee = it.link_ookbee ?: ""
               params.magazine_cover = it.magazine_cover ?: ""
               params.magazine_cover_large = it.magazine_cover_large ?: ""

               it.magazine_title?.let {title ->
                   if (!title.equals("")) {
                       txtPage.text = title + " หน้าที่ : " + params.magazine_page?.replaceCode()
                   }
               }
               txtKicker.text = params.column?.replaceCode() ?: ""
               txtMonth.text = params.magazine_issue?.replaceCode() ?: ""
               txtTitleDetail.text = params.title?.replaceCode() ?: ""
               txtCaption.text = params.caption?.replaceCode() ?: ""

               txtWriter.text = "เรื่องโดย : " + params.writer?.replaceCode()
               // INVISIBLE keeps the writer row's space in the layout, unlike GONE.
               if (params.writer.isNullOrEmpty()) txtWriter.visibility = View.INVISIBLE

               if (params.magazine_page.equals("0")) txtPage.visibility = View.GONE

               // Only an empty link greys the read-more button and stops its clicks.
               if (params.link.equals("")) {
                   btnReadMore.setBackgroundResource(R.drawable.ripple_curve_grey)
                   btnReadMore.isClickable = false
               }else{
                   btnReadMore.setBackgroundResource(R.drawable.ripple_curve_red)
                   btnReadMore.isClickable = true
               }

               // Inside this listener "it" is still the cover; the folder extra joins its year and
               // month the same way the load key does.
               fabBtn.setOnClickListener { _ ->
                   if (Util.getVip(activity)) {
                       val intent = Intent(activity, Activity_Pdf::class.java).apply {
                           putExtra("url", linkPDF)
                           putExtra("folder", it.magazine_year + it.magazine_month)
                           putExtra("issue", it.magazine_issue.toString())
                       }
                       startActivity(intent)
                   }else{
                       Util.alertSubscribe(activity,activity.resources.getString(R.string.Alert_PDF))
                   }
               }

               // With no PDF link the button is greyed and made unclickable, so the listener above
               // cannot open an empty URL.
               linkPDF = it.magazine_pdf ?: ""
               if (linkPDF.isEmpty()) {
                   fabBtn.setBackgroundResource(R.drawable.ripple_curve_grey)
                   fabBtn.isClickable = false
               }else{
                   fabBtn.setBackgroundResource(R.drawable.ripple_curve_red)
                   fabBtn.isClickable = true
               }
               lnDetail.visibility = View.VISIBLE
           }
           // The spinner stops and pull-to-refresh is disabled after any non-null result, even one
           // with no cover.
           swipeDetail.isRefreshing = false
           swipeDetail.isEnabled = false
       }
    }

    fun setGalleryHide(){
        // 0 by 0 layout params collapse the app bar so no blank cover area remains.
        appbarDetail.layoutParams = CoordinatorLayout.LayoutParams(0, 0)
        indicator.visibility = View.INVISIBLE
    }
}
