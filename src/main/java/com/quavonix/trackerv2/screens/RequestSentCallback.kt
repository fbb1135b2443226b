/*
 * Shows a short toast saying a friend request was sent, then hides the add modal.
 */
package com.quavonix.trackerv2.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

internal class RequestSentCallback(
    private val context: Context,
    private val isVisibleAddModal: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        Toast.makeText(
            context,
            "The friend request has been successfully sent",
            Toast.LENGTH_SHORT
        ).show()
        // Writing the shared Compose state updates whatever reads it, which closes the modal.
        isVisibleAddModal.value = false
    }
}
