// Stand-in for Facebook deferred app links: the fetch answers at once, with no link unless a test
// has set deferredAppLinkData.
package com.facebook.applinks

import android.content.Context
import android.net.Uri

class AppLinkData(val targetUri: Uri?) {
    fun interface CompletionHandler {
        fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?)
    }

    companion object {
        var deferredAppLinkData: AppLinkData? = null

        @JvmStatic
        fun fetchDeferredAppLinkData(context: Context, handler: CompletionHandler) {
            handler.onDeferredAppLinkDataFetched(deferredAppLinkData)
        }
    }
}
