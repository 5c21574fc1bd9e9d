/*
 * Hosts a JavaScript-enabled WebView inside Compose, loads a fixed site once when the view is
 * built, and reports main-frame load failures through onReceivedError. The created WebView is
 * handed to onWebViewCreated so the caller can keep a reference to it.
 */
package com.example.ui.components

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun WebViewContainer(onReceivedError: () -> Unit, modifier: Modifier = Modifier, onWebViewCreated: (WebView) -> Unit) {
    AndroidView({ context ->
        WebView(context).apply {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                // Only the page's own failure switches screens, not an image's.
                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    if (request?.isForMainFrame == true) onReceivedError()
                }
            }
            loadUrl("https://courier.example")
            // Runs after loadUrl, so the caller receives a view whose load has already started.
            onWebViewCreated(this)
        }
    }, modifier)
}
