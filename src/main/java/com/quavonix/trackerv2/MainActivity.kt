/*
 * Hosts the Compose UI; on creation the activity sets AddFriendApp as its whole content.
 */
package com.quavonix.trackerv2

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AddFriendApp()
        }
    }
}
