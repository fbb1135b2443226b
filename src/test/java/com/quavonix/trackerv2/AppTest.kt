/*
 * Robolectric tests of the application's start-up work and of how attribution inputs reach
 * MainViewModel.fetchData. Conversion data and a deferred app link are fed in by hand through the
 * AppsFlyer and AppLinkData classes. Results are read back from the shared preferences file named
 * after the package.
 */
package com.quavonix.trackerv2

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.appsflyer.AppsFlyerLib
import com.facebook.applinks.AppLinkData
import com.quavonix.trackerv2.viewmodel.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    @Test
    fun launchCreatesTheChannelStoresTheAdvertisingIdAndReleasesBothFlags() {
        // Runs whatever the application queued on the main looper at start-up before anything is
        // checked.
        ShadowLooper.idleMainLooper()
        // The advertising id is looked up off the main thread
        for (wait in 1..100) if (preferences.getString("gaid", "")!!.isEmpty()) Thread.sleep(50)
        assertNotNull(context.getSystemService(NotificationManager::class.java).getNotificationChannel("app_channel"))
        assertTrue(preferences.getString("gaid", "")!!.isNotEmpty())
        assertEquals(true, App.hasAF.value)
        assertEquals(true, App.hasFB.value)
        assertEquals("", MainViewModel().fetchData(context))
    }

    @Test
    fun campaignInTheConversionDataIsStoredForTheWebPage() {
        // conversionListener is set only through init, so the application must have called init at
        // start-up; the test then pushes data straight into that listener.
        AppsFlyerLib.getInstance().conversionListener!!.onConversionDataSuccess(mutableMapOf("campaign" to "spring"))
        assertEquals("spring", preferences.getString("data", ""))
        assertTrue(MainViewModel().fetchData(context).length > 14)
    }

    @Test
    fun deferredLinkReachesSetFb() {
        // fetchDeferredAppLinkData calls its handler at once, so initFB has already seen the link
        // when the field is cleared on the next line.
        AppLinkData.deferredAppLinkData = AppLinkData(Uri.parse("myapp://promo"))
        var loaded = false
        MainViewModel().initFB(context) { loaded = true }
        AppLinkData.deferredAppLinkData = null
        assertTrue(loaded)
        assertTrue(MainViewModel().fetchData(context).isNotEmpty())
    }
}
