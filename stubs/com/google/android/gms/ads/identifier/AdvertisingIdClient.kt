// Stand-in for the Play services advertising id client: one random id per process. Like the real
// client, it refuses to be called on the main thread.
package com.google.android.gms.ads.identifier

import android.content.Context
import android.os.Looper
import java.util.UUID

object AdvertisingIdClient {
    /**
     * Unlike Play services' Info, it has no limit-ad-tracking flag.
     */
    class Info(val id: String?)

    private val info = Info(UUID.randomUUID().toString())

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info {
        check(Looper.myLooper() != Looper.getMainLooper()) { "Not to be called on the main thread" }
        return info
    }
}
