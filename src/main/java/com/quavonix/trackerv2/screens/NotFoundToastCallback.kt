/*
 * Shows a short toast saying no users matched the entered email; it runs as a no-argument
 * callback.
 */
package com.quavonix.trackerv2.screens

import android.content.Context
import android.widget.Toast

internal class NotFoundToastCallback(private val context: Context) : () -> Unit {
    override fun invoke() {
        Toast.makeText(context, "Users with this email address were not found", Toast.LENGTH_SHORT)
            .show()
    }
}
