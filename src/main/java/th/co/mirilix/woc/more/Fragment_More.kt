/*
 * Builds the menu screen: it loads the user profile and the rules links through two view models,
 * switches between the member and profile rows by VIP state, and sends row taps to other screens.
 * onAttach keeps the host activity, onCreate builds the view models from it and subscribes to
 * their results, and onViewCreated wires the click listeners and calls updateUI, which starts both
 * loads. onResume repeats that load. Results arrive through setUserSuccess, setUserFail and
 * setRulesSuccess, and each of these does nothing once the fragment is no longer added.
 */
package th.co.mirilix.woc.more

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import th.co.mirilix.woc.R
import th.co.mirilix.woc.main.Activity_Main
import th.co.mirilix.woc.more.about.Fragment_About
import th.co.mirilix.woc.more.news.Fragment_Autoinfo
import th.co.mirilix.woc.payment.Activity_Package
import th.co.mirilix.woc.z_model.Gson_Param_Rules
import th.co.mirilix.woc.z_model.Gson_Param_User
import th.co.mirilix.woc.z_util.CustomFontTextView
import th.co.mirilix.woc.z_util.CustomFontTextViewBold
import th.co.mirilix.woc.z_util.JPreference
import th.co.mirilix.woc.z_util.Util

class Fragment_More : Fragment (){

    /**
     * Set in onAttach, which runs before onCreate, and needed there to build the view models and
     * observers; it must be an Activity_Main because of the cast in onAttach.
     */
    lateinit var mainActivity: Activity

    var param_User: Gson_Param_User? = null
    lateinit var viewUser: ViewModel_User
    lateinit var viewRules: ViewModel_More

    companion object {
        /**
         * The arguments bundle is empty, because the fragment takes no parameters.
         */
        fun newInstance(): Fragment_More {
            val args = Bundle()
            val fragment = Fragment_More()
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any Activity other than Activity_Main makes the cast throw, and a context that is not an
        // Activity leaves mainActivity unset, so onCreate would throw on first access.
        if (context is Activity) mainActivity = context as Activity_Main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewUser = ViewModel_User(lifecycle, mainActivity)
        viewRules = ViewModel_More(lifecycle, mainActivity)
        // This fragment is the lifecycle owner, so results wait while it is stopped or has no
        // view, and the observers go with it. A null user is handled as a failure.
        viewUser.userMutableLiveData.observe(this){
            if (it != null) setUserSuccess(it)
            else setUserFail()
        }
        // A null rules result is ignored, which leaves the policy and terms rows without click
        // listeners.
        viewRules.resultMutableLiveData.observe(this){
            if (it != null) setRulesSuccess(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_more, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeMore).setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
        // updateUI calls requireView, so it can only run once the view exists.
        updateUI()
        //Buy Package
        requireView().findViewById<LinearLayout>(R.id.lnMember).setOnClickListener {
            startActivity(Intent(mainActivity, Activity_Package::class.java))
        }
        //Go to Autoinfo
        requireView().findViewById<LinearLayout>(R.id.lnAutoinfo).setOnClickListener {
            val fragment = Fragment_Autoinfo.newInstance()
            val fragmentManager =(mainActivity as AppCompatActivity).supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            // Replacing the host's main container and adding to the back stack lets Back return to
            // this menu.
            transaction.replace(R.id.FMContainerMain, fragment)
            transaction.addToBackStack(null)
            transaction.commit()
        }
        //Go to about
        requireView().findViewById<LinearLayout>(R.id.lnAbout).setOnClickListener {
            val fragment = Fragment_About.newInstance()
            val fragmentManager =(mainActivity as AppCompatActivity).supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.FMContainerMain, fragment)
            transaction.addToBackStack(null)
            transaction.commit()
        }
        //Go to test
        requireView().findViewById<LinearLayout>(R.id.lnTHistory).setOnClickListener {
            startActivity(Intent(mainActivity, Activity_Test::class.java))
        }
    }

    /**
     * Every call reloads both the rules and the user record, and onResume calls it again, so
     * coming back from the package screen refreshes the VIP rows.
     */
    fun updateUI(){
        viewRules.loadAPI()
        val config_user = getString(R.string.CONFIG_USER)
        val preference = JPreference(mainActivity, config_user)
        // A missing guest ID reads as an empty string and is still passed to viewUser.
        val userID = preference.getString(getString(R.string.KEYWORD_GUESTID), "")
        viewUser.viewUser(userID!!)
        // VIP users see the profile row instead of the buy-package row, and other users see the
        // reverse.
        if(Util.getVip(mainActivity)){
            requireView().findViewById<LinearLayout>(R.id.lnMember).visibility = GONE
            requireView().findViewById<LinearLayout>(R.id.lnProfile).visibility = VISIBLE
        }else{
            requireView().findViewById<LinearLayout>(R.id.lnMember).visibility = VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lnProfile).visibility = GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // The isAdded check stops updateUI from running when the fragment is not attached, since
        // requireView needs a view.
        if(isAdded) updateUI()
    }

    fun setRulesSuccess(param: Gson_Param_Rules){
        if(isAdded){
            Log.v("setRulesSuccess", "Success")
            // The listeners are bound again on every rules result, so the latest URLs always win.
            requireView().findViewById<LinearLayout>(R.id.lnPAP).setOnClickListener {
                // A null privacy link falls back to a fixed address, but a null param.rules makes
                // the tap throw.
                val url: String = param.rules!!.privacy ?: "https://www.company.example/privacy-policy/"
                mainActivity.startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)))
            }
            requireView().findViewById<LinearLayout>(R.id.lnTOU).setOnClickListener {
                val url: String = param.rules!!.terms ?: "https://www.company.example/terms/"
                mainActivity.startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)))
            }
        }
    }
    fun setUserFail(){
        if(isAdded){
            // Only the spinner is stopped, so pull-to-refresh stays enabled, unlike the success
            // path.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeMore).isRefreshing = false
        }
    }
    fun setUserSuccess(value: Gson_Param_User) {
        if(isAdded){
            param_User = value
            if(param_User != null){
                param_User!!.data?.let { profile ->
                    Log.v("userID", profile.iduser.toString())
                    val fname = profile.first_name ?: ""
                    val lname = profile.last_name ?: ""
                    // The name appears only when both parts are non-empty, and they are joined
                    // with no space, so "Ann" and "Lee" give "AnnLee".
                    if(fname.isNotEmpty() && lname.isNotEmpty()){
                        requireView().findViewById<CustomFontTextView>(R.id.txtAccount).visibility = VISIBLE
                        requireView().findViewById<CustomFontTextView>(R.id.txtAccount).text = fname + lname
                        requireView().findViewById<CustomFontTextViewBold>(R.id.txtID).text = "(id="+profile.id+")"
                    }else{
                        requireView().findViewById<CustomFontTextView>(R.id.txtAccount).visibility = GONE
                    }
                    profile.vip?.let {
                        // With ignoreCase set to false, only an exact "Y" sets the package type,
                        // so "y" or null leaves the previous status text.
                        if (it.status.equals("Y", false)) {
                            requireView().findViewById<CustomFontTextViewBold>(R.id.txtStatus).text = it.packtype ?: ""
                        }
                    }
                }
            }
            // This runs even when data is null, and it then disables the swipe, so the user cannot
            // pull to refresh again.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeMore).isRefreshing = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeMore).isEnabled = false
        }
    }
}
