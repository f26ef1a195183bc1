/*
 * Fetches the explore keywords and the brand list with asynchronous Retrofit calls and publishes
 * each result in its own MutableLiveData, which Fragment_Explore observes. Each call reports
 * success as the response body and failure as null, so the observer gets one nullable value per
 * request.
 */
package th.co.mirilix.woc.explore

import android.app.Activity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import th.co.mirilix.woc.R
import th.co.mirilix.woc.z_model.Gson_Param_Brand
import th.co.mirilix.woc.z_model.Gson_Param_Explore
import th.co.mirilix.woc.z_service.APIService
import th.co.mirilix.woc.z_util.JPreference

/**
 * Registers itself as an observer on the given Lifecycle when constructed; activity supplies the
 * resources and preferences.
 */
class ViewModel_Explore(
    val lifecycle: Lifecycle,
    val activity: Activity
) : ViewModel(), LifecycleObserver {

    /**
     * A null value means the request failed or the response had no body.
     */
    val resultMutableLiveDataExplore = MutableLiveData<Gson_Param_Explore?>()
    val resultMutableLiveDataBrand = MutableLiveData<Gson_Param_Brand?>()

    init {
        this.lifecycle.addObserver(this)
    }

    fun loadAPIExplore() {

        val jSharedPreferences = JPreference(activity, activity.resources.getString(R.string.CONFIG_USER))
        // Missing user or guest IDs default to empty strings, so the request is still sent for a
        // user who has neither.
        val userID = jSharedPreferences.getString(activity.resources.getString(R.string.KEYWORD_USERID), "")
        val guestID = jSharedPreferences.getString(activity.resources.getString(R.string.KEYWORD_GUESTID), "")

        val service = APIService().createService()
        // enqueue returns at once; on Android, Retrofit runs the callbacks on the main thread,
        // which is why value is set directly.
        service!!.getExplore(userID!!, guestID!!).enqueue(object : Callback<Gson_Param_Explore?> {
            override fun onFailure(call: Call<Gson_Param_Explore?>, t: Throwable) {
                resultMutableLiveDataExplore.value = null
            }

            override fun onResponse(
                call: Call<Gson_Param_Explore?>,
                response: Response<Gson_Param_Explore?>
            ) {
                // Retrofit gives a null body for non-2xx responses, so an HTTP error reaches the
                // fragment the same way a network failure does.
                resultMutableLiveDataExplore.value = response.body()
            }
        })
    }

    fun loadAPIBrand() {
        val service = APIService().createService()
        // Unlike the explore call, the brand request sends no user or guest ID.
        service!!.getBrand().enqueue(object : Callback<Gson_Param_Brand?> {
            override fun onFailure(call: Call<Gson_Param_Brand?>, t: Throwable) {
                resultMutableLiveDataBrand.value = null
            }

            override fun onResponse(
                call: Call<Gson_Param_Brand?>,
                response: Response<Gson_Param_Brand?>
            ) {
                resultMutableLiveDataBrand.value = response.body()
            }
        })
    }
}
