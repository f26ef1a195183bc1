/*
 * Fetches one e-book list result from the API and publishes it through LiveData. loadAPI reads the
 * stored user and guest ids and sends them with the action and id. On success it passes the
 * response body to cacheDataAndPushToSubscribe, and a failed call publishes null instead. The view
 * model registers itself on the given lifecycle at construction, logs each lifecycle event, and
 * unregisters on ON_DESTROY.
 */
package th.co.mirilix.woc.detail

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

class ViewModel_Ebook(val lifecycle: Lifecycle, val activity: Activity) : ViewModel(), LifecycleObserver
{

    private val resultMutableLiveData = MutableLiveData<Gson_Param_List>()

    init{
        lifecycle.addObserver(this)
    }

    fun loadAPI(action:String = "", id:String = ""){
        val jPref = JPreference(activity, activity.resources.getString(R.string.CONFIG_USER))
        val userid = jPref.getString(activity.resources.getString(R.string.KEYWORD_USERID),"")
        val guestid = jPref.getString(activity.resources.getString(R.string.KEYWORD_GUESTID),"")

        // createService() and both stored ids are forced with !!, so a null from any of them
        // throws before the request is sent. Setting value directly needs the main thread, which
        // Retrofit's default Android callback executor provides.
        APIService().createService()!!
            .getEbook(userid!!,guestid!!, action,id)
            .enqueue(object : Callback<Gson_Param_List> {
                override fun onResponse(call: Call<Gson_Param_List>, response: Response<Gson_Param_List>)
                {
                    // body() is null for a non-2xx response, so observers see null both for HTTP
                    // errors and for network failures.
                    cacheDataAndPushToSubscribe(response.body())
                }
                override fun onFailure(call: Call<Gson_Param_List>, t: Throwable)
                {
                    resultMutableLiveData.value = null
                }
            })
    }

    // The LiveData value is the only place the result is kept; each call replaces it and notifies
    // active observers.
    fun cacheDataAndPushToSubscribe(result: Gson_Param_List?)
    {
        resultMutableLiveData.value = result
    }

    // Returns the mutable instance itself, so callers can observe it and also set values on it.
    fun getResultMutableLiveData() : MutableLiveData<Gson_Param_List>
    {
        return resultMutableLiveData
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        Log.v("onStart", "onStart called" )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Log.v("onResume", "onResume called" )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        Log.v("onPause", "onPause called" )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        Log.v("onStop", "onStop called" )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Log.v("onDestroy", "onDestroy called" )
        // Removing the observer here lets the lifecycle drop its reference to this view model once
        // the owner is destroyed.
        lifecycle.removeObserver(this)
    }

    override fun onCleared() {
        super.onCleared()
        Log.v("onCleared", "on cleared called" )
    }

}
