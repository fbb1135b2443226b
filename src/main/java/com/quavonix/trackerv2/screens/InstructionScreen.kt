/*
 * Static how-it-works page shown between the consent flow and sign-in. It has a heading, three
 * numbered steps and a Continue button that opens the auth route. It keeps no state and reads
 * nothing from the view model. The step texts name the Request and Friends tabs that the main
 * screen shows.
 */
package com.quavonix.trackerv2.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.quavonix.trackerv2.ui.theme.blue

@Composable
fun InstructionScreen(navController: NavController) {
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("How it works", fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))
        Text("1. Add a friend by their email address.", fontSize = 18.sp, fontWeight = FontWeight.W300)
        Text("2. Accept incoming requests on the Request tab.", fontSize = 18.sp, fontWeight = FontWeight.W300)
        Text("3. See your friends on the Friends tab.", fontSize = 18.sp, fontWeight = FontWeight.W300)
        Spacer(Modifier.height(16.dp))
        // A plain navigate leaves this page on the back stack below sign-in. Only a successful
        // log-in on the auth screen clears the stack with popUpTo(0).
        Button(
            onClick = { navController.navigate("auth") },
            shape = RoundedCornerShape(6.dp),
            colors = ButtonDefaults.buttonColors(containerColor = blue)
        ) {
            Text("Continue")
        }
    }
}
