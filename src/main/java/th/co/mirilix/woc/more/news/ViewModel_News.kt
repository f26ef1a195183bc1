package th.co.mirilix.woc.more.news

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import th.co.mirilix.woc.R
import th.co.mirilix.woc.z_model.Gson_Param_News
import th.co.mirilix.woc.z_service.APIService
import th.co.mirilix.woc.z_util.JPreference
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registers itself as an observer of the given lifecycle when it is created.
 */
class ViewModel_News(val lifecycle: Lifecycle, val activity: Activity) : ViewModel(), LifecycleObserver {

    val resultMutableLiveData = MutableLiveData<Gson_Param_News>()
    var params: Gson_Param_News? = null

    init {
        lifecycle.addObserver(this)
    }

    fun loadAPI(catName: String = "", catID: String = "", page: Int = 0){

        // get User id
        val pref = JPreference(activity, activity.resources.getString(R.string.CONFIG_USER))

        // A missing user or guest ID is sent as an empty string.
        val userid = pref.getString(activity.resources.getString(R.string.KEYWORD_USERID), "")
        val guestid = pref.getString(activity.resources.getString(R.string.KEYWORD_GUESTID), "")

        val service = APIService().createService()
        service!!.getNews(userid!!, guestid!!, catName, catID, page).enqueue(object : Callback<Gson_Param_News>{
            override fun onResponse(call: Call<Gson_Param_News>, response: Response<Gson_Param_News>) {

                // save data to cache and push to subscribe
                cacheDataAndPushToSubscribe(response.body(), page)

                // save datetime of the newest item
                // Only the first returned item's post_date is saved: under the doc key for catID
                // "3", the news key for "2". Other IDs or an empty list save nothing.
                response.body()?.news?.firstOrNull()?.let { first ->
                    if (catID == "3"){pref.putString(activity.resources.getString(R.string.KEYWORD_DATETIME_DOC), first.post_date!!)}
                    else if (catID == "2"){pref.putString(activity.resources.getString(R.string.KEYWORD_DATETIME_NEWS), first.post_date!!)}
                }
            }
            override fun onFailure(call: Call<Gson_Param_News>, t: Throwable) {
                fail()
            }
        })

    }

    fun loadNoti(catName: String = "", catID: String = "", page: Int = 1){

        val service = APIService().createService()
        // Sends empty user and guest IDs, and defaults to page 1 so the cache is replaced.
        service!!.getNews("", "", catName, catID, page).enqueue(object : Callback<Gson_Param_News>{
            override fun onResponse(call: Call<Gson_Param_News>, response: Response<Gson_Param_News>) {

                // save data to cache and push to subscribe
                cacheDataAndPushToSubscribe(response.body(), page)

            }
            override fun onFailure(call: Call<Gson_Param_News>, t: Throwable) {
                fail()
            }
        })

    }

    fun cacheDataAndPushToSubscribe(result: Gson_Param_News?, page: Int = 0){
        // A missing body or one without a news list is reported the same way as a network failure.
        if (result?.news != null ) {
            // Page 1, or any page while nothing is cached yet, replaces the cached result; any
            // other page, including the default 0, drops the last cached item and appends the new
            // items.
            if (page != 1 && params != null) {
                // drop the last cached item before appending the next page
                params!!.news!!.removeAt(params!!.news!!.size - 1)
                result.news!!.forEach { params!!.news!!.add(it) }

                // The same params object is posted again after being changed in place.
                resultMutableLiveData.value = params
            } else {
                params = result
                resultMutableLiveData.value = params
            }
        } else {
            fail()
        }
    }

    fun fail(){
        // Observers read a null value as a failed load.
        resultMutableLiveData.value = null
    }

}
