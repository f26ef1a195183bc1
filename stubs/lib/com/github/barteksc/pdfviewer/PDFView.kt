// Stand-in for com.github.barteksc.pdfviewer.PDFView (AndroidPdfViewer, not served): it keeps the
// file and the current page and reports page changes; it renders nothing.
@file:Suppress("UNUSED_PARAMETER")
package com.github.barteksc.pdfviewer

import android.content.Context
import android.graphics.pdf.PdfRenderer
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.util.AttributeSet
import android.util.Log
import android.view.View

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.util.FitPolicy

import java.io.File

class PDFView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var currentPage = 0
        private set
    var pageCount = 0
        private set
    private var onPageChangeListener: OnPageChangeListener? = null

    fun fromFile(file: File): Configurator = Configurator(file)

    fun jumpTo(page: Int, withAnimation: Boolean) {
        currentPage = if (pageCount > 0) page.coerceIn(0, pageCount - 1) else page
        onPageChangeListener?.onPageChanged(currentPage, pageCount)
    }

    // The viewing options are taken and ignored.
    inner class Configurator internal constructor(private val file: File) {
        private var pageChange: OnPageChangeListener? = null

        fun enableAnnotationRendering(enable: Boolean) = this
        fun enableSwipe(enable: Boolean) = this
        fun swipeHorizontal(horizontal: Boolean) = this
        fun enableDoubletap(enable: Boolean) = this
        fun pageSnap(enable: Boolean) = this
        fun spacing(spacing: Int) = this
        fun autoSpacing(enable: Boolean) = this
        fun pageFling(enable: Boolean) = this
        fun pageFitPolicy(policy: FitPolicy) = this

        fun onPageChange(listener: OnPageChangeListener): Configurator {
            pageChange = listener
            return this
        }

        // Counts the pages, then shows the first page later on the main thread, as the real loader
        // does; a file that does not open is only logged, as the real one does without onError.
        fun load() {
            onPageChangeListener = pageChange
            try {
                val renderer = PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
                pageCount = renderer.pageCount
                renderer.close()
            } catch (e: Exception) {
                Log.e("PDFView", "load failed", e)
                return
            }
            Handler(Looper.getMainLooper()).post { jumpTo(0, false) }
        }
    }
}
