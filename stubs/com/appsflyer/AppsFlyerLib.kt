// Stand-in for the AppsFlyer SDK: there is no attribution server, so start() reports a conversion
// failure to the listener; only a test calling conversionListener itself can hand it data.
package com.appsflyer

import android.content.Context
import java.util.UUID

interface AppsFlyerConversionListener {
    fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?)
    fun onConversionDataFail(p0: String?)
    fun onAppOpenAttribution(p0: MutableMap<String, String>?)
    fun onAttributionFailure(p0: String?)
}

class AppsFlyerLib private constructor() {
    var conversionListener: AppsFlyerConversionListener? = null

    private val uid = UUID.randomUUID().toString()

    /**
     * devKey and context are ignored; AppsFlyer's SDK uses the key to identify the app.
     */
    fun init(devKey: String, listener: AppsFlyerConversionListener?, context: Context): AppsFlyerLib {
        conversionListener = listener
        return this
    }

    fun start(context: Context) {
        conversionListener?.onConversionDataFail("No attribution server")
    }

    fun getAppsFlyerUID(context: Context): String? = uid

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance() = instance
    }
}
