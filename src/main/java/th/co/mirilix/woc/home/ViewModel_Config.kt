/*
 * Fetches the configuration through getConfig and publishes it in resultMutableLiveData. loadAPI
 * enqueues the call without parameters. Both callbacks route to cacheDataAndPushToSubscribe, so
 * observers get the body or null. The instance observes the lifecycle from construction until
 * ON_DESTROY; the lifecycle methods only log.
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
import th.co.mirilix.woc.z_model.Gson_Param_Config
import th.co.mirilix.woc.z_service.APIService

class ViewModel_Config(val lifecycle: Lifecycle, val activity: Activity) : ViewModel(), LifecycleObserver {

    val resultMutableLiveData = MutableLiveData<Gson_Param_Config?>()

    fun loadAPI() {

        val api: APIService = APIService()
        // Throws at once if createService returns null.
        val apiInterface: iService = api.createService()!!

        val call = apiInterface.getConfig()

        call.enqueue(object : Callback<Gson_Param_Config> {
            override fun onResponse(call: Call<Gson_Param_Config>, response: Response<Gson_Param_Config>) {
                // A non-successful HTTP response yields a null body, the same value onFailure
                // pushes.
                cacheDataAndPushToSubscribe(response.body())
            }

            override fun onFailure(call: Call<Gson_Param_Config>, t: Throwable) {
                cacheDataAndPushToSubscribe(null)
            }
        })
    }


    // push data to subscribers
    fun cacheDataAndPushToSubscribe(result: Gson_Param_Config?) {
        // Assigning value replaces the earlier result and must happen on the main thread.
        resultMutableLiveData.value = result
    }

    init{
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
        // After this no further lifecycle events reach the instance.
        lifecycle.removeObserver(this);
    }

    override fun onCleared() {
        super.onCleared()
        Log.v("onCleared", "on cleared called")
    }
}
