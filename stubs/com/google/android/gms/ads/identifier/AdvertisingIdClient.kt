// Stand-in for the Play services advertising id client: one random id per process.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

object AdvertisingIdClient {
    class Info(val id: String?)

    private val info = Info(UUID.randomUUID().toString())

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info = info
}
