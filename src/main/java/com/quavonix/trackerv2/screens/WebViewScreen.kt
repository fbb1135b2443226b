/*
 * Shows a full-screen WebView on base_url joined to the string that MainViewModel.fetchData
 * returns for this context. JavaScript is enabled and links stay inside the view.
 */
package com.quavonix.trackerv2.screens

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import com.quavonix.trackerv2.R
import com.quavonix.trackerv2.viewmodel.MainViewModel

@Composable
fun WebViewScreen(mainViewModel: MainViewModel) {
    val context = LocalContext.current
    // Plain concatenation: an empty fetchData result loads base_url itself. The URL is recomputed
    // on every recomposition, but factory runs once, so the page loads only when the view is
    // created.
    val url = stringResource(R.string.base_url) + mainViewModel.fetchData(context)
    AndroidView(
        factory = {
            WebView(it).apply {
                settings.javaScriptEnabled = true
                // Without a client, links would open in an external browser.
                webViewClient = WebViewClient()
                loadUrl(url)
            }
        },
        modifier = Modifier.fillMaxSize()
    )
}
