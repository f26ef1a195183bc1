/*
 * Shows a downloaded PDF in a swipeable viewer, with a horizontal strip of page thumbnails and a
 * header that shows the issue text. onCreate reads the intent extras, sets up observers on
 * ViewModel_PDF and builds the cache path under app storage. It then starts the download once
 * storage permission is held, either right away or later from onPermissionsGranted. The view model
 * reports back through two LiveData: the thumbnail list drives setPDFThumbnail and the local file
 * drives setupPDFViewer. Page changes in the viewer and clicks in the thumbnail strip keep each
 * other in step through adapterRV.
 */
package th.co.mirilix.woc.pdf

import android.Manifest
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.util.FitPolicy
import java.io.File
import pub.devrel.easypermissions.EasyPermissions
import th.co.mirilix.woc.R
import th.co.mirilix.woc.z_model.Gson_Param_Pdf
import th.co.mirilix.woc.z_util.CustomFontTextViewBold

class Activity_Pdf : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    private val activity = this
    /**
     * Set from the "url" extra; createPath takes its last path segment as fileName.
     */
    private var file_url = ""
    private var folderName = ""
    private var filePath = ""
    private var fileName = ""
    private var rootFolder = ""
    private var issue = ""
    private lateinit var vmPDF: ViewModel_PDF
    var TAG: String = "Activity_Pdf"
    /**
     * Null until the first thumbnail emission, so setupPDFViewer's page listener skips syncing the
     * strip while it is still null.
     */
    private var adapterRV: Adapter_RecyclerView_Pdf? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf)
        val display: Display = activity.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val widthLinear: Int = size.x
        // The thumbnail strip is sized from the screen width: its height is 34% of the width, so a
        // 1080 px wide display gives a 1080 × 367 strip (367.2 truncated).
        val heightLinear = (size.x * 0.34).toInt()
        val lnPDF = findViewById<LinearLayout>(R.id.lnPDF)
        lnPDF.layoutParams = LinearLayout.LayoutParams(widthLinear, heightLinear)
        // Order matters here: initVar and createPath both need the extras read here, and the
        // download below needs the rootFolder and fileName that createPath sets.
        getIntentExtra()
        initVar()
        createPath()

        if (!EasyPermissions.hasPermissions(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            // Request code 300 comes back through onRequestPermissionsResult, which
            // EasyPermissions turns into a call to onPermissionsGranted or onPermissionsDenied.
            EasyPermissions.requestPermissions(
                activity,
                "This app needs access to your file storage so that it can write files.",
                300, // Request code
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        } else {
            vmPDF.downloadPDF(file_url, rootFolder, fileName)
        }
        val txtIssue = findViewById<CustomFontTextViewBold>(R.id.txtIssue)
        txtIssue.text = issue
        val btnBackPDF = findViewById<View>(R.id.btnBackPDF)
        btnBackPDF.setOnClickListener { onBackPressed() }
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            activity
        )
    }


    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Some permissions have been granted
        vmPDF.downloadPDF(file_url, rootFolder, fileName)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        Log.d(TAG, "Permission has been denied");
        // Without permission nothing is downloaded, so the activity closes instead of staying on
        // an empty viewer.
        finish()
    }

    fun getIntentExtra() {
        // Each extra must be present: getStringExtra returns null for a missing key, and the cast
        // to String then throws.
        file_url = intent.getStringExtra("url") as String
        folderName = intent.getStringExtra("folder") as String
        issue = intent.getStringExtra("issue") as String
    }

    fun initVar() {
        // Both observers are bound to this activity's lifecycle, so results are delivered only
        // while it is at least started.
        vmPDF = ViewModel_PDF(lifecycle, activity)
        vmPDF.resultMutableLiveBitmap.observe(activity, Observer {
            if (it != null) {
                //Got the results
                setPDFThumbnail(it)
            }
        })
        vmPDF.resultMutableLiveFile.observe(activity, Observer {
            if (it != null) {
                //Got the results
                setupPDFViewer(it)
            }
        })

    }

    fun createPath() {
        // fileName is the text after the last '/': "a/b/c.pdf" gives index 4 and "c.pdf", while a
        // string with no '/' gives index 0 and keeps the whole string.
        val index = file_url.lastIndexOf('/') + 1
        fileName = file_url.substring(index, file_url.length)
        rootFolder = filesDir.toString() + File.separator + "twoc/"
        // The limit is checked on the shared twoc folder before the per-folder segment is
        // appended, so it counts the entries directly under twoc rather than the files inside one
        // folder.
        checkLimitFile(rootFolder)
        rootFolder += "$folderName/"
    }

    fun checkLimitFile(folder: String) {
        var file = File(folder)
        if (!file.exists()) {
            file.mkdir()
        } else {
            // listFiles returns null if the path is not a readable directory, and then nothing is
            // pruned.
            val files: Array<File>? = file.listFiles()
            if (files != null) {
                val sortedFiles = files.sortedWith(
                    compareBy(
                        { it.lastModified() },
                        { it.lastModified() })
                )
                // The list is sorted oldest-modified first, so once there are 11 or more entries
                // only the single oldest is removed on each call.
                if (sortedFiles.size > 10) {
                    deleteRecursive(sortedFiles[0])
                }
                Log.d("Files", "Size: " + sortedFiles.size)
                for (i in sortedFiles.indices) {
                    Log.d("Files", "FileName:" + sortedFiles.get(i).getName());
                }
            }
        }
    }

    fun deleteRecursive(fileOrDirectory: File) {
        // Children are deleted first because File.delete only removes a directory once it is
        // empty.
        if (fileOrDirectory.isDirectory) for (child in fileOrDirectory.listFiles()!!) {
            deleteRecursive(child)
        }
        fileOrDirectory.delete()
    }

    fun setPDFThumbnail(arrBM: ArrayList<Gson_Param_Pdf>) {
        // The first emission this screen gets builds the adapter and the strip. Each later
        // emission with more items only tells that adapter a row appeared at the last index, and
        // the adapter reads from the list it was given at creation.
        if (arrBM.size > 1 && adapterRV != null) {
            adapterRV!!.notifyItemInserted(arrBM.size - 1)
        } else {
            val txtPDFCount = findViewById<CustomFontTextViewBold>(R.id.txtPDFCount)
            // The counter starts at page 1 of the renderer's page count, for example "1/12".
            txtPDFCount.text = "1/" + vmPDF.pdfRenderer.pageCount.toString()
            adapterRV = Adapter_RecyclerView_Pdf(arrBM, activity)
            adapterRV!!.mutableLiveDataIndex.observe(activity, Observer {
                if (it != null) {
                    //Got the results
                    val pdf_view = findViewById<PDFView>(R.id.pdfView)
                    // Tapping a thumbnail moves the viewer to that page with animation.
                    pdf_view.jumpTo(it, true)
                }
            })
            val myRecyclerView =
                findViewById<RecyclerView>(R.id.rvPdf)
            val layoutManager: LinearLayoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            myRecyclerView.layoutManager =layoutManager
            myRecyclerView.adapter = adapterRV
        }

    }

    fun setupPDFViewer(file: File) {

        val pdfView = findViewById<PDFView>(R.id.pdfView)
        pdfView.fromFile(file).enableAnnotationRendering(true).enableSwipe(true)
            .swipeHorizontal(true)
            .enableDoubletap(true)
            .pageSnap(true)
            .spacing(5)
            .autoSpacing(false)
            .pageFling(true)
            .pageFitPolicy(FitPolicy.HEIGHT)
            .onPageChange(object : OnPageChangeListener {
                override fun onPageChanged(page: Int, pageCount: Int) {
                    // The thumbnail for a page may not have arrived yet, so the strip scrolls and
                    // highlights only when page is below the adapter's item count.
                    if (adapterRV != null && page < adapterRV!!.itemCount) {
                        findViewById<RecyclerView>(R.id.rvPdf).smoothScrollToPosition(page)
                        if (adapterRV!!.param.size > 0) {
                            adapterRV!!.setCurrentHighlight(page)
                        }

                    }
                    val txtPDFCount = findViewById<CustomFontTextViewBold>(R.id.txtPDFCount)
                    // page is zero-based, so page 0 of 12 shows "1/12".
                    txtPDFCount.text = "${page+1}" + "/" + pageCount

                }

            })
            .load()
    }

}
