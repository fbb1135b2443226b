/*
 * Draws one clickable card row: a name that takes the free width, then one coloured button per
 * ChatOptions entry. The card's onClick and each option's onClick are separate callbacks, so
 * tapping a button runs only that option's action. Callers build the options list for each row, as
 * FriendsScreen does with its Delete entry.
 */
package com.quavonix.trackerv2.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * image is a drawable resource id that goes to painterResource, so it must name a drawable.
 * containerColor is that button's background, and onClick is the button's action.
 */
class ChatOptions(val title: String, val onClick: () -> Unit, val image: Int, val containerColor: Color)

@Composable
fun ChatCard(chatName: String, onClick: () -> Unit, options: List<ChatOptions>) {
    Card(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the name all the width the buttons leave, which pushes the buttons
            // to the end. A long name is squeezed; the buttons keep their size.
            Text(
                chatName,
                modifier = Modifier.weight(1f),
                fontSize = 18.sp,
                fontWeight = FontWeight.W500
            )
            // An empty list draws only the name. Buttons appear in list order, 8 dp apart because
            // of the row's spacing; each icon is decorative, since the title labels the button.
            options.forEach { option ->
                Button(
                    onClick = option.onClick,
                    colors = ButtonDefaults.buttonColors(containerColor = option.containerColor)
                ) {
                    Image(
                        painterResource(option.image),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp)
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(option.title)
                }
            }
        }
    }
}
