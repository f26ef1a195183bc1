// Stands in for the host's part of android.graphics.pdf.PdfRenderer, which needs the device's native PDF
// library that Robolectric lacks: Robolectric shadows of PdfRenderer and PdfRenderer.Page that read the
// document with pdfbox and render its pages into the app's bitmaps. Used by the start and the tests
// (registered in robolectric.properties).
package stubhost

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.FileInputStream

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var real: PdfRenderer
    lateinit var document: PDDocument

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        document = PDDocument.load(FileInputStream(input.fileDescriptor))
    }

    @Implementation
    protected fun getPageCount(): Int = document.numberOfPages

    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page {
        require(index in 0 until document.numberOfPages) { "Invalid page index" }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page::class.java,
            ClassParameter.from(PdfRenderer::class.java, real), ClassParameter.from(Int::class.javaPrimitiveType, index))
    }

    @Implementation
    protected fun close() = document.close()
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private lateinit var document: PDDocument
    private var pageIndex = 0

    @Implementation
    protected fun __constructor__(renderer: PdfRenderer, index: Int) {
        document = Shadow.extract<ShadowPdfRenderer>(renderer).document
        pageIndex = index
    }

    @Implementation
    protected fun getIndex(): Int = pageIndex

    @Implementation
    protected fun getWidth(): Int = document.getPage(pageIndex).mediaBox.width.toInt()

    @Implementation
    protected fun getHeight(): Int = document.getPage(pageIndex).mediaBox.height.toInt()

    /** Draws the whole page scaled to the bitmap (the app passes no clip and no transform). */
    @Implementation
    protected fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        val image = PDFRenderer(document).renderImage(pageIndex, destination.width.toFloat() / getWidth())
        val pixels = IntArray(destination.width * destination.height)
        for (y in 0 until minOf(destination.height, image.height)) {
            for (x in 0 until minOf(destination.width, image.width)) pixels[y * destination.width + x] = image.getRGB(x, y)
        }
        destination.setPixels(pixels, 0, destination.width, 0, 0, destination.width, destination.height)
    }

    @Implementation
    protected fun close() {
    }
}
