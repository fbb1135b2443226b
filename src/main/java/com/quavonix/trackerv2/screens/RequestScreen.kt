/*
 * Shows the user's incoming friend requests and lets them accept or reject each one, or send a new
 * request by email. On first composition a LaunchedEffect asks MainViewModel for the requests and
 * copies them into a Compose state list, which drives both the empty-state view and the lazy list.
 * Accept and Reject pass the entry's email to the view model, remove matching entries from the
 * local list and post a local notification through NotificationHandler. A floating button sets a
 * shared visibility flag that AddFriendModal reads and that SubmitEmailHandler receives so it can
 * close the modal.
 */
package com.quavonix.trackerv2.screens

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quavonix.trackerv2.NotificationHandler
import com.quavonix.trackerv2.R
import com.quavonix.trackerv2.ui.theme.blue
import com.quavonix.trackerv2.viewmodel.MainViewModel

/**
 * Lists incoming friend requests with Accept and Reject actions, and offers a modal to send a new
 * request by email.
 */
@Composable
fun RequestScreen(mainViewModel: MainViewModel) {
    // The same context goes to every view model call below and to the notification handler, which
    // is constructed again on each recomposition.
    val context = LocalContext.current
    val notify = NotificationHandler(context)
    // Held in remember, so the list survives recomposition but starts empty whenever the screen
    // re-enters composition; as a snapshot state list, each add or remove recomposes both the
    // empty check and the rows.
    val friends = remember { mutableStateListOf<Friend>() }
    // Single holder of the modal's visibility: the floating button sets it, dismiss clears it, and
    // SubmitEmailHandler gets the state object itself so it can clear it after sending.
    val isVisibleAddModal = remember { mutableStateOf(false) }

    // Keyed on Unit, the effect runs once per entry into composition; results are appended with
    // addAll, so a second callback would add to the list rather than replace it.
    LaunchedEffect(Unit) {
        mainViewModel.fetchRequests(context) { result ->
            friends.addAll(result)
        }
    }

    Scaffold(
        containerColor = Color.White,
        floatingActionButton = {
            FloatingActionButton(
                onClick = { isVisibleAddModal.value = true },
                content = {
                    Image(
                        painter = painterResource(R.drawable.pencil),
                        contentDescription = null,
                        modifier = Modifier.size(25.dp)
                    )
                },
                shape = CircleShape,
                containerColor = blue
            )
        }
    ) { paddingValues ->
        if (friends.size == 0) {
            // The empty state does not apply the Scaffold's paddingValues and centres itself with
            // its own 16 dp padding instead.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(R.drawable.friend),
                    contentDescription = null,
                    modifier = Modifier.size(200.dp)
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = "You don't have any friend requests",
                    color = Color.Black,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.W300
                )
            }
        } else {
            Box(
                modifier = Modifier
                    .padding(paddingValues),
                contentAlignment = Alignment.TopStart
            ) {
                // Rows are addressed by position only, and each callback reads friends[index] when
                // clicked, not when composed. With three requests, accepting index 0 leaves two,
                // and the former index 1 is recomposed as index 0 with fresh callbacks.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    content = {
                        items(friends.size) { index ->
                            val options = listOf(
                                ChatOptions(
                                    "Accept", onClick = {
                                        friends[index].let { result ->
                                            mainViewModel.confirmFriendRequest(context, result.email)
                                            // Removal neither waits for nor checks the view model
                                            // call; once the last entry goes, friends.size drops
                                            // to 0 and the empty state replaces the list.
                                            friends.removeIf { it.email == result.email }
                                            // The first name is uppercased for the message, so
                                            // "ana" appears as "ANA".
                                            notify.showSimpleNotification(
                                                "Friend request",
                                                "Your friend ${result.firstname.uppercase()} has been accepted"
                                            )
                                        }
                                    },
                                    image = R.drawable.check,
                                    containerColor = Color.Green
                                ),
                                ChatOptions(
                                    "Reject", onClick = {
                                        friends[index].let { result ->
                                            mainViewModel.rejectFriendRequest(context, result.email)
                                            friends.removeIf { it.email == result.email }
                                            // Removal matches on email rather than position, so
                                            // it drops every entry carrying that email.
                                            notify.showSimpleNotification(
                                                "Friend request",
                                                "Your friend ${result.firstname.uppercase()} has been removed"
                                            )
                                        }
                                    },
                                    image = R.drawable.block,
                                    containerColor = Color.Red
                                )
                            )
                            // Tapping the card itself does nothing; the only actions on a request
                            // are the two options built above.
                            ChatCard(
                                chatName = "${friends[index].firstname} ${friends[index].lastname}",
                                onClick = { },
                                options = options
                            )
                        }
                    }
                )
            }
        }
        // The modal sits outside the if/else so the floating button can open it in both the empty
        // and the filled state. It closes only once the request has been sent.
        AddFriendModal(
            isVisibleAddModal.value,
            dismiss = {
                isVisibleAddModal.value = false
            },
            submit = SubmitEmailHandler(mainViewModel, context, isVisibleAddModal)
        )
    }
}
