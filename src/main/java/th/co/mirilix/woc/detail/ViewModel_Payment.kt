/*
 * Loads a product list and sends a payment callback to the API, publishing each result through its
 * own LiveData. loadProduct fills the product LiveData with the response body, or with null on
 * failure. sendSuccessTransaction sends three fixed strings, the stored guest id and a JSON
 * string, then fills the result LiveData the same way. The two calls write to separate LiveData,
 * so they can run in any order. The view model adds itself as a lifecycle observer at construction
 * but declares no event handlers.
 */
package th.co.mirilix.woc.detail

import android.app.Activity
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import th.co.mirilix.woc.R
import th.co.mirilix.woc.z_model.Gson_Param_Payment
import th.co.mirilix.woc.z_model.Gson_Param_Product
import th.co.mirilix.woc.z_service.APIService
import th.co.mirilix.woc.z_util.JPreference

class ViewModel_Payment(val lifecycle: Lifecycle, val activity: Activity) : ViewModel(), LifecycleObserver
{

    private val resultMutableLiveProduct = MutableLiveData<Gson_Param_Product>()
    private val resultMutableLiveResult = MutableLiveData<Gson_Param_Payment>()

    init{
        lifecycle.addObserver(this)
    }

    fun loadProduct(){

        APIService().createService()!!
            .getProductList()
            .enqueue(object : Callback<Gson_Param_Product> {
                override fun onResponse(call: Call<Gson_Param_Product>, response: Response<Gson_Param_Product>)
                {
                    // body() is null for a non-2xx response, so observers get null both here and
                    // in onFailure.
                    resultMutableLiveProduct.value = response.body()
                    Log.v("onResponse","OK")
                }
                override fun onFailure(call: Call<Gson_Param_Product>, t: Throwable)
                {
                    resultMutableLiveProduct.value = null
                    Log.v("onResponse","FAIL")
                }
            })
    }

    // Returns the mutable instance itself, so callers can observe it and also set values on it.
    fun getResultMutableLiveProduct() : MutableLiveData<Gson_Param_Product>
    {
        return resultMutableLiveProduct
    }

    // originalJson is forwarded unchanged; if the preference lookup yields null, guestid!! throws
    // before any request is made.
    fun sendSuccessTransaction(originalJson:String){
        val jPref = JPreference(activity, activity.resources.getString(R.string.CONFIG_USER))
        val guestid = jPref.getString(activity.resources.getString(R.string.KEYWORD_GUESTID),"")

        // The callbacks set value directly, which relies on Retrofit delivering them on the
        // Android main thread, as its default executor does.
        APIService().createService()!!
            .sendSuccessTransaction("android","twoc","payment_callback",guestid!!, originalJson)
            .enqueue(object : Callback<Gson_Param_Payment> {
                override fun onResponse(call: Call<Gson_Param_Payment>, response: Response<Gson_Param_Payment>)
                {
                    resultMutableLiveResult.value = response.body()
                }
                override fun onFailure(call: Call<Gson_Param_Payment>, t: Throwable)
                {
                    // Observers cannot tell a network failure from a null body, since both publish
                    // null.
                    resultMutableLiveResult.value = null
                    Log.v("onResponse",t.toString())
                }
            })
    }

    fun getResultMutableLiveResult() : MutableLiveData<Gson_Param_Payment>
    {
        return resultMutableLiveResult
    }
}
