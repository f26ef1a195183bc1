/*
 * Shows a paged, sortable list of search results for the brand, year range and keyword passed in
 * as arguments. onCreate reads the arguments and creates a ViewModel_Search, whose LiveData
 * results go to setSearchSuccess, or to setSearchFail when null. The first page builds the adapter
 * over the result's woc list and sets up the sort popup and an end-of-list scroll listener. Later
 * pages only refresh the adapter. The page, isLoading and sort fields are shared by the scroll
 * listener, the sort menu and both result handlers.
 */
package th.co.mirilix.woc.searchresult

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.SubMenu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import th.co.mirilix.woc.R
import th.co.mirilix.woc.main.Activity_Main
import th.co.mirilix.woc.z_model.Gson_Param_List
import th.co.mirilix.woc.z_util.CustomFontTextView
import th.co.mirilix.woc.z_util.CustomTypefaceSpan
import th.co.mirilix.woc.z_util.getFormatNumber
import th.co.mirilix.woc.z_util.JAnimation
import th.co.mirilix.woc.z_util.Util

class Fragment_SearchResult : Fragment() {


    /**
     * Position of the checked item in the sort popup, set by the menu listener and reapplied by
     * setFontMenu.
     */
    var indexSortChecked: Int = 0
    var adapter: Adapter_RecyclerView_SearchResult? = null
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Most recent result. While isLoading is true, its woc list ends with an empty placeholder
     * row.
     */
    var paramSearch: Gson_Param_List? = null
    lateinit var viewSearch: ViewModel_Search
    /**
     * Number of the next page to request, starting at 1. Every sort choice resets it to 1, and
     * every success adds one, so after the first page arrives it is 2.
     */
    var page: Int = 1
    var brand : String = ""
    var yearFrom : String = ""
    var yearTo : String = ""
    var keyword : String = ""
    /**
     * Field and direction sent with each request; the defaults match the sort_date1 menu item.
     */
    var sort_order: String = "idarticle"
    var sort_by: String = "DESC"
    /**
     * True from the moment the scroll listener appends a placeholder and requests a page until
     * that page succeeds or fails, which blocks further page requests.
     */
    var isLoading: Boolean = false
    lateinit var popup: PopupMenu
    /**
     * Set in onAttach and read from onCreate onward, so the host must be an Activity_Main or the
     * cast there throws.
     */
    lateinit var activity: Activity


    companion object {
        /**
         * Puts the four filters into the arguments Bundle so they survive recreation of the
         * fragment; an empty value means no filter.
         */
        fun newInstance(
            brand: String = "",
            yearFrom: String = "",
            yearTo: String = "",
            keyword: String = ""
        ) = Fragment_SearchResult().apply {
            arguments = Bundle().apply {
                putString("brand", brand)
                putString("yearFrom", yearFrom)
                putString("yearTo", yearTo)
                putString("keyword", keyword)
            }
        }
    }


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is Activity){
            activity = context as Activity_Main
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        brand = arguments?.getString("brand") ?: ""
        yearFrom = arguments?.getString("yearFrom") ?: ""
        yearTo = arguments?.getString("yearTo") ?: ""
        keyword = arguments?.getString("keyword") ?: ""
        // Analytics receives the raw values before "ALL" is cleared, with the years joined as
        // "from-to", for example "2010-2015".
        Util.firebaseAnalyticSearch(keyword, "$yearFrom-$yearTo", brand, activity)
        // "ALL" becomes empty, so the request and the count text treat it as no filter.
        yearFrom = if (yearFrom == "ALL") "" else yearFrom
        yearTo = if (yearTo == "ALL") "" else yearTo
        brand = if (brand != "ALL") brand else ""



        // The observer is tied to this fragment's lifecycle, so results wait while it is stopped
        // or has no view, and the observer goes with it; isAdded still guards the handlers.
        viewSearch = ViewModel_Search(lifecycle, activity)
        viewSearch.resultMutableLiveData.observe(this, Observer {
            if (it != null){
                setSearchSuccess(it)
            } else {
                setSearchFail()
            }
        })
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_searchresult, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the refresh indicator is used here; setSearchSuccess disables the swipe gesture
        // after the first result.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeSearch).setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )

        setFontMenu()


        // When paramSearch is already set, the view is rebuilt from it without reloading. This
        // happens after the view is recreated while the fragment instance is kept; it is built
        // as page 1, keeping the page to ask for next.
        paramSearch?.let {
            // For example, if page was 3, it is set to 1 so that setSearchSuccess rebuilds the
            // adapter; it then counts up to 2 and is put back to 3.
            val next = page
            page = 1
            setSearchSuccess(it)
            page = next
        } ?: run {
            loadAPI(sort_order,sort_by)
        }

        requireView().findViewById<View>(R.id.btnBackSearchResult).setOnClickListener {
            // Pops only when there is a back stack entry, so a fragment at the root stays.
            if (fragmentManager?.backStackEntryCount!! > 0) {
                fragmentManager?.popBackStack()
            }
        }

        requireView().findViewById<ImageView>(R.id.btnSearchSort).setOnClickListener {
            // popup already exists because setFontMenu runs earlier in onViewCreated.
            popup.show()
        }
    }


   //MARK: - Load API
    fun loadAPI(sort_order: String, sort_by: String) {
        // The request always uses the page field. The arguments shadow the sort fields, and every
        // caller passes those fields anyway.
        if (isAdded) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeSearch).isRefreshing = true
            // A new sort starts paging afresh, even while a page was still loading.
            isLoading = false
            viewSearch.loadAPI(brand, yearFrom, yearTo, keyword, page, sort_order, sort_by)
        }
    }


    /**
     * Shows the alert on any failure, including one for a later page.
     */
    fun setSearchFail() {
        if (isAdded) {
            Util.alert("ขออภัย ไม่พบข้อมูลที่คุณค้นหา",activity)
            // A failed next page takes its loading row away again, so reaching the end retries.
            if (isLoading) {
                // Removes the trailing placeholder and then notifies the new size, which is the
                // removed row's index: with 21 rows, row 20 goes and size 20 is notified.
                paramSearch!!.woc!!.removeAt(paramSearch!!.woc!!.size - 1)
                adapter?.notifyItemRemoved(paramSearch!!.woc!!.size)
                isLoading = false
            }
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeSearch).isRefreshing = false
        }
    }


    /**
     * Ignored once the fragment is detached. Otherwise it stores the result, fills in the count
     * line, then either builds the list or refreshes it, and advances page.
     */
    fun setSearchSuccess(data: Gson_Param_List) {

        if (isAdded) {

                paramSearch = data
                paramSearch?.let {
                    if (it.search != null) {
                        requireView().findViewById<LinearLayout>(R.id.lnCounts).visibility = View.VISIBLE
                        val num_count = it.search!!.num_count
                        // With no year filter, the count line names the brand if there is one and
                        // the keyword otherwise; any year filter gives a generic total.
                        if (yearFrom == "" && yearTo == "") {
                            if (brand != "") {
                                requireView().findViewById<CustomFontTextView>(R.id.txtCounts).text = "ค้นหาด้วย " + brand + " พบทั้งหมด " +
                                        num_count.toString().getFormatNumber() + " บทความ"
                            } else {
                                requireView().findViewById<CustomFontTextView>(R.id.txtCounts).text = "ค้นหาด้วย " + keyword + " พบทั้งหมด " +
                                        num_count.toString().getFormatNumber() + " บทความ"
                            }
                        } else {
                            requireView().findViewById<CustomFontTextView>(R.id.txtCounts).text = "ผลการค้นหาทั้งหมด " + num_count.toString().getFormatNumber() + " บทความ"
                        }
                        // A count of "0" shows the no-result label but still builds the list
                        // below.
                        if(num_count!!.toInt() == 0) {
                            noResult()
                        }
                    } else {
                        noResult()
                    }


                    // Page 1, either first or after a sort change, builds a new adapter; later
                    // pages only notify after layout and clear isLoading.
                    if (page == 1) {
                        setRecyclerView_And_MenuSort(it)
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.rv_search).post {
                            adapter?.notifyDataSetChanged()
                        }
                        isLoading = false
                    }

                } ?: run {
                    noResult()
                }

                // Runs even when the result has no search block, so page advances on every
                // success.
                page += 1
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeSearch).isRefreshing = false
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeSearch).isEnabled = false

        }
    }


    fun noResult() {
        requireView().findViewById<CustomFontTextView>(R.id.txtNoresult).visibility = View.VISIBLE
    }


    /**
     * Needs the view, since the popup is anchored to the sort button; onViewCreated calls it each
     * time the view is rebuilt.
     */
    fun setFontMenu() {
        val wrapper = ContextThemeWrapper(activity, R.style.PopupMenu)
        popup = PopupMenu(wrapper, requireView().findViewById<ImageView>(R.id.btnSearchSort))
        popup.inflate(R.menu.menu_sort_result)

        // Restores the checked sort item when the popup is rebuilt with a new view.
        popup.menu.getItem(indexSortChecked).isChecked = true


        //Applying font
        val mu: Menu = popup.menu
        val size_item: Int = mu.size()
        // Items inside submenus are restyled as well as the top-level items.
        for (mItem in 0 until size_item) {
            val mi: MenuItem = mu.getItem(mItem)
            val subMenu: SubMenu? = mi.subMenu
            if (subMenu != null && subMenu.size() > 0) {
                val size_subItem: Int = subMenu.size()
                for (subItem in 0 until size_subItem) {
                    val subMenuItem: MenuItem = subMenu.getItem(subItem)
                    applyFontToMenuItem(subMenuItem)
                }
            }
            applyFontToMenuItem(mi)
        }
    }


    fun applyFontToMenuItem(mi: MenuItem) {
        // Loads the asset typeface on each call and spans it over the whole title.
        val custom = Typeface.createFromAsset(activity.assets, "psl.ttf")
        val mNewTitle = SpannableString(mi.title)
        mNewTitle.setSpan(CustomTypefaceSpan("", custom), 0, mNewTitle.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        mi.title = mNewTitle
    }


    fun setRecyclerView_And_MenuSort(it: Gson_Param_List) {

            // The adapter holds this result's woc list, the same list the scroll listener adds
            // placeholders to.
            adapter = Adapter_RecyclerView_SearchResult(it.woc!!, activity)

            requireView().findViewById<RecyclerView>(R.id.rv_search).layoutManager = LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.rv_search).adapter = adapter

            requireView().findViewById<RecyclerView>(R.id.rv_search).layoutAnimation = JAnimation(activity).animateRecyclerView()

            // The listener is set only here, so sort choices do nothing until a first page has
            // succeeded.
            popup.setOnMenuItemClickListener { item ->
                indexSortChecked = (0 until popup.menu.size()).first { popup.menu.getItem(it) == item }

                when (item.itemId) {
                    // Every branch resets page to 1 and requests again, so the answer comes back
                    // as a fresh page 1 and rebuilds the adapter.
                    R.id.sort_date1 -> {
                        page = 1
                        sort_order = "idarticle"
                        sort_by = "DESC"
                        loadAPI(sort_order, sort_by)
                        item.isChecked = !item.isChecked
                    }
                    R.id.sort_date2 -> {
                        page = 1
                        sort_order = "idarticle"
                        sort_by = "ASC"
                        loadAPI(sort_order, sort_by)
                        item.isChecked = !item.isChecked
                    }
                    R.id.sort_engine -> {
                        page = 1
                        sort_order = "editername"
                        sort_by = "DESC"
                        loadAPI(sort_order, sort_by)
                        item.isChecked = !item.isChecked
                    }
                    R.id.sort_engine2 -> {
                        page = 1
                        sort_order = "editername"
                        sort_by = "ASC"
                        loadAPI(sort_order, sort_by)
                        item.isChecked = !item.isChecked
                    }
                    R.id.sort_make1 -> {
                        page = 1
                        sort_order = "title"
                        sort_by = "DESC"
                        loadAPI(sort_order, sort_by)
                        item.isChecked = !item.isChecked
                    }
                    R.id.sort_make2 -> {
                        page = 1
                        sort_order = "title"
                        sort_by = "ASC"
                        loadAPI(sort_order, sort_by)
                        item.isChecked = !item.isChecked
                    }
                    R.id.sort_price -> {
                        page = 1
                        sort_order = "magazinepage"
                        sort_by = "DESC"
                        loadAPI(sort_order, sort_by)
                        item.isChecked = !item.isChecked
                    }
                    R.id.sort_price2 -> {
                        page = 1
                        sort_order = "magazinepage"
                        sort_by = "ASC"
                        loadAPI(sort_order, sort_by)
                        item.isChecked = !item.isChecked
                    }
                }
                // Returning false leaves the click unconsumed.
                false
            }



            linearLayoutManager = requireView().findViewById<RecyclerView>(R.id.rv_search).layoutManager as LinearLayoutManager

            // Load the next page once the end of the list is visible; a new first page replaces
            // the listener of the one before.
            requireView().findViewById<RecyclerView>(R.id.rv_search).clearOnScrollListeners()
            requireView().findViewById<RecyclerView>(R.id.rv_search).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val totalItemCount = linearLayoutManager!!.itemCount
                    val lastVisibleItemPosition = linearLayoutManager!!.findLastVisibleItemPosition()

                    // Fires when the last visible row is the final one: 20 rows with the last
                    // visible at position 19 gives 20 <= 20.
                    if (!isLoading && totalItemCount <= lastVisibleItemPosition + 1) {
                        // pageall from this first result caps paging: with pageall 3, pages 2 and
                        // 3 are requested and page 4 is not.
                        if (page <= it.search!!.pageall!!.toInt()) {
                            // An empty Datawoc serves as the loading row, and setSearchFail
                            // removes it again.
                            it.woc!!.add(Gson_Param_List.Datawoc())
                            requireView().findViewById<RecyclerView>(R.id.rv_search).post {
                                adapter!!.notifyItemInserted(it.woc!!.size-1)
                            }
                            viewSearch.loadAPI(brand,yearFrom,yearTo,keyword,page,sort_order,sort_by)
                            isLoading = true
                        }
                    }
                }
            })
    }


    /**
     * Refreshes rows whenever the fragment returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        adapter?.notifyDataSetChanged()
    }




}
