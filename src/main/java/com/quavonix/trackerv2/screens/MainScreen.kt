/*
 * Main signed-in screen: a top bar with the app name and a Log out action, then a tab row above
 * the selected tab's content. The tabs are TabItem entries built with the shared view model. The
 * selected index decides which entry's screen runs, so only one tab's content is composed at a
 * time. Log out calls MainViewModel.logOut, and its callback returns to auth with the whole back
 * stack cleared.
 */
package com.quavonix.trackerv2.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.quavonix.trackerv2.R
import com.quavonix.trackerv2.TabItem
import com.quavonix.trackerv2.viewmodel.MainViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(navController: NavController, mainViewModel: MainViewModel) {
    val context = LocalContext.current
    // The list is rebuilt on every recomposition. Its order fixes the indexes: Contacts is 0 and
    // Request is 1.
    val tabs = listOf(TabItem.Contacts(mainViewModel), TabItem.Request(mainViewModel))
    // Starts at 0, so the first tab shows on entry. remember keeps the choice across
    // recompositions, but it resets to 0 when this route is composed afresh.
    var selectedIndex by remember { mutableIntStateOf(0) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.app_name)) },
                actions = {
                    TextButton(
                        onClick = {
                            mainViewModel.logOut(context) {
                                navController.navigate("auth") {
                                    popUpTo(0)
                                }
                            }
                        }
                    ) {
                        Text("Log out")
                    }
                }
            )
        }
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues)) {
            PrimaryTabRow(selectedTabIndex = selectedIndex) {
                tabs.forEachIndexed { index, tab ->
                    Tab(
                        selected = selectedIndex == index,
                        onClick = { selectedIndex = index },
                        text = { Text(tab.title) },
                        icon = { Icon(tab.icon, contentDescription = null) }
                    )
                }
            }
            // Switching tabs removes the previous tab's composable from composition. Its
            // remembered state, such as a loaded list, is discarded and loaded again when that tab
            // is picked.
            tabs[selectedIndex].screen()
        }
    }
}
