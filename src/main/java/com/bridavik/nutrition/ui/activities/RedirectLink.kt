package com.bridavik.nutrition.ui.activities

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.bridavik.nutrition.R
import com.bridavik.nutrition.utils.Utils
import kotlinx.android.synthetic.main.activity_redirect_link.*

class RedirectLink : BaseActivity() {
    var offlineMark = 0
    var spinnerShown = 0
    var progrDialog: ProgressDialog? = null
    lateinit var thread: Thread

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupContentWindow()
        setTheme(R.style.AppTheme_NoActionBar)
        val webSettings = webView!!.settings
        webSettings.javaScriptEnabled = true
        webView!!.setWebViewClient(object : WebViewClient() {
            // Every link opens inside this WebView rather than an outside app. Resetting spinnerShown lets
            // the spinner show again for the new page.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                spinnerShown = 0
                return true
            }

            override fun onLoadResource(view: WebView, url: String) {

                // spinnerShown limits the spinner to the first resource of a load instead of every request.
                // onPageFinished hides it.
                if (spinnerShown == 0) {
                    spinnerShown = 1
                    progressBar_cyclic.visibility = View.VISIBLE
                }
            }

            override fun onPageFinished(view: WebView, url: String) {

                progressBar_cyclic.visibility = View.GONE
            }
        })
        webView!!.setWebChromeClient(WebChromeClient())

        webView!!.settings.useWideViewPort = true
        webView!!.settings.loadWithOverviewMode = true
        webView!!.loadUrl(intent?.getStringExtra("weblink"))


        // Checks connectivity once a second off the main thread, until onDestroy interrupts it, and
        // posts view changes to the UI thread. offlineMark == 102 marks that the page was hidden for lost connection. When the network
        // returns, "weblink" is reloaded once and the mark is cleared.
        thread = object : Thread() {
            override fun run() {
                while (!thread.isInterrupted) {
                    try {
                        sleep(1000)
                        runOnUiThread {
                            if (!isNetworkAvailable()) {
                                webView!!.visibility = View.GONE
                                no_internet!!.visibility = View.VISIBLE
                                offlineMark = 102
                            } else {
                                webView!!.visibility = View.VISIBLE
                                no_internet!!.visibility = View.GONE
                                if (offlineMark == 102) {
                                    offlineMark = 0
                                    webView!!.loadUrl(intent?.getStringExtra("weblink"))
                                }
                            }
                        }
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                        interrupt()
                    }

                }
            }
        }
        thread.start()
    }

    override fun onDestroy() {
        thread.interrupt()
        super.onDestroy()
    }

    fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // False when there is no active network or it is not yet connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    override fun onBackPressed() {

        // Back walks the WebView history first and leaves the screen only when no history remains.
        if (webView!!.canGoBack()) {
            webView!!.goBack()
        } else {
            super.onBackPressed()
        }

    }

    private fun setupContentWindow() {
        val decorView = window.decorView
        // Dark status bar icons for the white status bar.
        @SuppressLint("InlinedApi") val uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility = uiOptions

        // statusBarColor exists only from Lollipop on, so older versions go through
        // Utils.changeColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor("#FFFFFF")
        } else {
            Utils.changeColor(this, "#FFFFFF", true)
        }

    }

    override fun getLayoutView(): View =
            LayoutInflater.from(this).inflate(R.layout.activity_redirect_link, null)

}
