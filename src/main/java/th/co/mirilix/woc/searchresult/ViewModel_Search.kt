/*
 * Fetches search results from the remote API and publishes them through LiveData, gathering
 * successive pages into one list. loadAPI reads the user and guest ids from preferences and
 * enqueues a Retrofit call. Its callback passes the body to cacheDataAndPushToSubscribe, which
 * replaces or extends params and pushes the result. Failures push null instead. The ViewModel
 * registers itself on the given lifecycle, logs each event and unregisters on destroy.
 */
package th.co.mirilix.woc.searchresult

import android.app.Activity
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import th.co.mirilix.woc.R
import th.co.mirilix.woc.z_model.Gson_Param_List
import th.co.mirilix.woc.z_service.APIService
import th.co.mirilix.woc.z_util.JPreference

class ViewModel_Search (val lifecycle: Lifecycle, val activity: Activity) : ViewModel(), LifecycleObserver {
    /**
     * Observers get the gathered list after each successful page, or null after a failed call or a
     * body without a woc list.
     */
    val resultMutableLiveData= MutableLiveData<Gson_Param_List>()
    /**
     * Holds the list built so far. Page 1 replaces it and later pages append to the same object,
     * so the LiveData value is always this one instance.
     */
    var params : Gson_Param_List?= null
    init {
        lifecycle.addObserver(this)
    }

    /**
     * With no arguments it searches with empty filters, sorted by idarticle descending. The ids
     * are read from preferences again on every call.
     */
    fun loadAPI(brand : String = "",yearFrom : String = "",yearTo : String = "",keyword : String = "", page : Int = 0,sort_order : String = "idarticle",sort_by : String = "DESC") {
        val preference= JPreference(activity, activity.resources.getString(R.string.CONFIG_USER))
        val user_id = preference.getString(activity.resources.getString(R.string.KEYWORD_USERID), "")
        val guest_id = preference.getString(activity.resources.getString(R.string.KEYWORD_GUESTID), "")
        val call = APIService().createService()!!.getSearchResult(user_id!!,guest_id!!,brand,yearFrom,yearTo,keyword,page,sort_order,sort_by)
        call.enqueue(object : Callback<Gson_Param_List> {
            override fun onResponse(call: Call<Gson_Param_List>, response: Response<Gson_Param_List>) {
                // Retrofit on Android runs this callback on the main thread, which setting a
                // LiveData value requires.
                cacheDataAndPushToSubscribe(response.body(), page)
            }
            override fun onFailure(call: Call<Gson_Param_List>, t: Throwable) {
                fail()
            }
        })
    }
    fun cacheDataAndPushToSubscribe(result: Gson_Param_List?, page: Int = 0){
        Log.v("resultpage",page.toString())
        Log.v("resultSize", result?.woc?.size.toString())
        if (result?.woc != null){
            // Any page other than 1, including the default 0, extends params once a result is
            // stored; the first result replaces it. For example, 10 held items and a 10-item page
            // give 9 + 10 = 19.
            if (page != 1 && params != null) {
                // drop the last item of the current list before appending the next page
                params!!.woc!!.removeAt((params!!.woc!!.size)-1)
                for (datawoc in result.woc!!) {
                    params!!.woc!!.add(datawoc)
                }
                resultMutableLiveData.value = params
            } else {
                params = result
                resultMutableLiveData.value = params
            }
        }else
            fail()
    }
    fun fail(){
        resultMutableLiveData.value = null
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart(){
        Log.v("onStart", "onStart called")
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(){
        Log.v("onResume", "onResume called")
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause(){
        Log.v("onPause", "onPause called")
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop(){
        Log.v("onStop", "onStop called")
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(){
        Log.v("onDestroy", "onDestroy called")
        lifecycle.removeObserver(this)
    }
    override fun onCleared() {
        super.onCleared()
        Log.v("onCleared", "on cleared called")
    }
}
