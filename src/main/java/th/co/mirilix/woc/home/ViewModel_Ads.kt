/*
 * Fetches ads for the stored user and guest ids and publishes the result through
 * resultMutableLiveData. loadAPI reads both ids from preferences, builds the service and enqueues
 * getAds. Both callbacks call cacheDataAndPushToSubscribe, so observers receive either the parsed
 * body or null. The instance registers as a lifecycle observer when constructed and unregisters on
 * ON_DESTROY; the other lifecycle methods only log.
 */
package th.co.mirilix.woc.home

import android.app.Activity
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import com.norlerex.woc.z_service.iService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import th.co.mirilix.woc.R
import th.co.mirilix.woc.z_model.Gson_Param_Ads
import th.co.mirilix.woc.z_service.APIService
import th.co.mirilix.woc.z_util.JPreference

class ViewModel_Ads(val lifecycle: Lifecycle, val activity: Activity) : ViewModel(), LifecycleObserver {

    val resultMutableLiveData = MutableLiveData<Gson_Param_Ads?>()

    fun loadAPI() {

        val jPreference = JPreference(activity, activity.resources.getString(R.string.CONFIG_USER))
        // Missing ids default to an empty string; the !! below throws if getString still returns
        // null.
        val userId = jPreference.getString(activity.resources.getString(R.string.KEYWORD_USERID), "");
        val guestId = jPreference.getString(activity.resources.getString(R.string.KEYWORD_GUESTID), "")

        val api: APIService = APIService()
        // Throws at once if createService returns null.
        val apiInterface: iService = api.createService()!!

        val call = apiInterface
                .getAds(userId!!, guestId!!)

        call.enqueue(object : Callback<Gson_Param_Ads> {
            override fun onResponse(call: Call<Gson_Param_Ads>, response: Response<Gson_Param_Ads>) {
                // body() is null for a non-successful HTTP response, so observers see null both
                // for a server error and for a failed call.
                cacheDataAndPushToSubscribe(response.body())
            }

            override fun onFailure(call: Call<Gson_Param_Ads>, t: Throwable) {
                cacheDataAndPushToSubscribe(null)
            }
        })
    }


    // push data to subscribers
    fun cacheDataAndPushToSubscribe(result: Gson_Param_Ads?) {
        // Only assigns the value, replacing any earlier result; setValue must run on the main
        // thread.
        resultMutableLiveData.value = result
    }

    init{
        // Runs at construction, after resultMutableLiveData is initialised because that property
        // is declared earlier.
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        Log.v("onStart",  "onStart called")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Log.v("onResume", "onResume called")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        Log.v("onPause", "onPause called")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        Log.v("onStop", "onStop called")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Log.v("onDestroy", "onDestroy called")
        lifecycle.removeObserver(this);
    }

    override fun onCleared() {
        super.onCleared()
        Log.v("onCleared", "on cleared called")
    }
}
