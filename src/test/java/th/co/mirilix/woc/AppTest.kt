package th.co.mirilix.woc

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import th.co.mirilix.woc.main.Activity_Main

/** Runs the app under Robolectric against the stand-in server, as the start does. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val server = StubServer().also {
            it.start(0)
            System.setProperty("woc.server", it.baseUrl)
        }
    }

    /** Runs the main looper until [done] holds, while the app's calls come back from the server. */
    fun waitFor(done: () -> Boolean = { false }) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(30)
        }
        if (done != NEVER) throw AssertionError("timed out")
    }

    fun settle() = waitFor(NEVER)

    fun startMain(): Activity_Main = Robolectric.buildActivity(Activity_Main::class.java).setup().get()

    /** Lays the screen out at phone size, so lists bind their rows. */
    fun layout(root: View) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }

    /** The texts of the shown text views under [view], in order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

private val NEVER: () -> Boolean = { false }
