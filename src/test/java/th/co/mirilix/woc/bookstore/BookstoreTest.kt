/*
 * Checks the bookstore fragment: its title carries exactly one UnderlineSpan, spanning the whole
 * text, and each of the four store logos starts an ACTION_VIEW intent whose host is then compared.
 */
package th.co.mirilix.woc.bookstore

import android.content.Intent
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import th.co.mirilix.woc.AppTest
import th.co.mirilix.woc.R

class BookstoreTest : AppTest() {

    @Test
    fun titleIsUnderlinedAndEachLogoOpensItsStore() {
        val activity = startMain()
        activity.supportFragmentManager.beginTransaction().replace(R.id.FMContainerMain, Fragment_Bookstore.newInstance()).commit()
        settle()
        val title = activity.findViewById<TextView>(R.id.chanelBookstore).text as Spanned
        val underline = title.getSpans(0, title.length, UnderlineSpan::class.java).single()
        assertEquals(0 to title.length, title.getSpanStart(underline) to title.getSpanEnd(underline))
        assertEquals("ช่องทางสำหรับการอ่านนิตยสารออนไลน์", title.toString())

        // Each click is followed at once by nextStartedActivity, which takes that click's intent,
        // so the hosts come back in the order of the ids.
        val hosts = listOf(R.id.logo_ookbee, R.id.logo_mag, R.id.logo_seed, R.id.logo_naiin).map {
            activity.findViewById<View>(it).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            intent.data!!
        }
        assertEquals(listOf("www.ookbee.com", "www.magzter.com", "www.se-ed.com", "www.naiin.com"), hosts.map { it.host })
        // The first logo's link also carries page=2 in its query.
        assertEquals("2", hosts[0].getQueryParameter("page"))
    }
}
