/*
 * Switches the app between a web page and an offline screen, driven by a connectivity flow from
 * NetworkConnectivityObserver and by page-load errors reported from WebViewContainer. Both feed
 * one derived flag that AnimatedContent cross-fades on. The WebView passed back through
 * onWebViewCreated is kept so that the network-restored effect and the retry button reload the
 * same page on it. MainActivity only builds the observer and hosts MainApp.
 */
package com.example

import android.os.Bundle
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.network.NetworkConnectivityObserver
import com.example.ui.components.NoInternetScreen
import com.example.ui.components.WebViewContainer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun MainApp(connectivityObserver : NetworkConnectivityObserver, modifier: Modifier = Modifier) {
    // The immediate check seeds the state so the first frame reflects connectivity before the flow
    // emits, and collection follows the lifecycle.
    val isNetworkOnline by connectivityObserver.observe().collectAsStateWithLifecycle(
        initialValue = connectivityObserver.isCurrentlyConnected()
    )

    var hasPageLoadError by remember { mutableStateOf(false) }
    var isRetrying by remember { mutableStateOf(false) }

    // Hold a reference to the WebView instance to perform direct client-side reloads
    var activeWebView by remember { mutableStateOf<WebView?>(null) }

    val coroutineScope = rememberCoroutineScope()

    // Automatically reload the page when the network is restored after a failure
    LaunchedEffect(isNetworkOnline) {
        if (isNetworkOnline && hasPageLoadError) {
            hasPageLoadError = false
            activeWebView?.loadUrl("https://courier.example")
        }
    }

    // For example, online with no error shows the page, while online with an error, or any offline
    // state, shows NoInternetScreen.
    val showOfflineScreen = !isNetworkOnline || hasPageLoadError

    Scaffold(
        modifier = modifier.fillMaxSize()
    ) { innerPadding ->
        AnimatedContent(
            targetState = showOfflineScreen,
            transitionSpec = {
                fadeIn() togetherWith fadeOut()
            },
            label = "ScreenTransition"
        ) { isOffline ->
            if (isOffline) {
                NoInternetScreen(
                    isRetrying = isRetrying,
                    onRetryClick = {
                        coroutineScope.launch {
                            // The flag stays true through the 600 ms wait; if still disconnected,
                            // only this flag is reset and the offline screen remains.
                            isRetrying = true
                            // Short delay before re-checking connectivity
                            delay(600)
                            if (connectivityObserver.isCurrentlyConnected()) {
                                hasPageLoadError = false
                                activeWebView?.loadUrl("https://courier.example")
                            }
                            isRetrying = false
                        }
                    },
                    modifier = Modifier
                        .fillMaxSize()
                        .statusBarsPadding()
                )
            } else {
                // A load error sets hasPageLoadError, which swaps this container for the offline
                // screen.
                WebViewContainer(
                    onReceivedError = {
                        hasPageLoadError = true
                    },
                    modifier = Modifier
                        .fillMaxSize(),
                    onWebViewCreated = { wv ->
                        activeWebView = wv
                    }
                )
            }
        }
    }
}

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new observer is built with this activity on each onCreate.
        setContent { MainApp(NetworkConnectivityObserver(this)) }
    }
}
