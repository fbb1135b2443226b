/*
 * Shows an email-entry dialog only while visible is true. Send passes the typed text to submit,
 * and Cancel or a dismiss request calls dismiss. The dialog never hides itself: the caller must
 * set visible to false.
 */
package com.quavonix.trackerv2.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
fun AddFriendModal(visible: Boolean, dismiss: () -> Unit, submit: (String) -> Unit) {
    if (visible) {
        // The text is remembered inside the if, so it leaves composition when the dialog hides and
        // the field starts empty the next time it opens. The text is passed to submit as typed,
        // without trimming or checks.
        val text = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = dismiss,
            text = {
                OutlinedTextField(
                    value = text.value,
                    onValueChange = { text.value = it },
                    label = { Text("Email") },
                    singleLine = true
                )
            },
            confirmButton = {
                Button(onClick = { submit(text.value) }) {
                    Text("Send")
                }
            },
            dismissButton = {
                TextButton(onClick = dismiss) {
                    Text("Cancel")
                }
            }
        )
    }
}
