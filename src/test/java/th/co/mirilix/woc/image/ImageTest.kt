/*
 * Starts Activity_Image with a URL in the "image" extra and checks imgScale. A served picture
 * fills the screen, fitted to its width, and a refused URL shows the thumb_formula picture
 * instead.
 */
package th.co.mirilix.woc.image

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.TransitionDrawable
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import th.co.mirilix.woc.AppTest
import th.co.mirilix.woc.R

class ImageTest : AppTest() {

    private fun show(url: String): ImageView {
        val intent = Intent(RuntimeEnvironment.getApplication(), Activity_Image::class.java).putExtra("image", url)
        return Robolectric.buildActivity(Activity_Image::class.java, intent).setup().get().findViewById(R.id.imgScale)
    }

    @Test
    fun imageExtraIsLoadedFullScreen() {
        val view = show("${server.baseUrl}/files/img/coverlarge-202405.png")
        // Waits for the request and then settles, so the loaded bitmap is in place before the
        // checks.
        waitFor { server.requests.contains("GET /files/img/coverlarge-202405.png") }
        settle()
        val screen = view.resources.displayMetrics
        assertEquals(screen.widthPixels to screen.heightPixels, view.layoutParams.width to view.layoutParams.height)
        // The picture arrives as a TransitionDrawable, whose layer 1 holds the loaded bitmap.
        val shown = (view.drawable as TransitionDrawable).getDrawable(1) as BitmapDrawable
        // the 600x800 picture fitted to the screen's width
        assertEquals(screen.widthPixels to Math.round(screen.widthPixels * 800 / 600f), shown.bitmap.width to shown.bitmap.height)
    }

    @Test
    fun refusedImageShowsTheErrorPicture() {
        val view = show("${server.baseUrl}/files/img/missing")
        waitFor { server.requests.contains("GET /files/img/missing") }
        settle()
        // createdFromResId shows the error drawable came from the thumb_formula mipmap.
        assertEquals(R.mipmap.thumb_formula, shadowOf(view.drawable).createdFromResId)
    }
}
