/*
 * Static Android helpers live in the companion object and run against an Activity or Context that
 * the caller passes in. exit and alert inflate the shared condition layout and restyle the dialog
 * buttons once the dialog appears. alertSubscribe shows the trial layout with a button that opens
 * Activity_Package. The VIP flag goes through JPreference under a store and a key read from string
 * resources, and setVip and getVip must use the same pair. Plain files are written and deleted by
 * name in the app's internal files directory, and Firebase Analytics events are logged.
 */
package th.co.mirilix.woc.z_util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File
import java.io.FileWriter
import java.io.IOException
import th.co.mirilix.woc.R
import th.co.mirilix.woc.payment.Activity_Package

/**
 * The helpers sit in the companion object, so callers use Util.exit(this) and similar calls
 * without creating this activity.
 */
class Util : AppCompatActivity() {

    companion object{
        fun exit(c : Activity)
        {
            val inflater = c.layoutInflater
            val alertLayout = inflater.inflate(R.layout.z_alert_condition, null)
            val txt = alertLayout.findViewById<CustomFontTextView>(R.id.txtDetail)
            txt.text = "ต้องการออกจากแอพพลิเคชั่น"

            val builder = AlertDialog.Builder(c)
            // With setCancelable(false), the back key and outside taps do nothing, so only the two
            // buttons close the dialog. The positive button finishes only the Activity that was
            // passed in.
            builder.setView(alertLayout).setCancelable(false)
                .setPositiveButton("ใช่") { _, _ ->
                    c.finish()
                }
                .setNegativeButton("ไม่") { di, _ ->
                    di.cancel()
                }
            val alert = builder.create()
            // AlertDialog creates its buttons when it is first shown, so getButton is safe inside
            // this listener. Before show it can return null.
            alert.setOnShowListener(DialogInterface.OnShowListener {
                val buttonPositive: Button = alert.getButton(AlertDialog.BUTTON_POSITIVE)
                // The typeface is loaded from assets again on every show, and psl.ttf must exist
                // there.
                buttonPositive.typeface = Typeface.createFromAsset(c.assets, "psl.ttf")
                buttonPositive.setTextColor(ContextCompat.getColor(c, R.color.text))
                // getDimension already returns pixels, so the unit is COMPLEX_UNIT_PX to avoid
                // scaling the value twice.
                buttonPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.resources.getDimension(R.dimen.hTH))
                val buttonNegative: Button = alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                buttonNegative.typeface = Typeface.createFromAsset(c.assets, "psl.ttf")
                buttonNegative.setTextColor(ContextCompat.getColor(c, R.color.text))
                buttonNegative.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    c.resources.getDimension(R.dimen.hTH)
                )
            })
            alert.show()
        }

        /**
         * The chooser lets the user pick any app that accepts a text/plain ACTION_SEND. The link
         * travels as the message text.
         */
        fun shareLink(activity: Activity,subject : String,link : String)
        {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            sharingIntent.putExtra(Intent.EXTRA_TEXT, link)
            activity.startActivity(Intent.createChooser(sharingIntent, "Share via"))
        }

        fun setVip(activity: Activity,vip : Boolean)
        {
            // The flag is written under the KEYWORD_PACKAGE key of the CONFIG_USER store. getVip
            // reads that same store and key back.
            JPreference(
                activity,
                activity.resources.getString(R.string.CONFIG_USER)
            ).putBoolean(
                activity.resources.getString(R.string.KEYWORD_PACKAGE),
                vip
            )
        }

        /**
         * What it returns when setVip has never run depends on JPreference.getBoolean's default.
         */
        fun getVip(activity: Activity) : Boolean
        {
            return JPreference( activity,
                activity.resources.getString(R.string.CONFIG_USER)
            ).getBoolean(
                activity.resources.getString(R.string.KEYWORD_PACKAGE)
            )
        }

        fun alertSubscribe(activity: Activity,text : String)
        {
            val inflater = activity.layoutInflater
            val alertLayout = inflater.inflate(R.layout.z_alert_trial, null)
            val textTrial = alertLayout.findViewById<CustomFontTextView>(R.id.txtTrial)
            val btnTrial = alertLayout.findViewById<CustomFontButtonBold>(R.id.btnTrial)
            textTrial.text = text


            // No dialog buttons are set and the dialog stays cancelable, so only btnTrial, the
            // back key or an outside tap closes it.
            val builder = AlertDialog.Builder(activity)
            builder.setView(alertLayout)

            // The dialog is created before the click listener is attached because the listener
            // must capture alert in order to dismiss it.
            val alert = builder.create()

            btnTrial.setOnClickListener {
                // Activity_Package is started first and this dialog is then dismissed, and the
                // calling activity stays on the back stack.
                activity.startActivity(Intent(activity, Activity_Package::class.java))
                alert.dismiss()
            }

            alert.show()
        }

        fun hideSoftKeyboard(activity: Activity)
        {
            // If no view has focus, currentFocus is null and the method does nothing, because
            // there is no window token to pass.
            val view = activity.currentFocus
            if (view != null) {
                val imm =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }

        fun writeFile(NAME : String,message : String,context: Context) {
            val path = context.filesDir.toString() + "/"
            try {
                Log.v("write()", "True")
                // append is false, so any existing file with this name is overwritten, not
                // extended.
                val writer = FileWriter(path + NAME, false)
                writer.write(message)
                writer.flush()
                writer.close()
            } catch (e: IOException) {
                Log.v("write()", "False")
                e.printStackTrace()
            }
        }

        fun deleteFile(NAME : String, context: Context) {
            val path = context.filesDir.toString() + "/"
            Log.v("deleteFile()", "True")
            // The Boolean result of delete is ignored, so a missing file passes silently.
            File(path + NAME).delete()
        }

        fun alert(text : String, c : Activity)
        {
            val inflater = c.layoutInflater
            val alertLayout = inflater.inflate(R.layout.z_alert_condition, null)
            val txt = alertLayout.findViewById<TextView>(R.id.txtDetail)
            txt.text = text
            val builder = AlertDialog.Builder(c)
            // The button's listener is empty, but AlertDialog still dismisses the dialog when it
            // is pressed.
            builder.setView(alertLayout).setCancelable(false)
                .setPositiveButton(c.getResources().getString(R.string.CLOSE)) { _, _ ->
                }
            val alert = builder.create()
            alert.setOnShowListener {
                val buttonPositive: Button = alert.getButton(AlertDialog.BUTTON_POSITIVE)
                buttonPositive.setTypeface(Typeface.createFromAsset(c.assets, "psl.ttf"))
                buttonPositive.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    c.getResources().getDimension(R.dimen.hTH)
                )
                val buttonNegative: Button = alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                buttonNegative.setTypeface(Typeface.createFromAsset(c.assets, "psl.ttf"))
                buttonNegative.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    c.getResources().getDimension(R.dimen.hTH)
                )
            }
            alert.show()
        }

        fun firebaseAnalyticItem(itemID: String, itemName: String, itemCategory: String, activity: Activity) {
            // getInstance is fetched on each call. The event uses the standard VIEW_ITEM name and
            // item parameters, so the three values appear under Firebase's item fields.
            var mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "" + itemID)
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "" + itemName)
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "" + itemCategory)
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params)
        }


        fun firebaseAnalyticSearch(keyword: String, year: String,brand:String, activity: Activity) {
            var mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            val params = Bundle()
            // The parameter keys are custom (KEYWORD, YEAR, BRAND) while the event name is the
            // standard SEARCH, so reports need these custom keys to read the values.
            params.putString("KEYWORD", "" + keyword)
            params.putString("YEAR", "" + year)
            params.putString("BRAND", "" + brand)
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, params)
        }

    }

}
