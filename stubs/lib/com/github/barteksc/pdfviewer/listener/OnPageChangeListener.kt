// Stand-in for com.github.barteksc.pdfviewer.listener.OnPageChangeListener (AndroidPdfViewer).
package com.github.barteksc.pdfviewer.listener

/**
 * Called with a zero-based page index and the document's page count.
 */
fun interface OnPageChangeListener {
    fun onPageChanged(page: Int, pageCount: Int)
}
