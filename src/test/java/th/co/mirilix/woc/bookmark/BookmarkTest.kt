/*
 * Tests the bookmark store and the bookmark screen against the server started in AppTest. Articles
 * are read straight from the server's search endpoint with URL and Gson, stored through
 * CRUD_Bookmark, and then Fragment_Bookmark is put into FMContainerMain so its rows, count text
 * and buttons can be checked. Each test starts its own Activity_Main. openBookmarks settles the
 * main looper and lays out the window before returning the list, because the RecyclerView has no
 * children to read until it has been laid out.
 */
package th.co.mirilix.woc.bookmark

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import th.co.mirilix.woc.AppTest
import th.co.mirilix.woc.R
import th.co.mirilix.woc.detail.Fragment_Detail
import th.co.mirilix.woc.main.Activity_Main
import th.co.mirilix.woc.z_model.Gson_Param_List
import th.co.mirilix.woc.z_util.JCache
import java.io.File
import java.net.URL

class BookmarkTest : AppTest() {

    /**
     * Reads the search results without going through the app, so the test knows which articles to
     * expect; `woc!!` fails the test when the response carries no list.
     */
    private fun articles(keyword: String) =
        Gson().fromJson(URL("${server.baseUrl}/api/magazine/twoc/search?keyword=$keyword").readText(), Gson_Param_List::class.java).woc!!

    /** Opens the bookmarks screen in FMContainerMain as the tabs open theirs. */
    private fun openBookmarks(activity: Activity_Main): RecyclerView {
        // Uses replace, so whatever fragment the container shows is swapped out.
        activity.supportFragmentManager.beginTransaction().replace(R.id.FMContainerMain, Fragment_Bookmark.newInstance()).commit()
        // settle never ends early: it runs all 100 looper rounds, which lets the fragment's
        // loading finish.
        settle()
        layout(activity.window.decorView)
        return activity.findViewById(R.id.rvBookmark)
    }

    private fun count(activity: Activity_Main) = activity.findViewById<TextView>(R.id.txtCountsBokmark).text.toString()

    @Test
    fun bookmarksAreListedUnbookmarkedSharedAndOpened() {
        val activity = startMain()
        // The checks on rows 0 to 2 below assume this search gives at least three articles;
        // take(3) would quietly return fewer.
        val kept = articles("Dorado").take(3)
        kept.forEach { CRUD_Bookmark(activity).addBookmark(it) }
        val list = openBookmarks(activity)
        assertEquals("Bookmark ไว้ทั้งหมด 3 บทความ", count(activity))
        // The rows are expected to show each title with `&amp;` turned into `&`.
        assertEquals(kept.map { it.title!!.replace("&amp;", "&") }, (0 until 3).map {
            list.getChildAt(it).findViewById<TextView>(R.id.txtTitle).text.toString() })

        // Unbookmarking row 0 drops kept[0], so afterwards row 0 holds kept[1] and row 1 holds
        // kept[2]; the share and open checks below rely on that shift.
        list.getChildAt(0).findViewById<View>(R.id.btnBookmark).performClick()
        layout(activity.window.decorView)
        settle()
        assertEquals(2, list.adapter!!.itemCount)
        assertFalse(CRUD_Bookmark(activity).isBookmark(kept[0])!!)

        list.getChildAt(0).findViewById<View>(R.id.btnShare).performClick()
        // The share button starts a chooser, so the real send intent sits in its EXTRA_INTENT.
        assertEquals(kept[1].link, shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            .getStringExtra(Intent.EXTRA_TEXT))

        // Tapping a row replaces the container with Fragment_Detail for that article.
        list.getChildAt(1).performClick()
        settle()
        val detail = activity.supportFragmentManager.findFragmentById(R.id.FMContainerMain) as Fragment_Detail
        assertEquals(kept[2].id, detail.params.id)
    }

    @Test
    fun storeKeepsBookmarksInItsFileAcrossScreens() {
        val activity = startMain()
        assertEquals("Bookmark ไว้ทั้งหมด 0 บทความ", count(activity.also { openBookmarks(it) }))
        val article = articles("Equinox").first()
        assertFalse(CRUD_Bookmark(activity).isBookmark(article)!!)
        CRUD_Bookmark(activity).addBookmark(article)
        // The store writes its data to a file named "Bookmark" in filesDir.
        assertTrue(File(activity.filesDir, "Bookmark").exists())
        // A fresh Datawoc with only `id` set still counts as bookmarked, so the match is made by
        // id.
        assertTrue(CRUD_Bookmark(activity).isBookmark(Gson_Param_List.Datawoc().apply { id = article.id })!!)
        CRUD_Bookmark(activity).removeBookmark(article)
        assertFalse(CRUD_Bookmark(activity).isBookmark(article)!!)
        assertEquals("Bookmark ไว้ทั้งหมด 0 บทความ", count(activity.also { openBookmarks(it) }))
        // Saving an empty Gson_Param_List loads back with a null `woc`, not an empty list.
        JCache(activity).saveBookmark(Gson_Param_List())
        assertEquals(null, JCache(activity).loadBookmark()!!.woc)
    }
}
