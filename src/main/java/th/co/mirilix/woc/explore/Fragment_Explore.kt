/*
 * Shows the explore screen: a sideways-scrolling keyword grid and a three-column brand grid. Each
 * grid is filled by its own network call made through ViewModel_Explore. onCreate builds the view
 * model and observes its two LiveData results; a non-null result goes to setExplorerSuccess or
 * setBrandSuccess, and a null one only stops the refresh spinner. Results are cached in
 * dataExplore and dataBrand, so a recreated view redraws from them instead of reloading. The
 * doneAPIExplore and doneAPIBrand flags let loadFinish wait until both calls have succeeded before
 * it hides the spinner and disables pull-to-refresh.
 */
package th.co.mirilix.woc.explore

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import th.co.mirilix.woc.R
import th.co.mirilix.woc.main.Activity_Main
import th.co.mirilix.woc.z_model.Gson_Param_Brand
import th.co.mirilix.woc.z_model.Gson_Param_Explore
import th.co.mirilix.woc.z_util.CustomFontTextViewBold

class Fragment_Explore : Fragment() {

    companion object {
        /**
         * The arguments Bundle is left empty, and the fragment reads nothing from it.
         */
        fun newInstance(): Fragment_Explore {
            val args = Bundle()

            val fragment = Fragment_Explore()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Created in onCreate, so it exists before onViewCreated and the load methods use it.
     */
    lateinit var viewExplore: ViewModel_Explore
    /**
     * Set in onAttach from an Activity_Main context; the view model and both adapters are built
     * with it.
     */
    lateinit var activity: Activity
    /**
     * Cached responses; they outlive a recreated view for as long as this fragment instance lives.
     */
    var dataExplore: Gson_Param_Explore? = null
    var dataBrand: Gson_Param_Brand? = null
    /**
     * Each flag is cleared when its call starts and set only on success, so one failed call keeps
     * loadFinish from completing.
     */
    var doneAPIExplore: Boolean = false
    var doneAPIBrand: Boolean = false
    var adapterBrand: Adapter_RecyclerView_Brand? = null
    var adapterKeyword: Adapter_RecyclerView_Keyword? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A context that is an Activity is cast to Activity_Main; any other context returns
        // without setting activity.
        activity = if (context is Activity) context as Activity_Main else return
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Constructed directly rather than through a ViewModelProvider, so each run of onCreate
        // makes a new instance.
        viewExplore = ViewModel_Explore(lifecycle, activity)
        // The observers are tied to this fragment's lifecycle, so results wait while it is
        // stopped and the observers go with it; the handlers still check isAdded.
        viewExplore.resultMutableLiveDataBrand.observe(
            this, Observer {
                if (it != null) setBrandSuccess(it)
                else setResponseFail()
            }
        )
        viewExplore.resultMutableLiveDataExplore.observe(
            this, Observer {
                if (it != null) setExplorerSuccess(it)
                else setResponseFail()
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.activity_explore, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Swipe Refresh
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeExplore).setOnRefreshListener {
            // A pull restarts both calls together; the spinner stays on until loadFinish sees both
            // succeed.
            loadAPIExplore()
            loadAPIBrand()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeExplore).setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )

        //load Keyword
        if (dataExplore != null) setExplorerSuccess(dataExplore!!)
        else loadAPIExplore()

        // As with keywords above, a cached brand response is redrawn without a new request.
        if (dataBrand != null) setBrandSuccess(dataBrand!!)
        else loadAPIBrand()
    }

    //#############################
    //Load data
    fun loadAPIExplore() {
        // Outside an added fragment requireView would throw, so the call is skipped.
        if (isAdded) {
            doneAPIExplore = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeExplore).isRefreshing = true
            viewExplore.loadAPIExplore()
        }
    }

    fun loadAPIBrand() {
        if (isAdded) {
            doneAPIBrand = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeExplore).isRefreshing = true
            viewExplore.loadAPIBrand()
        }
    }

    /**
     * Only stops the spinner; the matching done flag stays false, so pull-to-refresh stays enabled
     * for another try.
     */
    fun setResponseFail() {
        if (isAdded) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeExplore).isRefreshing = false
        }
    }

    fun setBrandSuccess(value: Gson_Param_Brand) {
        if (isAdded) {
            doneAPIBrand = true
            //Set data brand
            this.dataBrand = value

            val txtTitleBrands = requireView().findViewById<CustomFontTextViewBold>(R.id.txtTitleBrands)
            // The title stays hidden until brand data arrives.
            txtTitleBrands.visibility = View.VISIBLE

            if (dataBrand != null) {
                adapterBrand = Adapter_RecyclerView_Brand(dataBrand!!, activity)

                // Three columns filled row by row; for example, 7 brands fill rows of 3, 3 and 1.
                requireView().findViewById<RecyclerView>(R.id.rvBrand).layoutManager =
                    GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)

                requireView().findViewById<RecyclerView>(R.id.rvBrand).adapter = adapterBrand
            }
        }
        loadFinish()
    }

    fun setExplorerSuccess(value: Gson_Param_Explore) {
        if (isAdded) {
            doneAPIExplore = true
            //Set data explore
            this.dataExplore = value
            if (this.dataExplore != null) {
                requireView().findViewById<RecyclerView>(R.id.rvExplore).setBackgroundResource(R.mipmap.bg_userprofile)

                adapterKeyword = Adapter_RecyclerView_Keyword(dataExplore!!, activity)

                requireView().findViewById<RecyclerView>(R.id.rvExplore).layoutManager =
                    GridLayoutManager(activity, 4, RecyclerView.HORIZONTAL, false)

                requireView().findViewById<RecyclerView>(R.id.rvExplore).adapter =
                    adapterKeyword
            }
        }
        loadFinish()
    }

    fun loadFinish() {
        // The two calls finish independently and in either order, so only the second success
        // passes this check; the first leaves the spinner running.
        if (doneAPIBrand && doneAPIExplore) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeExplore).isRefreshing = false
            // From here pull-to-refresh no longer responds, so the refresh listener only works
            // until both loads have succeeded once on this view.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeExplore).isEnabled = false
        }
    }
}
