/*
 * Starts Activity_Webview with a url extra and checks that it loads that page with the refresh
 * spinner on. It then checks that the WebViewClient loads a tapped link in the same WebView, and
 * that a finished page turns the spinner off.
 */
package th.co.mirilix.woc.webview

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import th.co.mirilix.woc.AppTest
import th.co.mirilix.woc.R

class WebviewTest : AppTest() {

    @Test
    fun loadsTheUrlKeepsLinksInsideAndStopsTheSpinner() {
        val url = server.baseUrl + "/web/news/5001"
        val activity = Robolectric.buildActivity(Activity_Webview::class.java,
            Intent().putExtra("url", url)).setup().get()
        val web = activity.findViewById<WebView>(R.id.webview)
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeWebview)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertTrue(swipe.isRefreshing)

        val link = server.baseUrl + "/web/privacy"
        val client = shadowOf(web).webViewClient
        // A minimal main-frame GET request with a gesture, the kind a link tap produces.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(link)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // True means the client handled the link itself, here by loading it into the same WebView
        // rather than leaving it to the system.
        assertTrue(client.shouldOverrideUrlLoading(web, request))
        assertEquals(link, shadowOf(web).lastLoadedUrl)
        client.onPageFinished(web, link)
        assertFalse(swipe.isRefreshing)
    }
}
