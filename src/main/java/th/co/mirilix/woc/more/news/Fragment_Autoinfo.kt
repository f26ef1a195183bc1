/*
 * Shows a paged news list for one category in a RecyclerView, fetched through ViewModel_News and
 * extended as the user scrolls to its end. The category id and name travel from newInstance
 * through the arguments into each loadAPI call, together with the page counter. Each result
 * arrives through the observed LiveData: a non-null one goes to setNewsSuccess, which builds the
 * list on page 1 and refreshes it afterwards, and null goes to setNewsFail. page, isLoading and
 * paramNews are shared between the scroll listener and both handlers, and page is advanced after
 * each success, so it holds the page to request next.
 */
package th.co.mirilix.woc.more.news

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.fragment_news.*
import th.co.mirilix.woc.R
import th.co.mirilix.woc.main.Activity_Main
import th.co.mirilix.woc.z_model.Gson_Param_News
import th.co.mirilix.woc.z_util.JAnimation

class Fragment_Autoinfo : Fragment() {

    /**
     * Set in onAttach and read in onCreate, so a host that is not an Activity_Main fails either at
     * the cast or when this uninitialised property is read.
     */
    lateinit var activity: Activity
    lateinit var adapter : Adapter_RecyclerView_News
    /**
     * True from the moment a next-page request is sent until its failure or later result is
     * handled; it keeps the scroll listener from sending a second request meanwhile.
     */
    var isLoading : Boolean = false

    /**
     * The last data delivered; it outlives the view, which lets onViewCreated rebuild the list
     * without a new request.
     */
    var paramNews : Gson_Param_News? = null

    lateinit var viewNews : ViewModel_News
    /**
     * Page to request next, starting at 1; for example, after two successful loads it is 3.
     */
    var page = 1
    var catID = ""
    var catName = ""


    override fun onAttach(context : Context?) {
        super.onAttach(context)
        if (context is Activity) {
            this.activity = context as Activity_Main
        }
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        // Missing arguments fall back to empty strings, which are passed to loadAPI as they are.
        catID = arguments?.getString("catID") ?: ""
        catName = arguments?.getString("catName") ?: ""

        super.onCreate(savedInstanceState)
        viewNews = ViewModel_News(lifecycle, activity)
        // Observes with this fragment as owner, so results wait while it is stopped and the
        // observer goes with the fragment.
        viewNews.resultMutableLiveData.observe(this, Observer {
            if (it != null) {
                setNewsSuccess(it)
            }else{
                setNewsFail()
            }
        })
    }

    override fun onCreateView(
            inflater : LayoutInflater, container : ViewGroup?,
            savedInstanceState : Bundle?
    ) : View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    override fun onViewCreated(view : View, savedInstanceState : Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeNews.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        )
        swipeNews.let {
            it.isRefreshing = true

            // When the view is recreated with data already held, the list is rebuilt from it
            // instead of being fetched again: as page 1, keeping the page to ask for next.
            if(paramNews != null){
                // With page 3 held, page is set to 1 so setNewsSuccess takes its build branch, its
                // ++page makes 2, and the restore sets it back to 3.
                val next = page
                page = 1
                setNewsSuccess(paramNews!!)
                page = next
            }else{
                viewNews.loadAPI(catName, catID, page)
            }
        }
    }

    fun setNewsFail(){
        Log.v("setNewsFail", "fail")
        // Results can arrive after the fragment is detached, when its views are gone; they are
        // then dropped.
        if(this.isAdded) {
            // A failed next page takes its loading row away again, so reaching the end retries.
            if (isLoading) {
                // With the loading row at index 10 of 11 items, removeAt(10) leaves 10, so the new
                // size equals the removed position passed to notifyItemRemoved.
                paramNews!!.news!!.removeAt(paramNews!!.news!!.size - 1)
                adapter.notifyItemRemoved(paramNews!!.news!!.size)
                isLoading = false
            }
            swipeNews.isRefreshing = false
        }
    }
    fun setNewsSuccess(data : Gson_Param_News){
        if(this.isAdded) {
            paramNews = data
            paramNews?.let { paramNews ->
                if (page == 1) {
                    adapter = Adapter_RecyclerView_News(paramNews.news!!, activity)
                    rvNews.layoutManager = LinearLayoutManager(activity)
                    rvNews.adapter = adapter

                    //Animation Event
                    val animation = JAnimation(activity)
                    rvNews.layoutAnimation = animation.animateRecyclerView()

                    val manager = rvNews.layoutManager as LinearLayoutManager
                    // Load the next page once the last item becomes visible
                    rvNews.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView : RecyclerView, dx : Int, dy : Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            val totalItemCount = manager.itemCount
                            val lastVisibleItemPosition : Int = manager.findLastVisibleItemPosition()
                            if (!isLoading) {
                                // For 10 items with the last visible at position 9, 10 <= 10 holds
                                // and the next page is requested.
                                if (totalItemCount <= (lastVisibleItemPosition + 1)) {
                                    // An empty DataNews is appended as the loading row that
                                    // setNewsFail removes if the request fails.
                                    paramNews.news!!.add(Gson_Param_News.DataNews())
                                    // The insert notification is posted, which defers it until the
                                    // current scroll callback has returned.
                                    rvNews.post(object : Runnable {
                                        override fun run() {
                                            adapter.notifyItemInserted(paramNews.news!!.size - 1)
                                        }
                                    })
                                    viewNews.loadAPI(catName, catID, page)
                                    isLoading = true
                                }
                            }
                        }
                    })
                } else {
                    rvNews.post(object : Runnable {
                        override fun run() {
                            adapter.notifyDataSetChanged()
                        }
                    })
                    isLoading = false
                }
            }
            ++page
            swipeNews.isRefreshing = false
            // The swipe layout serves here only as a load indicator; after a success it is
            // disabled so it cannot be pulled.
            swipeNews.isEnabled = false
        }
    }

    companion object {
        /**
         * Both arguments default to empty strings; onCreate reads them back under the same keys.
         */
        fun newInstance(catName:String = "", catID:String = "") : Fragment_Autoinfo {
            val bundle = Bundle().apply {
                putString("catName", catName)
                putString("catID", catID)
            }
            val fragment = Fragment_Autoinfo()
            fragment.arguments = bundle
            return fragment
        }
    }
}
