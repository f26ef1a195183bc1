/*
 * Drives Fragment_Search inside Activity_Main and checks what reaches the results screen. openForm
 * swaps the form into FMContainerMain, then waits for the brand and year calls and for the
 * spinners to report a selection. The tests then submit through the button or the keyboard.
 * Results are read back from the Fragment_SearchResult the form pushes: its arguments, its adapter
 * rows and its count label.
 */
package th.co.mirilix.woc.search

import android.view.inputmethod.EditorInfo
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import th.co.mirilix.woc.AppTest
import th.co.mirilix.woc.R
import th.co.mirilix.woc.main.Activity_Main
import th.co.mirilix.woc.searchresult.Fragment_SearchResult

class SearchTest : AppTest() {
    private lateinit var activity: Activity_Main

    private fun openForm(): Fragment_Search {
        activity = startMain()
        val form = Fragment_Search.newInstance()
        activity.supportFragmentManager.beginTransaction().replace(R.id.FMContainerMain, form).commit()
        // Both flags must be set before the spinners have adapters; the layout after it lets each
        // spinner deliver its first selection, which is what fills yearTo.
        waitFor { form.doneAPIBrand && form.doneAPIYear }
        layout(activity.window.decorView)
        waitFor { form.yearTo != "" }
        return form
    }

    /**
     * Reads every entry of a spinner's adapter in order, the ALL entry included.
     */
    private fun items(id: Int) = activity.findViewById<Spinner>(id).adapter.let { a -> (0 until a.count).map { a.getItem(it) } }

    private fun select(id: Int, position: Int) {
        activity.findViewById<Spinner>(id).setSelection(position)
        // Layout after setSelection lets the spinner call its selection listener, which updates
        // the form's fields.
        layout(activity.window.decorView)
    }

    /**
     * The fragment added last is taken to be the results screen.
     */
    private fun results() = activity.supportFragmentManager.fragments.last() as Fragment_SearchResult

    @Test
    fun formFillsSpinnersAndSubmitOpensResultsWithReversedYearsSwapped() {
        val form = openForm()
        assertEquals(listOf("ALL", "Aster", "Borealis", "Cygnet", "Dorado", "Equinox"), items(R.id.spinBrand))
        // Years come newest first, in the order StubData.years gives them.
        assertEquals(listOf("ALL", "2024", "2023", "2022"), items(R.id.spinYearFrom))
        assertEquals(listOf("ALL", "2024", "2023", "2022"), items(R.id.spinYearTo))
        activity.findViewById<TextView>(R.id.edtSearch).text = "Electric"
        select(R.id.spinYearFrom, 1)
        // From 2024 to 2022 is a reversed range; the submit is expected to swap it into 2022 to
        // 2024.
        select(R.id.spinYearTo, 3)
        waitFor { form.yearFrom == "2024" && form.yearTo == "2022" }

        activity.findViewById<TextView>(R.id.btnSubmit).performClick()
        // With a year range the label takes the plain total form even though a keyword is set, as
        // the Aster 2024 case in SearchResultTest also shows.
        waitFor { activity.findViewById<TextView>(R.id.txtCounts)?.text?.startsWith("ผลการค้นหาทั้งหมด") == true }
        val args = results().requireArguments()
        assertEquals(listOf("ALL", "2022", "2024", "Electric"), listOf("brand", "yearFrom", "yearTo", "keyword").map { args.getString(it) })
        val rows = results().adapter!!.param
        // Every row on the first page must match the keyword.
        assertTrue(rows.isNotEmpty() && rows.all { it.title!!.contains("Electric") })
    }

    @Test
    fun aBrandPickedWithNoSelectedRowViewIsStillTaken() {
        val form = openForm()
        val spinner = activity.findViewById<Spinner>(R.id.spinBrand)
        // Calls the listener with a null view, which the form must handle; position 2 is Borealis
        // because position 0 is ALL.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 2, 2)
        assertEquals("Borealis", form.brand)
    }

    @Test
    fun keyboardSearchActionOpensResultsWithTheTrimmedKeywordAndAllYears() {
        openForm()
        val field = activity.findViewById<TextView>(R.id.edtSearch)
        field.text = "  Pickup "
        // DONE must not submit; only the SEARCH action below opens results.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        settle()
        assertTrue(activity.supportFragmentManager.fragments.none { it is Fragment_SearchResult })

        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { activity.findViewById<RecyclerView>(R.id.rv_search)?.adapter != null }
        val args = results().requireArguments()
        // Leading and trailing spaces are dropped, and spinners left untouched stay at ALL.
        assertEquals(listOf("ALL", "ALL", "ALL", "Pickup"), listOf("brand", "yearFrom", "yearTo", "keyword").map { args.getString(it) })
        assertTrue(activity.findViewById<TextView>(R.id.txtCounts).text.startsWith("ค้นหาด้วย Pickup พบทั้งหมด "))
    }
}
