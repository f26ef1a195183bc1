/*
 * Checks that pressing back on the main screen first asks for confirmation in a dialog. The
 * negative button must close the dialog and keep the activity running, and the positive button
 * must finish it.
 */
package th.co.mirilix.woc.main

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import th.co.mirilix.woc.AppTest
import th.co.mirilix.woc.R

class ExitTest : AppTest() {

    /**
     * Presses back and returns the newest dialog. It fails unless that dialog is showing with the
     * expected exit message in its detail text.
     */
    private fun pressBack(activity: Activity_Main): AlertDialog {
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("ต้องการออกจากแอพพลิเคชั่น", dialog.findViewById<TextView>(R.id.txtDetail)!!.text.toString())
        return dialog
    }

    @Test
    fun backAsksFirstYesLeavesNoStays() {
        val activity = startMain()
        val no = pressBack(activity)
        no.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor { !no.isShowing }
        assertFalse(activity.isFinishing)

        pressBack(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { activity.isFinishing }
    }
}
