/*
 * Does startup work for the whole app: it registers the high-importance notification channel,
 * starts two attribution sources and reads the advertising ID on a background thread. The
 * companion's hasAF and hasFB flags start false. hasFB is posted true when initFB reports loaded.
 * hasAF is posted true once conversion data arrives or fails.
 */
package com.quavonix.trackerv2

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import androidx.lifecycle.MutableLiveData
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.quavonix.trackerv2.viewmodel.MainViewModel

class App: Application() {
    private val appsFlyerConversionListener by lazy {
        object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
                // Only conversion data with a "campaign" key is forwarded. Both values go through
                // toString, so a null campaign or UID is passed on as the text "null".
                if ((conversionData != null) && (conversionData.containsKey("campaign"))) {
                    val campaign = conversionData["campaign"]
                    val appsFlyerUid = AppsFlyerLib.getInstance().getAppsFlyerUID(this@App)
                    MainViewModel().updateData(this@App, campaign.toString(), appsFlyerUid.toString())
                }
                hasAF.postValue(true)
            }

            override fun onConversionDataFail(p0: String?) {
                hasAF.postValue(true)
            }

            override fun onAppOpenAttribution(p0: MutableMap<String, String>?) {}

            override fun onAttributionFailure(p0: String?) {}
        }
    }

    override fun onCreate() {
        super.onCreate()

        // The "app_channel" id must match NotificationHandler's channel ID, or its notifications
        // have no channel to post to.
        val channel = NotificationChannel(
            "app_channel",
            "Notification",
            NotificationManager.IMPORTANCE_HIGH
        )

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)

        val mainViewModel = MainViewModel()
        mainViewModel.initFB(this, loaded = { hasFB.postValue(true) } )
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", appsFlyerConversionListener, this).start(this)

        // The advertising ID lookup blocks, so it runs off the main thread. Any exception is
        // swallowed, and setGaid is then skipped.
        Thread {
            try {
                val id = AdvertisingIdClient.getAdvertisingIdInfo(this@App).id
                if (id != null) MainViewModel().setGaid(this@App, id)
            } catch (_: Exception) {}
        }.start()
    }

    companion object {
        var hasAF = MutableLiveData(false)
        var hasFB = MutableLiveData(false)
    }
}
