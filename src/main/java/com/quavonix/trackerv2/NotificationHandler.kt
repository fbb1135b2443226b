/*
 * Posts high-priority notifications on the "app_channel" channel, which App creates at startup; a
 * tap dismisses each one.
 */
package com.quavonix.trackerv2

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import kotlin.random.Random

class NotificationHandler(private val context: Context) {

    private val notificationManager = context.getSystemService(NotificationManager::class.java)
    private val notificationChannelID = "app_channel"

    fun showSimpleNotification(title: String, msg: String) {
        val notification = NotificationCompat.Builder(context, notificationChannelID)
            .setContentTitle(title)
            .setContentText(msg)
            .setSmallIcon(R.drawable.friend)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()

        // A random ID means each call usually adds a new notification instead of replacing an
        // earlier one; equal IDs would overwrite.
        notificationManager.notify(Random.nextInt(), notification)
    }
}
