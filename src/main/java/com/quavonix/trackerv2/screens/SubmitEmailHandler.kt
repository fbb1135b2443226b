/*
 * Turns an entered email into a call to MainViewModel.submitRequest and builds fresh callbacks for
 * each submission.
 */
package com.quavonix.trackerv2.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.quavonix.trackerv2.viewmodel.MainViewModel

internal class SubmitEmailHandler(
    private val mainViewModel: MainViewModel,
    private val context: Context,
    private val isVisibleAddModal: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(email: String) {
        // submitRequest decides which callback runs; the request-sent callback closes the modal
        // through the shared state.
        mainViewModel.submitRequest(
            context,
            email,
            RequestSentCallback(context, isVisibleAddModal),
            NotFoundToastCallback(context)
        )
    }
}
