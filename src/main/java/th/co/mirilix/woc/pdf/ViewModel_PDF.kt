package th.co.mirilix.woc.pdf

import android.app.Activity
import android.app.ProgressDialog
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.AsyncTask
import android.os.ParcelFileDescriptor
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import th.co.mirilix.woc.z_model.Gson_Param_Pdf
import th.co.mirilix.woc.z_util.Util

class ViewModel_PDF(val lifecycle: Lifecycle, val activity: Activity) : ViewModel(), LifecycleObserver {

    private var loadFinish:Boolean = false
    private var currentPageIndex = 0
    private lateinit var fileDescriptor: ParcelFileDescriptor
    lateinit var pdfRenderer: PdfRenderer
    private var arrBM = arrayListOf<Gson_Param_Pdf>()
    var resultMutableLiveBitmap = MutableLiveData<ArrayList<Gson_Param_Pdf>>()
    var resultMutableLiveFile = MutableLiveData<File>()
    private lateinit var asyncTaskCombine: AsyncTask<PdfRenderer.Page, PdfRenderer.Page, Gson_Param_Pdf>
    private lateinit var asyncTaskDownload: AsyncTask<String, String, String>

    private var TAG = "Activity_Pdf"

    private var fileName:String = ""
    private var rootFolder:String = ""

    private lateinit var progressBar: ProgressDialog

    init {
        lifecycle.addObserver(this)
    }

    fun stopAsyncTask(){
        if (this::asyncTaskCombine.isInitialized) {
            // Tasks are only created once genPDF or downloadPDF has run, so the isInitialized
            // checks keep stop from touching a lateinit field that was never assigned.
            asyncTaskCombine.cancel(true)
        }
        if (this::asyncTaskDownload.isInitialized) {
            asyncTaskDownload.cancel(true)
        }
    }

    fun genPDF(filePath: String) {
        Log.v("herher","genPDF")
        val file = File(filePath)
        if(file.exists()){
            resultMutableLiveFile.value = file
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            pdfRenderer = PdfRenderer(fileDescriptor)
            resultMutableLiveBitmap.value = arrayListOf()
            // Pages are rendered one at a time. Each task renders one page, and onPostExecute
            // opens the next page only after the previous one is closed.
            asyncTaskCombine = CombinePDF().execute(pdfRenderer.openPage(currentPageIndex))
        }else{
            Log.v(TAG, "File not found")
            // A failed download hands on its message instead of a path; the user is shown it.
            Util.alert(filePath, activity)
        }
    }

    fun downloadPDF(file_url:String,rootFolder:String,fileName:String){
        asyncTaskDownload = DownloadFileFromURL().execute(file_url , rootFolder , fileName)
    }

    inner class CombinePDF: AsyncTask<PdfRenderer.Page, PdfRenderer.Page, Gson_Param_Pdf>(){

        override fun onProgressUpdate(vararg p: PdfRenderer.Page) {}

        override fun doInBackground(vararg pages: PdfRenderer.Page): Gson_Param_Pdf{
            val page = pages[0]
            // Each page is drawn at a quarter of its size in both dimensions. Example: a 600x800
            // page gives a 150x200 bitmap.
            val bitmap = Bitmap.createBitmap(page.width/4, page.height/4, Bitmap.Config.ARGB_8888)
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            val modelBm = Gson_Param_Pdf()
            modelBm.bitmap = bitmap
            // The page must be closed here, before the next openPage in onPostExecute, because the
            // renderer allows only one open page at a time.
            page.close()
            // Only the new page is returned: the shared list, which the strip's adapter reads, grows
            // by one bitmap per page on the main thread, so every LiveData update carries all pages
            // rendered so far.
            return modelBm
        }

        override fun onPostExecute(modelBm: Gson_Param_Pdf) {
            arrBM.add(modelBm)
            resultMutableLiveBitmap.value = arrBM
            // currentPageIndex is never reset, so a second genPDF call starts from the page where
            // the last run stopped.
            currentPageIndex += 1
            if(currentPageIndex < pdfRenderer.pageCount){
                asyncTaskCombine = CombinePDF().execute(pdfRenderer.openPage(currentPageIndex))
            }
        }
    }

    fun setProgressDialog() {
        progressBar = ProgressDialog(activity)
        progressBar.setMessage("Downloading")
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressBar.setIndeterminate(false)
    }

    fun showProgress() {
        progressBar.show()
    }

    fun hideProgress() {
        progressBar.hide()
    }

    fun updateProgress(update: Int) {
        progressBar.progress = update
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        Log.v("onStop", "onStop called")
        stopAsyncTask()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Log.v("onDestroy", "onDestroy called")
        lifecycle.removeObserver(this)
        // progressBar is only assigned when a download starts, so without one there is nothing to
        // dismiss.
        if (this::progressBar.isInitialized) progressBar.dismiss()
    }

    inner class DownloadFileFromURL : AsyncTask<String, String, String>() {

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        override fun onPreExecute() {
            super.onPreExecute()
            setProgressDialog()
            showProgress()
            loadFinish = false
        }

        /**
         * Downloading file in background thread
         */
        override fun doInBackground(vararg f_url: String): String {
            var count: Int
            try {
                rootFolder = f_url[1]
                fileName = f_url[2]

                val url = URL(f_url[0])
                val connection = url.openConnection()
                connection.connect()
                // this will be useful so that you can show a tipical 0-100% progress bar
                val lengthOfFile = connection.contentLength

                val file = File(rootFolder+fileName)

                var existLength = 0
                if(file.exists()){
                    existLength = file.length().toInt()
                    // When the local file already has exactly the reported length, the download is
                    // skipped and the existing path is returned so it can still be rendered.
                    if(existLength==lengthOfFile){
                        return rootFolder+fileName
                    }
                }

                val dir = File(rootFolder)
                if (!dir.exists()) {
                    dir.mkdir()
                }

                // Progress is measured against bytes already on disk plus the bytes the server
                // reports, so an appended download keeps counting up from where it stopped.
                // Example: 400 bytes on disk and a reported length of 600 give 1000, and the first
                // 1024-byte read shows 100%.
                val lengthTotal = file.length().toInt() + connection.contentLength

                // download the file
                val input = BufferedInputStream(url.openStream(), 8192)

                // Output stream
                var output = FileOutputStream(file)
                // For a partial file the append-mode stream replaces the truncating one opened just
                // above, which is closed first; that one has already emptied the file, and the
                // server sends the whole file again.
                if(existLength > 0){
                    output.close()
                    output = FileOutputStream(file, true)
                }

                val data = ByteArray(1024)
                var total = existLength.toLong()

                // Both streams are closed however the copy ends.
                input.use { output.use {
                    count = input.read(data)
                    while (count != -1) {
                        total += count.toLong()
                        // publishing the progress....
                        publishProgress("" + (total * 100 / lengthTotal).toInt())
                        output.write(data, 0, count)
                        count = input.read(data)
                    }

                    output.flush()
                } }
                return rootFolder+fileName

            } catch (e: Exception) {
                Log.e(TAG + ": ", e.message)
            }

            // Any failure returns this text instead of a path, and onPostExecute passes it to
            // genPDF, where the file-exists check shows it in an alert and renders nothing.
            return "Something went wrong"
        }

        /**
         * Updating progress bar
         */
        override fun onProgressUpdate(vararg p: String) {
            updateProgress(Integer.parseInt(p[0]))
        }


        /**
         * After completing background task.
         * Hide the progress dialog and render the downloaded file
         */
        override fun onPostExecute(file_url: String) {
            Log.v(TAG, file_url)
            hideProgress()
            genPDF(file_url)
            loadFinish = true
        }
    }

}
