/*
 * Exercises Fragment_SearchResult against the server's 33 articles, ids 1001 to 1033, served five
 * to a page. It covers the count label, paging on scroll with a loading row, the sort menu,
 * failure alerts, rebuilding the view and the row actions. open pushes a new results fragment onto
 * the back stack of one shared activity, and rows drops the loading row. restoreArticles puts the
 * article list back after each test, because one test adds a thousand articles.
 */
package th.co.mirilix.woc.searchresult

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.Article
import stubserver.StubData
import th.co.mirilix.woc.AppTest
import th.co.mirilix.woc.R
import th.co.mirilix.woc.bookmark.CRUD_Bookmark
import th.co.mirilix.woc.detail.Fragment_Detail
import th.co.mirilix.woc.main.Activity_Main
import th.co.mirilix.woc.z_model.Gson_Param_List.Datawoc

class SearchResultTest : AppTest() {
    private lateinit var activity: Activity_Main
    /**
     * Looked up on each use, so it follows whichever results view is attached.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.rv_search)
    private val label get() = activity.findViewById<TextView>(R.id.txtCounts).text.toString()

    @After
    fun restoreArticles() {
        server.articles.clear()
        server.articles.addAll(StubData.articles)
    }

    /** Opens the results in FMContainerMain as Explore does and waits for the first page (or a failure). */
    private fun open(brand: String, from: String, to: String, keyword: String): Fragment_SearchResult {
        // Later calls in the same test reuse the activity, and the new results replace the
        // previous ones.
        if (!::activity.isInitialized) activity = startMain()
        val fm = Fragment_SearchResult.newInstance(brand, from, to, keyword)
        activity.supportFragmentManager.beginTransaction().replace(R.id.FMContainerMain, fm).addToBackStack(null).commit()
        // page holds the next page to ask for, so it passes 1 once the first page has arrived; a
        // failed call shows an alert instead.
        waitFor { fm.page > 1 || ShadowDialog.getLatestDialog()?.isShowing == true }
        return fm
    }

    /**
     * The loading row has a null id, so only article rows are kept.
     */
    private fun rows(fm: Fragment_SearchResult) = fm.adapter!!.param.filter { it.id != null }

    /** Scrolls to the last row at phone size: the loading row is added while a next page is asked for. */
    private fun scrollToEnd() {
        // Layout after the scroll binds the last row, which is what makes the fragment ask for the
        // next page.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        layout(activity.window.decorView)
    }

    @Test
    fun resultsShowCountAndRowsPageOnScrollAndRowsOpenBookmarkAndShare() {
        // Empty brand and keyword with 2022 to 2024 cover all 11 issues with 3 articles each,
        // hence 33.
        val fm = open("", "2022", "2024", "")
        assertEquals("ผลการค้นหาทั้งหมด 33 บทความ", label)
        // The first page has five rows, newest id first.
        assertEquals((1033 downTo 1029).map { "$it" }, rows(fm).map { it.id })
        scrollToEnd()
        assertEquals(6, list.adapter!!.itemCount)
        // Five rows plus the loading row, view type 1 at position 5, while page two loads.
        assertEquals(1, list.adapter!!.getItemViewType(5))
        // When page two's five rows are appended the loading row is removed, leaving 10 items that
        // are all rows.
        waitFor { rows(fm).size == 10 && list.adapter!!.itemCount == 10 }
        assertEquals((1033 downTo 1024).map { "$it" }, rows(fm).map { it.id })

        list.scrollToPosition(0)
        layout(activity.window.decorView)
        val first: Datawoc = rows(fm)[0]
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val shown = texts(row)
        // Titles in the data hold "&amp;", which the row shows as "&"; the writer is shown after a
        // prefix.
        assertTrue(shown.toString(), shown.containsAll(listOf(first.title!!.replace("&amp;", "&"), first.column, first.magazine_issue, "โดย " + first.writer)))
        row.findViewById<View>(R.id.btnBookmark).performClick()
        // The bookmark button toggles: the first click stores the article and the second removes
        // it.
        assertTrue(CRUD_Bookmark(activity).isBookmark(first)!!)
        row.findViewById<View>(R.id.btnBookmark).performClick()
        assertFalse(CRUD_Bookmark(activity).isBookmark(first)!!)
        row.findViewById<View>(R.id.btnShare).performClick()
        // Sharing starts a chooser that wraps the send intent, and that intent's text is the
        // article link.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(first.link, share.getStringExtra(Intent.EXTRA_TEXT))
        row.performClick()
        activity.supportFragmentManager.executePendingTransactions()
        val detail = activity.supportFragmentManager.fragments.last() as Fragment_Detail
        // A row tap pushes Fragment_Detail with the row's Datawoc in its "detail" argument.
        assertEquals(first.id, (detail.requireArguments().getSerializable("detail") as Datawoc).id)
    }

    @Test
    fun countLabelNamesBrandOrKeywordWithThousandsAndNoResultShowsTheNotice() {
        open("Aster", "ALL", "ALL", "")
        // Aster is brand index 0, so it is every article with n % 5 == 0 for n in 0..32, 7 in all;
        // with no years set the label names the brand.
        assertEquals("ค้นหาด้วย Aster พบทั้งหมด 7 บทความ", label)
        val base = StubData.articles[0]
        // Ids 200001 to 201000, each titled with Rally; no StubData article title holds that word,
        // so the count is exactly 1000 and is printed with a thousands separator.
        server.articles += (1..1000).map { Article(200000 + it, base.mag, base.brand, "Rally stage $it", "Rally", "Rally $it", "Anan K.", 20, 0) }
        open("", "", "", "Rally")
        assertEquals("ค้นหาด้วย Rally พบทั้งหมด 1,000 บทความ", label)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.txtNoresult).visibility)
        open("", "", "", "no such thing")
        assertEquals("ค้นหาด้วย no such thing พบทั้งหมด 0 บทความ", label)
        // A search with no result shows the notice, while any result hides it.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.txtNoresult).visibility)
    }

    @Test
    fun lastPageAsksForNoMore() {
        val fm = open("Aster", "2024", "2024", "")
        // The three 2024 issues hold n 24 to 32, and of these only 25 and 30 are Aster, so there
        // are 2 rows on a single page.
        assertEquals("ผลการค้นหาทั้งหมด 2 บทความ", label)
        val asked = server.requests.count { it.endsWith("/twoc/search") }
        scrollToEnd()
        settle()
        assertEquals(2, list.adapter!!.itemCount)
        // Scrolling on a last page of fewer than five rows sends no new search request and adds no
        // loading row.
        assertEquals(asked, server.requests.count { it.endsWith("/twoc/search") })
        assertFalse(fm.isLoading)
    }

    @Test
    fun eachSortItemReloadsFromPageOneInItsOrder() {
        val fm = open("", "", "", "")
        scrollToEnd()
        waitFor { rows(fm).size == 10 && !fm.isLoading }
        // Pairs each menu item with whether it sorts descending and the key its order is checked
        // by; pages are padded to width 3 so that string order equals numeric order up to three
        // digits.
        val sorts = listOf<Triple<Int, Boolean, (Datawoc) -> String>>(
            Triple(R.id.sort_date1, true, { it.id!! }), Triple(R.id.sort_date2, false, { it.id!! }),
            Triple(R.id.sort_engine, true, { it.writer!! }), Triple(R.id.sort_engine2, false, { it.writer!! }),
            Triple(R.id.sort_make1, true, { it.title!!.lowercase() }), Triple(R.id.sort_make2, false, { it.title!!.lowercase() }),
            Triple(R.id.sort_price, true, { it.magazine_page!!.padStart(3) }), Triple(R.id.sort_price2, false, { it.magazine_page!!.padStart(3) }))
        for ((item, descending, key) in sorts) {
            val before = fm.adapter
            // Each sort swaps in a new adapter and starts over at page one, so only five rows are
            // present.
            fm.popup.menu.performIdentifierAction(item, 0)
            waitFor { fm.adapter !== before }
            val keys = rows(fm).map(key)
            assertEquals(5, keys.size)
            assertEquals(if (descending) keys.sortedDescending() else keys.sorted(), keys)
        }
        // The last sort in the list is sort_price2, ascending by page, so page two must continue
        // that order without repeating any row.
        scrollToEnd()
        waitFor { rows(fm).size == 10 && !fm.isLoading }
        val pages = rows(fm).map { it.magazine_page!!.padStart(3) }
        assertEquals(pages.sorted(), pages)
        assertEquals(10, rows(fm).map { it.id }.distinct().size)
    }

    @Test
    fun aFailedNextPageDropsItsLoadingRowAndTheNextScrollTriesAgain() {
        val fm = open("", "", "", "")
        // Every search call fails while the path is listed; the finally block clears it so the
        // retry below and later tests reach the server.
        server.down += "/api/magazine/twoc/search"
        try {
            scrollToEnd()
            // The loading state is set as soon as the scroll asks for the next page.
            assertTrue(fm.isLoading)
            waitFor { !fm.isLoading }
        } finally { server.down.clear() }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // After the failure the loading row is gone and the five first-page rows remain.
        assertEquals(5, list.adapter!!.itemCount)
        scrollToEnd()
        waitFor { rows(fm).size == 10 && list.adapter!!.itemCount == 10 }
    }

    @Test
    fun resultsRebuiltWithANewViewKeepTheirRowsSortAndNextPage() {
        val fm = open("", "", "", "")
        val before = fm.adapter
        fm.popup.menu.performIdentifierAction(R.id.sort_date2, 0)
        waitFor { fm.adapter !== before }
        // Replacing the results with an empty fragment on the back stack destroys their view;
        // popping back builds the view again from the same fragment instance.
        activity.supportFragmentManager.beginTransaction().replace(R.id.FMContainerMain, Fragment()).addToBackStack(null).commit()
        settle()
        activity.supportFragmentManager.popBackStack()
        settle()
        assertEquals(5, list.adapter!!.itemCount)
        // page 2 means the next scroll still asks for the second page instead of starting over.
        assertEquals(2, fm.page)
        assertTrue(fm.popup.menu.findItem(R.id.sort_date2).isChecked)
    }

    @Test
    fun aRecycledRowShowsNoOldIssueOrWriter() {
        activity = startMain()
        val rows = arrayListOf(Datawoc().apply { id = "1"; title = "A"; column = "C"; magazine_issue = "No. 1"; writer = "Anan" },
            Datawoc().apply { id = "2"; title = "B"; column = "C"; magazine_issue = ""; writer = "" })
        val adapter = Adapter_RecyclerView_SearchResult(rows, activity)
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0) as Adapter_RecyclerView_SearchResult.MyViewHolder
        // Binds row 1 and then row 2 into the same holder, as recycling does; row 2's empty issue
        // and writer must clear the old texts.
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        assertEquals(listOf("", ""), listOf(holder.txtIssue.text.toString(), holder.txtWriter.text.toString()))
    }

    @Test
    fun aSearchWithTheDefaultPageIsTakenAsTheFirst() {
        activity = startMain()
        val search = ViewModel_Search(activity.lifecycle, activity)
        // No page is set before loadAPI, and the first page of five rows must come back.
        search.loadAPI()
        waitFor { search.resultMutableLiveData.value != null }
        assertEquals(5, search.params!!.woc!!.size)
    }

    @Test
    fun failedCallShowsTheAlert() {
        // The call with this year fails, and the fragment shows the alert with its no-data
        // message.
        open("", "not a year", "", "")
        val alert = ShadowDialog.getLatestDialog()
        assertTrue(alert.isShowing)
        assertEquals("ขออภัย ไม่พบข้อมูลที่คุณค้นหา", alert.findViewById<TextView>(R.id.txtDetail).text.toString())
    }
}
