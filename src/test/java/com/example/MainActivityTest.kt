/*
 * Robolectric tests that launch MainActivity and check what it shows: the WebView's URL when a
 * WebView is focusable, otherwise the joined text of every Compose semantics node. Network state
 * comes from the shadow ConnectivityManager. Page errors are raised by calling the WebView client
 * directly, and retry invokes the first click action found.
 */
package com.example

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper.getMainLooper
import android.view.View
import android.webkit.*
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.*
import java.lang.reflect.Proxy
import java.time.Duration.ofSeconds
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

const val SITE = "https://courier.example"
/**
 * Joined texts of the offline screen's title, description and button label, as shows() builds
 * them.
 */
const val OFFLINE = "No internet connection, Check your connection and try again., Retry"

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cm = app.getSystemService(ConnectivityManager::class.java)!!
    private lateinit var root: View

    /**
     * Gives the default network internet capability before each test, so a check of the active
     * network's capabilities finds internet access.
     */
    init {
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, NetworkCapabilities.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build())
    }

    // As a launcher does.
    private fun launch() {
        val intent = app.packageManager.getLaunchIntentForPackage("com.example")
        root = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().window.decorView
    }

    private fun setNetwork(online: Boolean) {
        shadowOf(cm).setDefaultNetworkActive(online)
        // Lets the resulting network callback and recomposition run before the next assertion.
        idle()
    }

    private fun idle() = shadowOf(getMainLooper()).idleFor(ofSeconds(1))

    private fun views() = root.also { idle() }.getFocusables(View.FOCUS_DOWN)

    private fun nodes() = views().filterIsInstance<ViewRootForTest>()[0].semanticsOwner.getAllSemanticsNodes(true)

    private fun shows(expected: String) = assertEquals(expected, views().filterIsInstance<WebView>().map { it.url }
        .ifEmpty { nodes().flatMap { it.config.getOrElse(SemanticsProperties.Text) { listOf() } } }.joinToString())

    private fun pageError(mainFrame: Boolean) {
        // The proxy answers every interface method with mainFrame, so isForMainFrame returns it;
        // the error argument is null.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> mainFrame }
        val webView = views().filterIsInstance<WebView>()[0]
        webView.webViewClient.onReceivedError(webView, request as WebResourceRequest, null)
    }

    // Retry's 600 ms wait runs in real time.
    private fun retry() {
        nodes().firstNotNullOf { it.config.getOrNull(SemanticsActions.OnClick) }.action!!()
        idle()
        // The sleep outlasts that wait, and the idle inside the next shows() call applies its
        // result.
        Thread.sleep(700)
    }

    @Test
    fun launchOpensTheSite() {
        launch()
        shows(SITE)
    }

    @Test
    fun offlineScreenFollowsTheNetwork() {
        setNetwork(false)
        launch()
        shows(OFFLINE)
        setNetwork(true)
        shows(SITE)
        setNetwork(false)
        shows(OFFLINE)
    }

    @Test
    fun pageErrorShowsOfflineScreenUntilRetryOrTheNetworkReturns() {
        launch()
        // A sub-resource error must leave the site showing.
        pageError(false)
        shows(SITE)
        pageError(true)
        shows(OFFLINE)
        retry()
        shows(SITE)
        pageError(true)
        // With the network down, a retry must land back on the offline screen.
        setNetwork(false)
        retry()
        shows(OFFLINE)
        setNetwork(true)
        shows(SITE)
    }
}
