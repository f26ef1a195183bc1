/*
 * Fetches a year list and a brand list through Retrofit and publishes each result into its own
 * LiveData, with null standing for failure. The ViewModel registers itself as an observer of the
 * given lifecycle when constructed, logs each lifecycle event, and unregisters on ON_DESTROY. The
 * two load methods are independent: each call builds a new service and enqueues one asynchronous
 * request, so calling one does not affect the other's data.
 */
package th.co.mirilix.woc.search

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

import th.co.mirilix.woc.z_model.Gson_Param_Brand
import th.co.mirilix.woc.z_model.Gson_Param_Year
import th.co.mirilix.woc.z_service.APIService

class ViewModel_Filter(val lifecycle: Lifecycle,val activity: Activity) : ViewModel() , LifecycleObserver  {

    /**
     * Registering in init lets events from the supplied lifecycle reach the annotated methods
     * without any further setup call.
     */
    init {
        lifecycle.addObserver(this)
    }

    val resultMutableLiveDataYear: MutableLiveData<Gson_Param_Year> = MutableLiveData<Gson_Param_Year>()
    val resultMutableLiveDataBrand: MutableLiveData<Gson_Param_Brand> = MutableLiveData<Gson_Param_Brand>()

    fun loadAPIYear(){
        val service = APIService().createService()

        service!!.getYear().enqueue(object : Callback<Gson_Param_Year> {
            override fun onResponse(call: Call<Gson_Param_Year>, response: Response<Gson_Param_Year>) {
                // Retrofit gives a null body for non-2xx responses, so observers receive null for
                // HTTP errors as well as for failures.
                resultMutableLiveDataYear.value = response.body()
            }

            override fun onFailure(call: Call<Gson_Param_Year>, t: Throwable) {
                // Network or conversion failures also publish null, so observers must treat null
                // as no data.
                resultMutableLiveDataYear.value = null
            }
        })
    }

    fun loadAPIBrand(){
        val service = APIService().createService()

        service!!.getBrand().enqueue(object : Callback<Gson_Param_Brand> {
            override fun onResponse(call: Call<Gson_Param_Brand>, response: Response<Gson_Param_Brand>) {
                resultMutableLiveDataBrand.value = response.body()
            }

            override fun onFailure(call: Call<Gson_Param_Brand>, t: Throwable) {
                resultMutableLiveDataBrand.value = null
            }
        })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        Log.v("onStart", "onStart called")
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
        // Unregistering here stops further lifecycle callbacks once the observed lifecycle is
        // destroyed.
        lifecycle.removeObserver(this)
    }

    override fun onCleared() {
        super.onCleared()
        Log.v("onCleared", "on cleared called")
    }

}
