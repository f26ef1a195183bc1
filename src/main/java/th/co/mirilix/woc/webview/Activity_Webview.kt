/*
 * Shows a web page whose address comes from the launching intent's "url" extra, on a toolbar
 * screen with up navigation. A swipe-refresh layout shows its spinner from creation until a page
 * finishes loading. After that the layout is disabled, so pulling down does nothing. The WebView
 * client keeps followed links inside this same WebView.
 */
package th.co.mirilix.woc.webview

import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_webview.*

import th.co.mirilix.woc.R

class Activity_Webview: AppCompatActivity(){
    val activity = this
    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        //*****************************
        //************Layout***********
        //*****************************
        swipeWebview.setColorSchemeResources(android.R.color.holo_blue_bright,android.R.color.holo_green_light,android.R.color.holo_orange_light,android.R.color.holo_red_light)
        // The spinner is started here so it shows while the first page loads; onPageFinished stops
        // it.
        swipeWebview.isRefreshing=true
        //*****************************
        //***********Toolbar***********
        //*****************************
        setSupportActionBar(toolbarWebview) // action bar = toolbar
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title=activity.getString(R.string.BAR_TITLE_DETAIL)
        //*****************************
        //**********Webview************
        //*****************************
        val name = intent.getStringExtra("url")
        webview!!.settings.javaScriptEnabled=true
        webview!!.webViewClient=object: WebViewClient(){
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Loading the target here and returning true keeps navigation in this WebView
                // instead of handing the link to another app.
                view?.loadUrl(request!!.url.toString())
                return true
            }
            override fun onPageFinished(view: WebView, url: String) {
                swipeWebview.isRefreshing=false
                // This runs after every finished page, so the layout stays disabled for all later
                // pages too.
                swipeWebview.isEnabled=false // disable swiperefresh layout
            }
        }
        webview!!.loadUrl(name)
    }
}
