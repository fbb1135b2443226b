/*
 * Loads the friend list once through MainViewModel.fetchFriends into a local snapshot list, so the
 * screen recomposes as results arrive and as rows are removed. With no entries it shows an
 * empty-state picture and message; otherwise it shows a lazy column of ChatCards. Delete asks the
 * view model to remove the friendship and drops the row locally at once, without waiting for the
 * remote result.
 */
package com.quavonix.trackerv2.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quavonix.trackerv2.R
import com.quavonix.trackerv2.viewmodel.MainViewModel

/**
 * Lists accepted friends, each with a Delete action.
 */
@Composable
fun FriendsScreen(mainViewModel: MainViewModel) {
    val context = LocalContext.current
    // The list lives in remember, so it is refilled from scratch whenever this screen re-enters
    // composition. That happens, for example, when MainScreen switches back to this tab.
    val friends = remember { mutableStateListOf<Friend>() }

    // The Unit key runs the fetch once per entry into composition. addAll appends, so a callback
    // that fired twice would list each friend twice.
    LaunchedEffect(Unit) {
        mainViewModel.fetchFriends(context) { result ->
            friends.addAll(result)
        }
    }

    // This is also true while the fetch is still pending, so the empty message shows until the
    // first results arrive.
    if (friends.size == 0) {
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
                text = "You don't have any friends yet",
                color = Color.Black,
                fontSize = 20.sp,
                fontWeight = FontWeight.W300
            )
        }
    } else {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // items takes only a count and reads friends[index] lazily. Delete reads the email
            // when clicked, not when the row was composed, and removeIf then drops every entry
            // with that email, duplicates included.
            items(friends.size) { index ->
                val options = listOf(
                    ChatOptions(
                        "Delete", onClick = {
                            val email = friends[index].email
                            mainViewModel.deleteFriend(context, email)
                            friends.removeIf { it.email == email }
                        },
                        image = R.drawable.block,
                        containerColor = Color.Red
                    )
                )
                ChatCard(
                    chatName = "${friends[index].firstname} ${friends[index].lastname}",
                    onClick = { },
                    options = options
                )
            }
        }
    }
}
