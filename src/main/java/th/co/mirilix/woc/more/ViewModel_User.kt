/*
 * Runs the user-account API calls (view, register, profile edit with an optional picture, and
 * password reset) and publishes each result through LiveData. Results from genUser and editUser
 * pass through saveDataAndPushToSubscribe, which stores the user in JCache when the response code
 * looks successful and then posts it. viewUser posts without caching. On failure each call posts
 * null, so observers cannot tell a network failure from an empty body. The instance registers
 * itself as a lifecycle observer when built and unregisters on destroy; the other lifecycle hooks
 * only log.
 */
package th.co.mirilix.woc.more

import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import th.co.mirilix.woc.z_model.Gson_Param_Forgot
import th.co.mirilix.woc.z_model.Gson_Param_User
import th.co.mirilix.woc.z_service.APIService
import th.co.mirilix.woc.z_util.JCache

class ViewModel_User(val lifecycle: Lifecycle, val activity: Activity) : ViewModel(),
    LifecycleObserver {
    val userMutableLiveData = MutableLiveData<Gson_Param_User?>()
    val forgotMutableLiveData = MutableLiveData<Gson_Param_Forgot?>()
    /**
     * Shared by forgotPassword, genUser and editUser; viewUser builds its own APIService instead.
     */
    val service = APIService()

    init {
        lifecycle.addObserver(this)
    }

    /**
     * Property initializers run in declaration order, so this runs after the init block. It is
     * built from the constructor's activity and used only when caching a user.
     */
    val jCache = JCache(activity)

    /**
     * The id defaults to an empty string and is sent with the fixed arguments "view", "android"
     * and "woc". The result is posted without being cached.
     */
    fun viewUser(id: String = "") {
        APIService().createService()!!.viewUser(id, "view", "android", "woc")
            .enqueue(object : Callback<Gson_Param_User?> {
                override fun onResponse(
                    call: Call<Gson_Param_User?>,
                    response: Response<Gson_Param_User?>
                ) {
                    userMutableLiveData.value = response.body()
                }

                override fun onFailure(call: Call<Gson_Param_User?>, t: Throwable) {
                    userMutableLiveData.value = null
                }
            })
    }

    fun forgotPassword(email: String, ac: String) {
        service.createService()!!.forgotPassword(email, ac)
            .enqueue(object : Callback<Gson_Param_Forgot?> {
                override fun onResponse(
                    call: Call<Gson_Param_Forgot?>,
                    response: Response<Gson_Param_Forgot?>
                ) {
                    forgotMutableLiveData.value = response.body()
                }

                override fun onFailure(call: Call<Gson_Param_Forgot?>, t: Throwable) {
                    // The failure is logged with the verbose tag "Error" before null is posted.
                    Log.v("Error", t.toString())
                    forgotMutableLiveData.value = null
                }
            })
    }

    fun genUser(
        id: String, first_name: String, last_name: String, email: String,
        birthdate: String, picture: String, password: String, type: String, mobile: String,
        ac: String, token_gcm: String, os: String
    ) {
        // The fixed value "woc" is sent as a thirteenth argument after os.
        service.createService()!!.genUser(
            id, first_name, last_name, email, birthdate, picture, password,
            type, mobile, ac, token_gcm, os, "woc"
        ).enqueue(object : Callback<Gson_Param_User?> {
            override fun onResponse(
                call: Call<Gson_Param_User?>,
                response: Response<Gson_Param_User?>
            ) {
                saveDataAndPushToSubscribe(response.body())
            }

            override fun onFailure(call: Call<Gson_Param_User?>, t: Throwable) {
                userMutableLiveData.value = null
            }
        })
    }

    fun editUser(
        mId: String, uri: Uri?, mFirst_name: String, mLast_name: String,
        mGender: String, mMobile: String, mAddress: String, mSubDistrict: String, mDistrict: String,
        mProvince: String, mPostolCode: String, mCountry: String, mAc: String, mOs: String
    ) {
        // Each text field is wrapped as a text/plain RequestBody because the multipart editUser
        // endpoint takes bodies, not strings.
        val bodyRbId = getRB(mId)
        val bodyRbFN = getRB(mFirst_name)
        val bodyRbLN = getRB(mLast_name)
        val bodyRbOs = getRB(mOs)
        val bodyRbAc = getRB(mAc)
        val bodyRbGender = getRB(mGender)
        val bodyRbMobile = getRB(mMobile)
        val bodyRbAddress = getRB(mAddress)
        val bodyRbSubDistrict = getRB(mSubDistrict)
        val bodyRbDistrict = getRB(mDistrict)
        val bodyRbProvince = getRB(mProvince)
        val bodyRbPostolCode = getRB(mPostolCode)
        val bodyRbCountry = getRB(mCountry)
        // Both branches assign this call, so a single callback below handles either request.
        var call: Call<Gson_Param_User>
        if (uri != null) {
            val realPath_Profile_Pic =
                getRealPathFromURIPath(uri, activity)
            val file_Profile_Pic = File(realPath_Profile_Pic)
            val fileBody: RequestBody =
                RequestBody.create(MediaType.parse("image/*"), file_Profile_Pic)
            val filePart: MultipartBody.Part =
                MultipartBody.Part.createFormData("pic", file_Profile_Pic.getName(), fileBody)
            call = service.createService()!!.editUser(
                bodyRbId,
                filePart,
                bodyRbFN,
                bodyRbLN,
                bodyRbGender,
                bodyRbMobile,
                bodyRbAddress,
                bodyRbSubDistrict,
                bodyRbDistrict,
                bodyRbProvince,
                bodyRbPostolCode,
                bodyRbCountry,
                bodyRbAc,
                bodyRbOs
            )
        } else {
            call = service.createService()!!.editUser(
                bodyRbId,
                bodyRbFN,
                bodyRbLN,
                bodyRbGender,
                bodyRbMobile,
                bodyRbAddress,
                bodyRbSubDistrict,
                bodyRbDistrict,
                bodyRbProvince,
                bodyRbPostolCode,
                bodyRbCountry,
                bodyRbAc,
                bodyRbOs
            )
        }
        // Both edit variants take the caching path on success and post null on failure.
        call.enqueue(object : Callback<Gson_Param_User?> {
            override fun onResponse(
                call: Call<Gson_Param_User?>,
                response: Response<Gson_Param_User?>
            ) {
                saveDataAndPushToSubscribe(response.body())
            }

            override fun onFailure(call: Call<Gson_Param_User?>, t: Throwable) {
                userMutableLiveData.value = null
            }
        })
    }

    /**
     * An empty string gives an empty part body; it is still sent.
     */
    fun getRB(value: String): RequestBody {
        return RequestBody.create(MediaType.parse("text/plain"), value)
    }

    // Caches the user only when the response code contains "20" and the user has an id
    fun saveDataAndPushToSubscribe(user: Gson_Param_User?) {
        // Worked example: code "200" or "201" contains "20", so the user is cached, while "404"
        // and "500" are not. The check is a substring match, so a code such as "120" also passes.
        if (user != null) {
            if (user.respond != null) {
                if (user.respond!!.code != null) {
                    if (user.respond!!.code!!.contains("20")) {
                        if (user.data!!.id != null) {
                            jCache.saveUser(user)
                        }
                    }
                }
            }
        }
        // The result is posted whether or not it was cached, including when it is null.
        userMutableLiveData.value = user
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
        // Unregistering on destroy means the lifecycle no longer holds a reference to this object.
        lifecycle.removeObserver(this)
    }

    override fun onCleared() {
        super.onCleared()
        // Only logs; removing the observer happens in onDestroy, not here.
        Log.v("onCleared", "on cleared called")
    }

    companion object {
        // Falls back to the Uri's own path when the content resolver returns no cursor, no row or
        // no DATA column
        fun getRealPathFromURIPath(contentURI: Uri, activity: Activity): String {
            // A null projection asks the provider for all columns.
            val cursor = activity.contentResolver.query(contentURI, null, null, null, null)
            return if (cursor == null) {
                contentURI.path!!
            } else cursor.use {
                val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                // getColumnIndex returns -1 when the DATA column is absent, and moveToFirst is
                // false when the cursor has no rows. Either case uses the Uri path.
                if (cursor.moveToFirst() && idx >= 0) cursor.getString(idx) else contentURI.path!!
            }
        }
    }
}
