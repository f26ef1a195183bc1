/*
 * Tests Fragment_Explore: it waits for both grids to get adapters, and then checks that the
 * keywords match StubData.explore, that the grids use 4 and 3 columns, and that every brand is
 * bound. It then taps the keyword "Road Test" and the first brand, and reads the count text on
 * each results screen.
 */
package th.co.mirilix.woc.explore

import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import stubserver.StubData
import th.co.mirilix.woc.AppTest
import th.co.mirilix.woc.R

class ExploreTest : AppTest() {

    @Test
    fun exploreShowsKeywordsAndBrandsAndTapsOpenTheirResults() {
        val activity = startMain()
        // Activity_Main's position 2, which its bar does not offer: put as its tab listener does
        activity.supportFragmentManager.beginTransaction().replace(R.id.FMContainerMain, Fragment_Explore.newInstance()).commit()
        waitFor { activity.findViewById<RecyclerView>(R.id.rvBrand)?.adapter != null &&
            activity.findViewById<RecyclerView>(R.id.rvExplore)?.adapter != null }
        layout(activity.window.decorView)
        val keywords = activity.findViewById<RecyclerView>(R.id.rvExplore)
        val brands = activity.findViewById<RecyclerView>(R.id.rvBrand)
        assertEquals(StubData.explore, texts(keywords))
        assertEquals(4, (keywords.layoutManager as GridLayoutManager).spanCount)
        assertEquals(3, (brands.layoutManager as GridLayoutManager).spanCount)
        // One child per brand means the laid-out screen binds every brand row.
        assertEquals(StubData.brands.size, brands.childCount)

        (0 until keywords.childCount).map { keywords.getChildAt(it).findViewById<Button>(R.id.txtKeyword) }
            .first { it.text == "Road Test" }.performClick()
        // The results count text names the keyword and the number of articles found, here 9.
        waitFor { activity.findViewById<TextView>(R.id.txtCounts)?.text.toString() == "ค้นหาด้วย Road Test พบทั้งหมด 9 บทความ" }

        // The results were opened on the back stack, so popping returns to the explore screen;
        // laying out again rebinds the brand children before getChildAt(0).
        activity.supportFragmentManager.popBackStackImmediate()
        layout(activity.window.decorView)
        activity.findViewById<RecyclerView>(R.id.rvBrand).getChildAt(0).performClick()
        // The first brand leads to a search for "Aster".
        waitFor { activity.findViewById<TextView>(R.id.txtCounts)?.text.toString() == "ค้นหาด้วย Aster พบทั้งหมด 7 บทความ" }
    }
}
