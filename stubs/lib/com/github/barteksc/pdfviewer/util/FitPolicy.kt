// Stand-in for com.github.barteksc.pdfviewer.util.FitPolicy (AndroidPdfViewer).
package com.github.barteksc.pdfviewer.util

enum class FitPolicy {
    WIDTH, HEIGHT, BOTH
}
