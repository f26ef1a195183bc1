/*
 * Opens the About screen through the second bottom tab and its About row, then checks the version
 * text, where each related-app row leads, and the back button. By default a row opens a store URI.
 * If a launcher activity for the package is known, that activity starts instead. Once unresolved
 * intents are made to fail and only an http/https browser exists, a row falls back to a web link.
 */
package th.co.mirilix.woc.more

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import th.co.mirilix.woc.AppTest
import th.co.mirilix.woc.R
import th.co.mirilix.woc.main.Activity_Main
import th.co.mirilix.woc.more.about.Fragment_About

class AboutTest : AppTest() {

    /**
     * Waits for the row because the More fragment's view need not exist right after the tab
     * switch.
     */
    private fun openAbout(): Activity_Main {
        val activity = startMain()
        activity.findViewById<AHBottomNavigation>(R.id.bottomNavigationMain).setCurrentItem(1)
        waitFor { activity.findViewById<View>(R.id.lnAbout) != null }
        activity.findViewById<View>(R.id.lnAbout).performClick()
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.FMContainerMain) is Fragment_About }
        return activity
    }

    private fun tap(activity: Activity_Main, id: Int): Uri? {
        activity.findViewById<View>(id).performClick()
        // Returns the data of the next started activity the shadow recorded. Reading it removes it
        // from the queue, so each tap sees its own intent.
        return shadowOf(activity).nextStartedActivity.data
    }

    @Test
    fun aboutShowsVersionOpensTheStoreAndGoesBack() {
        val activity = openAbout()
        assertEquals("WORLD OF CARS V.1.5", activity.findViewById<TextView>(R.id.txtVersion).text.toString())
        assertEquals(Uri.parse("market://details?id=th.co.mirilix.formula"), tap(activity, R.id.relateFormula))
        assertEquals(Uri.parse("market://details?id=pv.android.MotorExpoTouch"), tap(activity, R.id.relateMotorexpo))
        activity.findViewById<View>(R.id.btnBackAbout).performClick()
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.FMContainerMain) is Fragment_More }
    }

    @Test
    fun installedAppOpensItselfAndNoStoreFallsBackToTheWebLink() {
        val activity = openAbout()
        val pm = shadowOf(activity.packageManager)
        val car = ComponentName("th.co.mirilix.carstereo", "th.co.mirilix.carstereo.Main")
        // Registering a launcher intent filter for this component makes its package look
        // installed, so the car row starts it rather than a store page.
        pm.addActivityIfNotPresent(car)
        pm.addIntentFilterForActivity(car, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        activity.findViewById<View>(R.id.relateCar).performClick()
        assertEquals(car, shadowOf(activity).nextStartedActivity.component)

        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        pm.addActivityIfNotPresent(browser)
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http"); addDataScheme("https") })
        // From here on, starting an intent with no resolving activity fails. A store URI can no
        // longer open, and the rows are expected to use their web links.
        shadowOf(activity.application).checkActivities(true)
        assertEquals(Uri.parse("https://www.magazine-host.example/api/magazine/fourwheels/download"), tap(activity, R.id.relate4Wheel))
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=pv.android.MotorExpoTouch"), tap(activity, R.id.relateMotorexpo))
    }
}
