/*
 * Runs the home screen: three view models fetch ads, magazines and config, and LiveData observers
 * send each result to a success or fail handler. Ads fill a pager in a collapsing header sized to
 * two thirds of the screen width. Magazines fill a two-column grid. The checkout value from config
 * is saved to preferences. Results are kept in fields, so a rebuilt view redraws from them instead
 * of fetching again. onAttach must set activity before onCreate builds the view models, and
 * onCreate must run before onViewCreated starts the loads.
 */
package th.co.mirilix.woc.home

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.rd.PageIndicatorView

import th.co.mirilix.woc.R
import th.co.mirilix.woc.main.Activity_Main
import th.co.mirilix.woc.z_model.Gson_Param_Ads
import th.co.mirilix.woc.z_model.Gson_Param_Config
import th.co.mirilix.woc.z_model.Gson_Param_Magazine
import th.co.mirilix.woc.z_util.JAnimation
import th.co.mirilix.woc.z_util.JPreference

class Fragment_Home : Fragment() {

    var isSearchEnable = false

    /**
     * Set in onAttach and passed to every view model, adapter and helper; reading it before attach
     * throws UninitializedPropertyAccessException.
     */
    lateinit var activity: Activity
    lateinit var viewAds: ViewModel_Ads
    lateinit var viewMag: ViewModel_Magazine
    lateinit var viewConfig: ViewModel_Config
    /**
     * Last successful result of each request. These fields outlive the fragment's view, and
     * onViewCreated redraws from them instead of calling the API.
     */
    var dataAds: Gson_Param_Ads? = null
    var dataMag: Gson_Param_Magazine? = null
    var dataConfig: Gson_Param_Config? = null

    companion object{
        /**
         * Arguments are an empty Bundle, so nothing is passed in at creation.
         */
        fun newInstance(): Fragment_Home {
            val args = Bundle()
            val fragment = Fragment_Home()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast is to Activity_Main, so attaching to any other activity type fails here.
        if (context is Activity) {
            activity = context as Activity_Main
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observers are bound to this fragment's lifecycle, so results wait while it is stopped
        // and the observers go with it; each handler still checks isAdded before touching views.
        viewAds = ViewModel_Ads(lifecycle, activity)
        // A null result means the request failed and goes to the fail path.
        viewAds.resultMutableLiveData.observe(this, Observer {
            if(it!=null){
                setAdsSuccess(it)
            }else{
                setAdsFail()
            }
        })

        viewMag = ViewModel_Magazine(lifecycle, activity)
        viewMag.resultMutableLiveData.observe(this, Observer {
            if(it!=null){
                setMagazineSuccess(it)
            }else{
                setMagazineFail()
            }
        })

        viewConfig = ViewModel_Config(lifecycle, activity)
        // Config has no fail path, so a null result is ignored and any stored checkout value
        // stays.
        viewConfig.resultMutableLiveData.observe(this, Observer {
            if(it!=null){
                setConfigSuccess(it)
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Init Width Slide Show Ads
        val display = activity.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x
        // Gives a 3:2 header, e.g. width 1080 gives height 720.
        val height = width * 2 / 3

        // Set Height Slide Show Ads
        requireView().findViewById<AppBarLayout>(R.id.appBarHome).layoutParams = CoordinatorLayout.LayoutParams(width, height)
        requireView().findViewById<FrameLayout>(R.id.frame).layoutParams = CollapsingToolbarLayout.LayoutParams(width, height)

        //  Set Toolbar
        (getActivity() as AppCompatActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbarHome))
        (getActivity() as AppCompatActivity).supportActionBar!!.title = getString(R.string.BAR_TITLE_HOME)
        // A single space keeps the expanded header blank over the slide show, while the action bar
        // title set above carries the text.
        requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayoutHome).title = " "

        // Set Swipe Refresh Layout
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeMain).setOnRefreshListener { loadAPI() }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeMain).setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        )

        // Load API
        if(dataAds!=null){
            setAdsSuccess(dataAds!!)
        }else{
            viewAds.loadAPI()
        }
        if(dataMag!=null){
            setMagazineSuccess(dataMag!!)
        }else{
            viewMag.loadAPI()
        }
        if(dataConfig!=null){
            setConfigSuccess(dataConfig!!)
        }else{
            viewConfig.loadAPI()
        }
    }

    /**
     * Pull-to-refresh and any outside caller land here. The spinner is switched on, but only the
     * magazine handlers switch it off, so ads or config results alone never end it.
     */
    fun loadAPI() {
        if (isAdded()) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeMain).isRefreshing=true
            viewMag.loadAPI()
            viewAds.loadAPI()
            viewConfig.loadAPI()
        }
    }

    /**
     * Only stops the spinner; the grid keeps whatever it showed before.
     */
    fun setMagazineFail() {
        if (isAdded()) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeMain).isRefreshing=false
        }
    }

    /**
     * Each success builds a new adapter and grid layout manager and replaces the old ones, so the
     * layout animation plays again on every refresh.
     */
    fun setMagazineSuccess(value: Gson_Param_Magazine) {
        if (isAdded()) {

            dataMag = value

            if (dataMag != null) {
                val adapter = Adapter_RecyclerView_Years(dataMag!!, activity)
                requireView().findViewById<RecyclerView>(R.id.rvMain).layoutManager = GridLayoutManager(activity, 2)
                requireView().findViewById<RecyclerView>(R.id.rvMain).adapter = adapter
                requireView().findViewById<RecyclerView>(R.id.rvMain).layoutAnimation = JAnimation(activity).animateRecyclerView()
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeMain).isRefreshing=false
            }

        }
    }

    fun setAdsFail(){
        if(isAdded()) {
            setGalleryHide()
        }
    }

    /**
     * Cases by ad count: null list leaves visibility as it is; zero hides the gallery; one shows
     * it without binding the indicator; two or more also bind the page indicator. The result is
     * cached before any of this.
     */
    fun setAdsSuccess(value: Gson_Param_Ads){
        if(isAdded()) {

            dataAds = value

            if(dataAds!=null) {

                if(dataAds?.ads!=null){
                    if( dataAds!!.ads!!.size > 0){
                        // After setGalleryHide, the slide show gets its size and place back.
                        if (requireView().findViewById<AppBarLayout>(R.id.appBarHome).visibility == View.GONE) {
                            // Same two-thirds rule as onViewCreated, but the width is read from
                            // displayMetrics.
                            val width = resources.displayMetrics.widthPixels
                            requireView().findViewById<AppBarLayout>(R.id.appBarHome).layoutParams = CoordinatorLayout.LayoutParams(width, width * 2 / 3)
                            requireView().findViewById<FrameLayout>(R.id.frame).layoutParams = CollapsingToolbarLayout.LayoutParams(width, width * 2 / 3)
                            // Puts back the scrolling behavior so the content sits under the app
                            // bar and scrolls with it; setGalleryHide had set plain wrap_content
                            // params.
                            requireView().findViewById<LinearLayout>(R.id.lnHome).layoutParams = CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT)
                                .apply { behavior = AppBarLayout.ScrollingViewBehavior() }
                            requireView().findViewById<AppBarLayout>(R.id.appBarHome).visibility = View.VISIBLE
                        }
                        requireView().findViewById<FrameLayout>(R.id.frame).visibility = View.VISIBLE
                        if( dataAds!!.ads!!.size > 1){
                            requireView().findViewById<PageIndicatorView>(R.id.indicatorHome).setViewPager(requireView().findViewById<ViewPager>(R.id.viewpager))
                        }
                    }else{
                        setGalleryHide()
                    }
                }

                // The pager adapter is set even when the gallery was just hidden; a later refresh
                // with ads shows it again.
                requireView().findViewById<ViewPager>(R.id.viewpager).adapter = PagerAdapter_Ads(activity, dataAds!!)
            }
        }
    }

    /**
     * Saves the checkout value under the KEYWORD_CHECKOUT key in the CONFIG_USER preferences. A
     * null checkout leaves any earlier stored value in place.
     */
    fun setConfigSuccess(value: Gson_Param_Config){
        if(isAdded()) {

            dataConfig = value

            if(dataConfig!=null) {
                if(dataConfig?.checkout!=null){
                    JPreference(activity, resources.getString(R.string.CONFIG_USER)).putString(resources.getString(R.string.KEYWORD_CHECKOUT), dataConfig?.checkout!!)
                }
            }
        }
    }

    /**
     * Collapses the header to zero size and GONE so the content fills the screen. It has no
     * isAdded check of its own, so callers must guard it. The branch in setAdsSuccess that checks
     * for GONE is the one that reverses this.
     */
    fun setGalleryHide(){
        requireView().findViewById<AppBarLayout>(R.id.appBarHome).layoutParams = CoordinatorLayout.LayoutParams(0, 0)
        requireView().findViewById<FrameLayout>(R.id.frame).layoutParams = CollapsingToolbarLayout.LayoutParams(0, 0)
        requireView().findViewById<LinearLayout>(R.id.lnHome).layoutParams = CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT)
        requireView().findViewById<FrameLayout>(R.id.frame).visibility = View.GONE
        requireView().findViewById<AppBarLayout>(R.id.appBarHome).visibility = View.GONE
    }
}
