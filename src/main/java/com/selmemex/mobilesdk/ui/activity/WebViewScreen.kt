/*
 * Shows a web page in a full-screen WebView: onCreate reads the URL from the launching intent's
 * "privacy_url" extra, configures the WebView, and then loads that URL.
 */
package com.selmemex.mobilesdk.ui.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.selmemex.mobilesdk.R

internal class WebViewScreen : AppCompatActivity() {

    private lateinit var pageUrl: String

    private fun initWebView() {
        findViewById<WebView>(R.id.pmWebView).apply {
            // A plain WebViewClient keeps link navigation inside this WebView rather than handing
            // it to another app.
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            settings.domStorageEnabled = true
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lr_privacy_manager_webview_screen)
        intent?.let {
            // The extra is required: if it is absent, the !! throws and the screen fails to open.
            pageUrl = it.getStringExtra("privacy_url")!!
        }
        initWebView()
        loadPage(pageUrl)
    }

    private fun loadPage(string: String) {
        findViewById<WebView>(R.id.pmWebView).loadUrl(string)
    }
}
