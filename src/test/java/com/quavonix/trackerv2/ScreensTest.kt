/*
 * Drives MainActivity's Compose screens under Robolectric against Firebase Realtime Database and
 * GoogleSignIn. Helpers sign users in by handing GoogleSignIn an account intent and calling
 * MainViewModel.logIn, then idle the main looper so queued callbacks run. Every test starts with
 * the users and requests nodes emptied and nobody signed in. The helpers switch the current
 * account, so a test signs the right user in again before it touches the UI.
 */
package com.quavonix.trackerv2

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.Firebase
import com.google.firebase.database.database
import com.quavonix.trackerv2.screens.Friend
import com.quavonix.trackerv2.viewmodel.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The sign-in result for a user named after [id], as the picker would hand it back. */
private fun account(id: String): Intent = Intent().putExtra("id", id).putExtra("givenName", id)
    .putExtra("familyName", "Doe").putExtra("photoUrl", "https://localhost/$id.png").putExtra("email", "$id@mail.test")

/** Signs [id] in and stores the user, as the auth screen does. */
private fun signIn(context: Context, id: String) {
    // GoogleSignIn keeps this account as the last signed-in one; the returned task is not used.
    GoogleSignIn.getSignedInAccountFromIntent(account(id))
    MainViewModel().logIn(context) {}
    // Lets queued main-looper work, such as database listeners, finish before the caller goes on.
    ShadowLooper.idleMainLooper()
}

/**
 * Signs the user in first so the fetch runs as that user. Returns an empty list if the callback
 * has not fired by the time the looper is idle.
 */
private fun friendsOf(context: Context, id: String): List<Friend> {
    signIn(context, id)
    var friends = emptyList<Friend>()
    MainViewModel().fetchFriends(context) { friends = it }
    ShadowLooper.idleMainLooper()
    return friends
}

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun reset() {
        // Empties both nodes so one test's users and requests do not carry into the next.
        Firebase.database.getReference("users").setValue(null)
        Firebase.database.getReference("requests").setValue(null)
        // signOut clears GoogleSignIn's last account.
        GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut()
    }

    private fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    private fun webView(activity: Activity): WebView? {
        // Depth-first search of the view tree; it returns the first WebView it finds, or null.
        fun find(view: View): WebView? = view as? WebView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
        return find(activity.window.decorView)
    }

    /** [from] asks each of [to] to be friends. */
    private fun sendRequests(from: String, vararg to: String) {
        signIn(context, from)
        to.forEach { MainViewModel().submitRequest(context, "$it@mail.test", {}, {}) }
        ShadowLooper.idleMainLooper()
    }

    /** Bob asks Ann to be friends; Ann is signed in. */
    private fun pendingRequest() {
        // Ann signs in first so her user record exists before Bob sends a request to her email.
        signIn(context, "ann")
        sendRequests("bob", "ann")
        // Ann is signed in again because sendRequests left Bob as the current account.
        signIn(context, "ann")
    }

    @Test
    fun splashWaitsForAttributionThenFirstLaunchGoesThroughConsentToAuth() {
        ShadowLooper.idleMainLooper()
        // With hasAF false the launch stays on the splash, whose text starts with the checked
        // prefix. Setting it true releases the routing to the welcome screen.
        App.hasAF.value = false
        val scenario = launch()
        compose.onNodeWithText("TrackerV2 - ", substring = true).assertExists()
        App.hasAF.value = true
        compose.onNodeWithText("Welcome to").assertExists()
        // The toggle is the consent switch: turning it off disables Continue, and turning it back
        // on allows the flow to go on.
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("Continue").assertIsNotEnabled()
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("Privacy Policy").performClick()
        compose.waitForIdle()
        // Privacy Policy opens the web_view route, which shows up as a WebView in the activity's
        // view tree; back then returns to the consent screen.
        scenario.onActivity { assertNotNull(webView(it)) }
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Continue").performClick()
        compose.onNodeWithText("How it works").assertExists()
        compose.onNodeWithText("Continue").performClick()
        compose.onNodeWithText("Sign in with Google").assertExists()
        assertFalse(MainViewModel().isInitialLaunch(context))
    }

    @Test
    fun campaignOpensTheWebPageForTheAttributionData() {
        AppsFlyerLib.getInstance().conversionListener!!.onConversionDataSuccess(mutableMapOf("campaign" to "spring"))
        val scenario = launch()
        compose.waitForIdle()
        val data = MainViewModel().fetchData(context)
        // The loaded URL must be the base address followed by the stored fetchData string, which
        // is how WebViewScreen builds it.
        scenario.onActivity { assertEquals("http://localhost/$data", shadowOf(webView(it)).lastLoadedUrl) }
    }

    @Test
    fun returningUserSignsInSwitchesTabsAndLogsOut() {
        // Marks the first launch as done so the app opens straight on the sign-in screen.
        MainViewModel().markInitialLaunch(context)
        val scenario = launch()
        compose.onNodeWithText("Sign in with Google").performClick()
        scenario.onActivity {
            // The sign-in intent starts no real activity, so the test answers the pending request
            // itself with Ann's account extras.
            val request = shadowOf(it).nextStartedActivityForResult.intent
            shadowOf(it).receiveResult(request, Activity.RESULT_OK, account("ann"))
        }
        compose.onNodeWithText("You don't have any friends yet").assertExists()
        compose.onNodeWithText("Request").performClick()
        compose.onNodeWithText("You don't have any friend requests").assertExists()
        compose.onNodeWithText("Log out").performClick()
        compose.onNodeWithText("Sign in with Google").assertExists()
        // GoogleSignIn clears its last account only in signOut, so null here shows that Log out
        // went through the client's sign-out.
        assertNull(GoogleSignIn.getLastSignedInAccount(context))
    }

    @Test
    fun sampleModeOpensMainWithTheSampleLists() {
        MainViewModel().markInitialLaunch(context)
        val scenario = launch()
        compose.onNodeWithText("Sample mode").performClick()
        compose.onNodeWithText("Michael Smith").assertExists()
        // Sample mode reached main without popUpTo, so back returns to sign-in and a second back
        // finishes the activity.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Sign in with Google").assertExists()
        scenario.onActivity {
            it.onBackPressedDispatcher.onBackPressed()
            assertTrue(it.isFinishing)
        }
    }

    @Test
    fun acceptedRequestBecomesAFriendshipThatDeleteEndsOnBothSides() {
        // Ann now holds Bob's request. Carl then asks both Ann and Bob, and Ann is signed in again
        // before the UI starts.
        pendingRequest()
        sendRequests("carl", "ann", "bob")
        signIn(context, "ann")
        launch()
        compose.onNodeWithText("Request").performClick()
        compose.onNodeWithText("carl Doe").assertExists()
        compose.onNodeWithText("bob Doe").assertExists()
        // Accept on the first row belongs to Bob, since bob Doe disappears afterwards while Carl's
        // request stays.
        compose.onAllNodesWithText("Accept")[0].performClick()
        compose.onNodeWithText("bob Doe").assertDoesNotExist()
        compose.onNodeWithText("carl Doe").assertExists()
        // Accepting posts exactly one notification, on app_channel with the friend icon.
        val notification = notifications().single()
        assertEquals("app_channel", notification.channelId)
        assertEquals(R.drawable.friend, notification.smallIcon.resId)
        // The friendship is stored for both users. friendsOf switches the signed-in account, so
        // Ann signs in again before the UI is used.
        assertEquals(listOf("bob@mail.test"), friendsOf(context, "ann").map { it.email })
        assertEquals(listOf("ann@mail.test"), friendsOf(context, "bob").map { it.email })
        signIn(context, "ann")
        compose.onNodeWithText("Friends").performClick()
        // Ann's only friend is Bob, so there is one Delete button, and pressing it ends the
        // friendship on both sides.
        compose.onNodeWithText("Delete").performClick()
        compose.waitForIdle()
        assertEquals(emptyList<Friend>(), friendsOf(context, "ann"))
        assertEquals(emptyList<Friend>(), friendsOf(context, "bob"))
    }

    @Test
    fun requestTabRejectsAndSendsRequestsByEmail() {
        pendingRequest()
        launch()
        compose.onNodeWithText("Request").performClick()
        compose.onNodeWithText("bob Doe").assertExists()
        compose.onNodeWithText("Reject").performClick()
        compose.onNodeWithText("You don't have any friend requests").assertExists()
        assertEquals(1, notifications().size)
        // The pencil: the one button without a word
        compose.onNode(hasClickAction() and !hasText("", substring = true)).performClick()
        // An unknown address and Ann's own address both give the not-found toast. The dialog stays
        // open for the next try.
        for (email in listOf("nobody@mail.test", "ann@mail.test")) {
            compose.onNode(hasSetTextAction()).performTextReplacement(email)
            compose.onNodeWithText("Send").performClick()
            compose.waitForIdle()
            assertEquals("Users with this email address were not found", ShadowToast.getTextOfLatestToast())
        }
        compose.onNode(hasSetTextAction()).performTextReplacement("bob@mail.test")
        compose.onNodeWithText("Send").performClick()
        // A successful send closes the dialog, so the Send button is gone.
        compose.onNodeWithText("Send").assertDoesNotExist()
        assertEquals("The friend request has been successfully sent", ShadowToast.getTextOfLatestToast())
    }

    private fun notifications() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
}
