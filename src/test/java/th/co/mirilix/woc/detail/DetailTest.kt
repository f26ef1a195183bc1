/*
 * Tests Fragment_Detail, which is added over FMContainerMain with a back stack entry, as the
 * results list adds it. open then waits until lnDetail turns visible, which happens once the
 * detail request has come back. The tests check the detail request path, the text fields, the
 * gallery pager, and the read-more, share, bookmark, PDF and back buttons. They also cover an
 * empty gallery, a null or empty link, page "0", a missing writer, an unknown id and a VIP user.
 */
package th.co.mirilix.woc.detail

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import th.co.mirilix.woc.AppTest
import th.co.mirilix.woc.R
import th.co.mirilix.woc.bookmark.CRUD_Bookmark
import th.co.mirilix.woc.home.Fragment_Home
import th.co.mirilix.woc.main.Activity_Main
import th.co.mirilix.woc.pdf.Activity_Pdf
import th.co.mirilix.woc.webview.Activity_Webview
import th.co.mirilix.woc.z_model.Gson_Param_List
import th.co.mirilix.woc.z_model.Gson_Param_List.Datawoc
import th.co.mirilix.woc.z_util.Util
import java.net.URL

class DetailTest : AppTest() {

    /** The articles the server's search gives for [keyword], as the results list holds them. */
    private fun articles(keyword: String): List<Datawoc> =
        Gson().fromJson(URL("${server.baseUrl}/api/magazine/twoc/search?keyword=$keyword").readText(), Gson_Param_List::class.java).woc!!

    /** Opens the article over FMContainerMain as the results list does, and waits for its details. */
    private fun open(activity: Activity_Main, article: Datawoc): View {
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.FMContainerMain, Fragment_Detail.newInstance(article)).addToBackStack(null).commit()
        waitFor { activity.findViewById<View?>(R.id.lnDetail)?.visibility == View.VISIBLE }
        return activity.window.decorView
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    @Test
    fun articleShowsDetailsAndItsButtonsWork() {
        val article = articles("Borealis").first { it.gallery!!.isNotEmpty() }
        val activity = startMain()
        val root = open(activity, article)
        // The details are fetched with a POST to year, month and id joined into one path; year
        // "2024", month "05" and id "7" give /twoc/202405/7.
        assertTrue(server.requests.contains("POST /api/magazine/twoc/${article.magazine_year}${article.magazine_month}/${article.id}"))
        assertEquals(article.magazine_issue, text(root, R.id.titleDetail))
        // The pager has one page per gallery image.
        assertEquals(article.gallery!!.size, root.findViewById<ViewPager>(R.id.viewpagerDetail).adapter!!.count)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.indicator).visibility)
        // Laying out makes the pager bind its first page, which loads gallery-<id>-1.png; waiting
        // for that request shows the image load has started.
        layout(root)
        waitFor { server.requests.contains("GET /files/img/gallery-${article.id}-1.png") }
        // The issue number is the second space-separated word of magazine_issue; fewer than two
        // words fails here.
        val issueNo = article.magazine_issue!!.split(" ")[1]
        assertEquals("Issue $issueNo หน้าที่ : ${article.magazine_page}", text(root, R.id.txtPage))
        // The expected writer line has the label prefixed, and the title has `&amp;` decoded.
        assertEquals(listOf(article.column, article.magazine_issue, article.title!!.replace("&amp;", "&"), article.caption,
            "เรื่องโดย : " + article.writer),
            listOf(R.id.txtKicker, R.id.txtMonth, R.id.txtTitleDetail, R.id.txtCaption, R.id.txtWriter).map { text(root, it) })

        root.findViewById<View>(R.id.btnReadMore).performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(Activity_Webview::class.java.name, web.component!!.className)
        assertEquals(article.link, web.getStringExtra("url"))

        root.findViewById<View>(R.id.btnShare).performClick()
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(article.link, share.getStringExtra(Intent.EXTRA_TEXT))

        // The bookmark button toggles: the first click stores the article and the second removes
        // it.
        root.findViewById<View>(R.id.btnBookmark).performClick()
        assertTrue(CRUD_Bookmark(activity).isBookmark(article)!!)
        root.findViewById<View>(R.id.btnBookmark).performClick()
        assertFalse(CRUD_Bookmark(activity).isBookmark(article)!!)

        // Without VIP, the PDF button opens a dialog holding the Alert_PDF text instead of
        // starting Activity_Pdf.
        root.findViewById<View>(R.id.fabBtn).performClick()
        assertEquals(activity.getString(R.string.Alert_PDF),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtTrial).text.toString())

        // Back pops this fragment's back stack entry, so the Fragment_Home that startMain put in
        // place shows again.
        root.findViewById<View>(R.id.btnBackDetail).performClick()
        settle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.FMContainerMain) is Fragment_Home)
    }

    @Test
    fun emptyGalleryHidesThePagerAndIndicatorAndANullLinkSharesNothing() {
        val activity = startMain()
        // The empty keyword gives the whole list, and the article with no gallery images is
        // picked; its link is nulled before opening.
        val root = open(activity, articles("").first { it.gallery!!.isEmpty() }.apply { link = null })
        // With no gallery, the app bar is collapsed to height 0, and sharing a null link sends an
        // empty text.
        assertEquals(0, root.findViewById<View>(R.id.appbarDetail).layoutParams.height)
        assertEquals(View.INVISIBLE, root.findViewById<View>(R.id.indicator).visibility)
        root.findViewById<View>(R.id.btnShare).performClick()
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun pageZeroNoWriterAndNoLinkHideThePageAndWriterAndGreyReadMore() {
        // Page "0" hides the page line (GONE), a null writer hides the writer line (INVISIBLE),
        // and an empty link makes read more unclickable.
        val article = articles("Aster").first().apply { magazine_page = "0"; writer = null; link = "" }
        val root = open(startMain(), article)
        assertEquals(View.GONE, root.findViewById<View>(R.id.txtPage).visibility)
        assertEquals(View.INVISIBLE, root.findViewById<View>(R.id.txtWriter).visibility)
        assertFalse(root.findViewById<View>(R.id.btnReadMore).isClickable)
    }

    @Test
    fun unknownArticleLeavesTheDetailsHidden() {
        val activity = startMain()
        // The id is changed to "999", and the details are expected to stay hidden once the server
        // has answered that request.
        val article = articles("Aster").first().apply { id = "999" }
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.FMContainerMain, Fragment_Detail.newInstance(article)).addToBackStack(null).commit()
        waitFor { server.requests.any { it.endsWith("/999") } }
        // settle after the request is seen, so the response is handled before the check.
        settle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lnDetail).visibility)
    }

    @Test
    fun vipOpensTheIssuePdf() {
        val article = articles("Cygnet").first()
        // The annual purchase is queued before the activity starts, so the app finds it when it
        // checks purchases; `finally` clears it whether or not VIP is reached, so later tests
        // start without it.
        BillingClient.purchases.add(Purchase("""{"productId":"imc_woc_magazine_annual","orderId":"GPA.2","purchaseTime":1700000000000}""", "sig"))
        val activity = try { startMain().also { a -> waitFor { Util.getVip(a) } } } finally { BillingClient.purchases.clear() }
        open(activity, article).findViewById<View>(R.id.fabBtn).performClick()
        val pdf = shadowOf(activity).nextStartedActivity
        assertEquals(Activity_Pdf::class.java.name, pdf.component!!.className)
        // Year and month joined give both the PDF file name, twoc-<ym>.pdf, and the "folder"
        // extra.
        val ym = article.magazine_year + article.magazine_month
        assertEquals("${server.baseUrl}/files/pdf/twoc-$ym.pdf", pdf.getStringExtra("url"))
        assertEquals(ym, pdf.getStringExtra("folder"))
        assertEquals(article.magazine_issue, pdf.getStringExtra("issue"))
    }
}
