/*
 * Shows a search form with a brand spinner, a from-year and a to-year spinner and a keyword field,
 * and opens a result fragment with the chosen values. onCreate builds a ViewModel_Filter and
 * observes its two LiveData streams: a non-null value goes to setBrandSuccess or setYearSuccess,
 * and a null value goes to setResponseFail. Each success fills its spinners and sets its done
 * flag. loadFinish acts only once both flags are true: it stops the refresh indicator and wires
 * the submit button and the keyboard search action to gotoResult. Spinner listeners write brand,
 * yearFrom and yearTo, which gotoResult reads. setEdittextView must be called before both loads
 * finish, because loadFinish uses edtSearch.
 */
package th.co.mirilix.woc.search

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import th.co.mirilix.woc.R
import th.co.mirilix.woc.main.Activity_Main
import th.co.mirilix.woc.searchresult.Fragment_SearchResult
import th.co.mirilix.woc.z_model.Gson_Param_Brand
import th.co.mirilix.woc.z_model.Gson_Param_Year
import th.co.mirilix.woc.z_util.CustomFontButton
import th.co.mirilix.woc.z_util.CustomFontEditTextView
import th.co.mirilix.woc.z_util.MySpinner

class Fragment_Search : Fragment() {
    lateinit var adapterYearFrom: ArrayAdapter<String>
    lateinit var adapterYearTo: ArrayAdapter<String>
    /**
     * The last successful responses are kept here so that a view created again on the same
     * instance can rebuild its spinners without new requests.
     */
    var dataBrand: Gson_Param_Brand? = null
    var dataYear: Gson_Param_Year? = null
    /**
     * Both flags must be true before loadFinish does anything. Each load resets its own flag to
     * false before its request starts.
     */
    var doneAPIBrand = false
    var doneAPIYear = false

    lateinit var activity: Activity
    lateinit var edtSearch: CustomFontEditTextView
    lateinit var viewFilter: ViewModel_Filter

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // activity is assigned only when the context is an Activity. onCreate reads it right after
        // attach, so it must be set by then.
        if (context is Activity) {
            activity = context as Activity_Main
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewFilter = ViewModel_Filter(this.lifecycle, activity)
        // The observers use this fragment as lifecycle owner, so they get results while it is
        // started and go with it. Each handler checks isAdded before touching views.
        viewFilter.resultMutableLiveDataBrand.observe(this, object : Observer<Gson_Param_Brand> {

            override fun onChanged(value: Gson_Param_Brand?) {
                if (value != null) {
                    setBrandSuccess(value)
                } else {
                    setResponseFail()
                }
            }
        })

        viewFilter.resultMutableLiveDataYear.observe(this, object : Observer<Gson_Param_Year> {

            override fun onChanged(value: Gson_Param_Year?) {
                if (value != null) {
                    setYearSuccess(value)
                } else {
                    setResponseFail()
                }
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setEdittextView(view.findViewById(R.id.edtSearch))
        // Pull-to-refresh requests both lists again. Because both done flags are cleared,
        // loadFinish waits until both new answers arrive before it stops the indicator.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeS).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadAPIYear()
                loadAPIBrand()
            }
        })
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeS).setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )

        // Cached data is reused when present; otherwise a request is made. Year and brand are
        // handled independently, so one can be cached while the other is fetched.
        if (dataYear != null) {
            setYearSuccess(dataYear!!)
        } else {
            loadAPIYear()
        }

        if (dataBrand != null) {
            setBrandSuccess(dataBrand!!)
        } else {
            loadAPIBrand()
        }
    }

    fun setEdittextView(edt: CustomFontEditTextView) {
        edtSearch = edt
    }

    /**
     * These hold the current selections and stay empty until a spinner reports a choice. A chosen
     * "ALL" means no filter on that field.
     */
    var brand: String = ""
    var yearFrom: String = ""
    var yearTo: String = ""
    var keyword = ""

    fun loadAPIYear() {
        // Nothing happens when the fragment is not added, so a late call does not reach
        // requireView on a detached fragment.
        if (isAdded) {
            doneAPIYear = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeS).isRefreshing = true
            viewFilter.loadAPIYear()
        }
    }

    fun loadAPIBrand() {
        if (isAdded) {
            doneAPIBrand = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeS).isRefreshing = true
            viewFilter.loadAPIBrand()
        }
    }

    /**
     * On failure, only the indicator is stopped. The done flag stays false, so on a first load the
     * submit button and search action stay unwired.
     */
    fun setResponseFail() {
        if (isAdded) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeS).isRefreshing = false
        }
    }

    fun setYearSuccess(value: Gson_Param_Year) {
        if (isAdded) {
            doneAPIYear = true
            dataYear = value
            setSpinnerYearFrom(dataYear)
            setSpinnerYearTo(dataYear)
            loadFinish()
        }
    }

    /**
     * These lists are kept as fields so the item listeners can turn a position back into its text.
     */
    lateinit var arrYearFrom: ArrayList<String>
    lateinit var arrYearTo: ArrayList<String>

    fun setSpinnerYearFrom(data: Gson_Param_Year?) {
        if (data != null) {
            if (data.year != null) {
                // map gives a new list, so inserting "ALL" leaves data.year unchanged for reuse
                // from the cache. For example, ["2019","2020"] becomes ["ALL","2019","2020"], and
                // position 2 gives "2020".
                arrYearFrom = data.year!!.map { it } as ArrayList<String>
                arrYearFrom.add(0, "ALL")

                adapterYearFrom = ArrayAdapter(
                    activity,
                    android.R.layout.simple_dropdown_item_1line,
                    arrYearFrom
                )
                requireView().findViewById<MySpinner>(R.id.spinYearFrom).adapter = adapterYearFrom
                requireView().findViewById<MySpinner>(R.id.spinYearFrom)
                    .setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            yearFrom = arrYearFrom[position]
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }
                    })
            }
        }
    }

    fun setSpinnerYearTo(data: Gson_Param_Year?) {
        if (data != null) {
            if (data.year != null) {
                // This is a separate copy from arrYearFrom, so each spinner owns its own list.
                arrYearTo = data.year!!.map { it } as ArrayList<String>
                arrYearTo.add(0, "ALL")

                adapterYearTo = ArrayAdapter(
                    activity,
                    android.R.layout.simple_dropdown_item_1line,
                    arrYearTo
                )
                requireView().findViewById<MySpinner>(R.id.spinYearTo).adapter = adapterYearTo
                requireView().findViewById<MySpinner>(R.id.spinYearTo)
                    .setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            yearTo = arrYearTo[position]
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }
                    })
            }
        }
    }

    fun setBrandSuccess(value: Gson_Param_Brand) {
        if (isAdded) {
            doneAPIBrand = true
            dataBrand = value
            if (dataBrand != null) {
                if (dataBrand!!.brand != null) {
                    var brands: ArrayList<String>
                    // The spinner shows each brand's text, so brand later holds that text. For
                    // example, position 0 is "ALL" and position 1 is the first brand's text.
                    brands = dataBrand!!.brand!!.map { it.text } as ArrayList<String>
                    brands.add(0, "ALL")

                    val adapter = ArrayAdapter(
                        activity,
                        android.R.layout.simple_dropdown_item_1line,
                        brands
                    )
                    requireView().findViewById<MySpinner>(R.id.spinBrand).adapter = adapter
                    requireView().findViewById<MySpinner>(R.id.spinBrand)
                        .setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                brand = brands[position]
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {

                            }
                        })
                }
            }
            // loadFinish runs even when the brand list is null, so the flag set above still counts
            // toward enabling the form.
            loadFinish()
        }
    }

    /**
     * This is called after each success. Only the second of the two answers passes the check, and
     * each pass replaces the earlier listeners.
     */
    fun loadFinish() {
        if (doneAPIBrand && doneAPIYear) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeS).isRefreshing = false
            requireView().findViewById<CustomFontButton>(R.id.btnSubmit)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        gotoResult()
                    }
                })
            edtSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        gotoResult()
                    }
                    // Returning true consumes every editor action, not only the search action.
                    return true
                }
            })
        }
    }

    fun gotoResult() {
        // The keyword is trimmed, so surrounding spaces never reach the search.
        keyword = edtSearch.text.toString().trim()

        // Swap the years when the range was picked in reverse order
        if (yearFrom != "ALL" && yearTo != "ALL") {
            val yf = yearFrom.toInt()
            val yt = yearTo.toInt()
            if (yf > yt) {
                yearTo = yf.toString()
                yearFrom = yt.toString()
            }
        }

        Log.v("yearFrom yearTo", "" + yearFrom + "," + yearTo)
        val fm =
            Fragment_SearchResult.newInstance(brand, yearFrom, yearTo, keyword)
        // add keeps this fragment under the results rather than replacing it. addToBackStack lets
        // Back pop the result fragment and show this form again.
        val transaction = (activity as AppCompatActivity).supportFragmentManager.beginTransaction()
        transaction.add(R.id.FMContainerMain, fm)
        transaction.addToBackStack(null)
        transaction.commit()

    }

    companion object {
        /**
         * The arguments bundle is empty; the search state comes from the views and the API
         * answers.
         */
        fun newInstance(
        ): Fragment_Search {
            val fragment = Fragment_Search()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
