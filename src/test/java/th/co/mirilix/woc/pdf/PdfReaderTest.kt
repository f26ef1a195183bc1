/*
 * Tests Activity_Pdf, started with a url, a folder and an issue label. While showing a progress
 * dialog, it must download the PDF into the twoc subfolder named by the folder extra. It then
 * renders one thumbnail per page and keeps the page counter and the selected thumbnail in step
 * with the viewer. Other tests cover skipping an already complete file, removing the oldest of
 * eleven old folders, an error dialog on failure, and closing when storage permission is denied.
 */
package th.co.mirilix.woc.pdf

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.content.pm.PackageManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.barteksc.pdfviewer.PDFView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import th.co.mirilix.woc.AppTest
import th.co.mirilix.woc.R
import java.io.File
import java.net.URL

/** Job 4: Activity_Pdf downloads the issue into files/twoc/<folder>/, renders its thumbnails and shows it. */
class PdfReaderTest : AppTest() {
    private val url get() = server.baseUrl + "/files/pdf/twoc-202405.pdf"
    private val twoc get() = File(RuntimeEnvironment.getApplication().filesDir, "twoc")

    /**
     * Grants the permission before setup, so creation already sees it. With grant=false it stays
     * missing and the permission request is made.
     */
    private fun open(grant: Boolean = true, url: String = this.url) = Robolectric.buildActivity(Activity_Pdf::class.java,
        Intent().putExtra("url", url).putExtra("folder", "202405").putExtra("issue", "No. 211")).also {
        if (grant) shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        it.setup()
    }

    private fun rendered(activity: Activity_Pdf): RecyclerView {
        val strip = activity.findViewById<RecyclerView>(R.id.rvPdf)
        // Four items means thumbnails exist for all four pages of the served file.
        waitFor { strip.adapter?.itemCount == 4 }
        return strip
    }

    @Test
    fun readerDownloadsRendersThumbnailsAndFollowsPages() {
        val activity = open().get()
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog)
        val strip = rendered(activity)
        // The stored file must equal the served bytes exactly.
        assertArrayEquals(URL(url).readBytes(), File(twoc, "202405/twoc-202405.pdf").readBytes())
        val count = activity.findViewById<TextView>(R.id.txtPDFCount)
        assertEquals("1/4", count.text.toString())
        assertEquals("No. 211", activity.findViewById<TextView>(R.id.txtIssue).text.toString())
        layout(activity.window.decorView)
        // Tapping the third thumbnail moves the viewer to page index 2, shown as "3/4", and marks
        // only that thumbnail as selected.
        strip.getChildAt(2).performClick()
        val adapter = strip.adapter as Adapter_RecyclerView_Pdf
        assertEquals(2, activity.findViewById<PDFView>(R.id.pdfView).currentPage)
        assertEquals("3/4", count.text.toString())
        assertEquals(listOf(false, false, true, false), adapter.param.map { it.status })
        // Moving the viewer directly must update the selection and the counter too.
        activity.findViewById<PDFView>(R.id.pdfView).jumpTo(1, false)
        assertEquals(listOf(false, true, false, false), adapter.param.map { it.status })
        assertEquals("2/4", count.text.toString())
        // Integer division makes 419 / 4 equal 104, so each thumbnail must be 104 pixels wide and
        // not white at (50, 10).
        assertTrue(adapter.param.all { it.bitmap!!.width == 419 / 4 && it.bitmap!!.getPixel(50, 10) != Color.WHITE })
    }

    @Test
    fun aWholeFileIsNotFetchedAgain() {
        val file = File(twoc, "202405/twoc-202405.pdf").apply { parentFile!!.mkdirs(); writeBytes(URL(url).readBytes()) }
        // If this old modified time survives opening, the file was not written again.
        file.setLastModified(1_000_000L)
        rendered(open().get())
        assertEquals(1_000_000L, file.lastModified())
    }

    @Test
    fun pastTenEntriesTheOldestIsPruned() {
        // Creates folders old0 to old10 with rising modified times, so old0 is the oldest.
        for (i in 0..10) File(twoc, "old$i/a.pdf").apply { parentFile!!.mkdirs(); writeText("x") }.parentFile!!.setLastModified(1_000_000L * (i + 1))
        rendered(open().get())
        assertFalse(File(twoc, "old0").exists())
        assertEquals(((1..10).map { "old$it" } + "202405").sorted(), twoc.list()!!.sorted())
    }

    @Test
    fun aFailedDownloadIsShownToTheUser() {
        open(url = server.baseUrl + "/files/pdf/twoc-199901.pdf")
        waitFor { ShadowDialog.getLatestDialog() !is ProgressDialog }
        assertEquals("Something went wrong", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtDetail).text.toString())
    }

    @Test
    fun deniedPermissionClosesTheScreen() {
        val before = server.requests.count { it.endsWith(".pdf") }
        val controller = open(grant = false)
        val activity = controller.get()
        val asked = shadowOf(activity).lastRequestedPermission
        // Answers the recorded request with a denial. The activity must finish, and after its
        // lifecycle ends no PDF request may have reached the server.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
        assertEquals(before, server.requests.count { it.endsWith(".pdf") })
    }
}
