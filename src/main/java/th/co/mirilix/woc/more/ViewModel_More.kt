/*
 * Fetches the rules from the API in the background and publishes the result through a LiveData
 * that observers watch. loadAPI enqueues the request. A response body, which may be null, goes
 * through cacheDataAndPushToSubscribe. A network failure posts null directly, so observers get
 * null for both kinds of error.
 */
package th.co.mirilix.woc.more

import android.app.Activity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import th.co.mirilix.woc.z_model.Gson_Param_Rules
import th.co.mirilix.woc.z_service.APIService

class ViewModel_More(val lifecycle: Lifecycle, val activity: Activity) : ViewModel(),
    LifecycleObserver {
    val resultMutableLiveData = MutableLiveData<Gson_Param_Rules?>()

    init {
        lifecycle.addObserver(this)
    }

    fun loadAPI() {
        APIService().createService()!!.getRules().enqueue(object : Callback<Gson_Param_Rules?> {
            override fun onResponse(
                call: Call<Gson_Param_Rules?>,
                response: Response<Gson_Param_Rules?>
            ) {
                // Retrofit gives a null body for non-2xx responses, so an HTTP error also reaches
                // observers as null.
                cacheDataAndPushToSubscribe(response.body())
            }

            override fun onFailure(call: Call<Gson_Param_Rules?>, t: Throwable) {
                resultMutableLiveData.setValue(null)
            }
        })
    }

    fun cacheDataAndPushToSubscribe(result: Gson_Param_Rules?) {
        resultMutableLiveData.setValue(result)
    }
}
