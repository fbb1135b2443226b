// Stand-in for Google Sign-In: no account picker; the sign-in intent's result carries the account
// as string extras, and the last signed-in account is kept in memory for the process.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN"
    const val EXTRA_ID = "id"
    const val EXTRA_GIVEN_NAME = "givenName"
    const val EXTRA_FAMILY_NAME = "familyName"
    const val EXTRA_PHOTO_URL = "photoUrl"
    const val EXTRA_EMAIL = "email"

    internal var lastAccount: GoogleSignInAccount? = null

    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = lastAccount

    /**
     * The options are ignored. In Google Sign-In, DEFAULT_SIGN_IN leaves out the email, which this
     * account still carries.
     */
    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient()

    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        // Fails with a plain Exception, where Google Sign-In gives an ApiException.
        val id = data?.getStringExtra(EXTRA_ID) ?: return Tasks.forException(Exception("No account in the sign-in result"))
        val account = GoogleSignInAccount(
            id,
            data.getStringExtra(EXTRA_GIVEN_NAME),
            data.getStringExtra(EXTRA_FAMILY_NAME),
            data.getStringExtra(EXTRA_PHOTO_URL)?.let(Uri::parse),
            data.getStringExtra(EXTRA_EMAIL)
        )
        lastAccount = account
        return Tasks.forResult(account)
    }
}

class GoogleSignInAccount(
    val id: String?,
    val givenName: String?,
    val familyName: String?,
    val photoUrl: Uri?,
    val email: String?
)

class GoogleSignInOptions private constructor() {
    companion object {
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}

class GoogleSignInClient internal constructor() {
    val signInIntent: Intent get() = Intent(GoogleSignIn.ACTION_SIGN_IN)

    fun signOut(): Task<Void> {
        GoogleSignIn.lastAccount = null
        return Tasks.forResult<Void>(null)
    }
}
