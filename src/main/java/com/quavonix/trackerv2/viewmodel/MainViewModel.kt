/*
 * Backs a friend-request feature with Firebase Realtime Database and Google Sign-In, and also
 * stores attribution strings in SharedPreferences. Users are written under "users" keyed by Google
 * account id. Requests live under "requests", keyed first by a value read from the target user's
 * record and then by the sender's account id, and each holds the sender's profile plus a "pending"
 * or "success" status. Every read loads the whole requests tree once and keeps only entries whose
 * parent key equals the signed-in account id, so those methods need a cached Google account.
 * initFB, updateData, setFB and setGaid persist strings that fetchData later joins into a
 * query-style string.
 */
package com.quavonix.trackerv2.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.facebook.applinks.AppLinkData
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.Firebase
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.database
import com.quavonix.trackerv2.screens.Friend
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MainViewModel : ViewModel() {

    private val database = Firebase.database

    /**
     * Holds one child per Google account id, written by logIn and scanned by email in
     * submitRequest.
     */
    private val userDatabase = database.getReference("users")

    // request reference
    private val requestDatabase = database.getReference("requests")

    // Sample mode flag
    private val isSampleMode = MutableStateFlow(false)

    // preview
    private val sampleFriends = listOf(
        Friend("", "", "", "", ""),
        Friend("Michael", "Smith", "", "", ""),
        Friend("David", "Johnson", "", "", ""),
        Friend("James", "Brown", "", "", ""),
        Friend("Robert", "Jones", "", "", ""),
        Friend("William", "Miller", "", "", ""),
    )

    // authorised system
    fun logIn(context: Context, onSuccess: () -> Unit) {

        // login account
        fun logInAccount(acc: GoogleSignInAccount) {


            // updateChildren merges only this account's child, so other users are kept and a
            // repeat login overwrites this profile with the current Google values.
            userDatabase.updateChildren(
                hashMapOf(
                    Pair(
                        acc.id!!,
                        hashMapOf(
                            Pair("", acc.id!!),
                            Pair("firstname", acc.givenName.orEmpty()),
                            Pair("lastname", acc.familyName.orEmpty()),
                            Pair("photoUrl", acc.photoUrl?.toString().orEmpty()),
                            Pair("email", acc.email.toString())
                        )
                    )
                )
            )
            // Runs as soon as the write is issued, not when the database confirms it.
            onSuccess.invoke()
        }


        // With no cached account nothing is written and onSuccess never fires; exceptions, such as
        // a null account id, are swallowed.
        try {
            fetchAccountStatus(context)?.let {
                logInAccount(it)
            }
        } catch (_: Exception) {
        }
    }

    // load data
    fun fetchData(context: Context): String {

        // Each read uses the package-named preferences file, and a missing value becomes an empty
        // string.
        val src = context.getSharedPreferences(
            context.packageName,
            Context.MODE_PRIVATE
        )?.getString(
            "data", ""
        ) ?: ""

        val fid = context.getSharedPreferences(
            context.packageName,
            Context.MODE_PRIVATE
        )?.getString(
            "", ""
        ) ?: ""


        val aid = context.getSharedPreferences(
            context.packageName,
            Context.MODE_PRIVATE
        )?.getString(
            "", ""
        ) ?: ""

        val gaid = context.getSharedPreferences(
            context.packageName,
            Context.MODE_PRIVATE
        )?.getString(
            "gaid", ""
        ) ?: ""

        // The value in fid wins over src, and when both are empty the result is an empty string.
        return if (fid.isNotEmpty()) {

            var line = ""

            // Starts from aid plus "&gaid=", then appends "&subN=part" for each part, numbered
            // from 1, onto a running string, e.g. aid "A", gaid "G" and parts x, y give
            // "A&gaid=G&sub1=x&sub2=y".
            val lines = fid.split(*charArrayOf()).let { parts ->
                line = aid + "&gaid=$gaid"
                var index = 0
                listOf(line).plus(parts.map { value ->
                    index++
                    line += "&sub$index=$value"
                    line
                })
            }

            // The list starts with the bare prefix, so last() always has an element and returns
            // the fully built string.
            lines.last()
        } else {
            if (src.isNotEmpty()) {

                var line = ""

                // Same assembly as the fid branch, applied to the stored "data" value.
                val lines = src.split(*charArrayOf()).let { parts ->
                    line = aid + "&gaid=$gaid"
                    var index = 0
                    listOf(line).plus(parts.map { value ->
                        index++
                        line += "&sub$index=$value"
                        line
                    })
                }

                return lines.last()
            } else ""
        }
    }

    // check account status
    fun fetchAccountStatus(context: Context): GoogleSignInAccount? {
        // Returns the account cached by Google Sign-In, or null when nobody is signed in, without
        // a network call.
        return GoogleSignIn.getLastSignedInAccount(context)
    }

    // enable sample mode
    fun enableSampleMode() {
        // Nothing in this class sets the flag back to false, so sample mode lasts for the
        // ViewModel's lifetime.
        viewModelScope.launch {
            isSampleMode.emit(true)
        }
    }

    // log out the client
    fun logOut(context: Context, onSuccess: () -> Unit) {
        try {
            // signOut is asynchronous; onSuccess fires only if it succeeds, and no database data
            // is touched.
            GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN)
                .signOut()
                .addOnSuccessListener {
                    onSuccess.invoke()
                }
        } catch (_: Exception) {
        }
    }

    // send friend requests
    fun submitRequest(
        context: Context,
        email: String,
        onSuccess: () -> Unit,
        onFailed: () -> Unit,
        status: String = "pending",
    ) {

        // checking database
        fun checkAccount(snapshot: DataSnapshot) {
            // Picks the last user whose "email" child equals the given email; the value comparison
            // is against a String.
            val myAccount = fetchAccountStatus(context)

            val data = snapshot.children.lastOrNull { data ->
                data.children.find { children ->
                    children.key == "email" && children.value == email
                } != null
            }

            // An unknown email ends the request with onFailed and writes nothing.
            if (data == null) {
                onFailed.invoke()
                return
            }

            data.let {
                // The sender's own profile, matching the fields logIn writes for a user.
                val details = hashMapOf(
                    Pair("", myAccount!!.id!!),
                    Pair("firstname", myAccount.givenName.orEmpty()),
                    Pair("lastname", myAccount.familyName.orEmpty()),
                    Pair("photoUrl", myAccount.photoUrl?.toString().orEmpty()),
                    Pair("email", myAccount.email.toString())
                )

                // Defaults to "pending"; confirmFriendRequest passes "success" to write the
                // reverse entry.
                details["status"] = status

                val account = it.children.first { children -> children.key == "" }.value
                // The slash in the key makes updateChildren write the nested location
                // target/senderId, replacing any earlier entry from this sender.
                val request = hashMapOf(Pair("$account/${myAccount.id}", details))
                requestDatabase.updateChildren(request)
                // Called once the write is issued, without waiting for it to complete.
                onSuccess.invoke()
            }

        }


        // The catch covers only the checks and the listener registration, because checkAccount
        // runs later inside the listener.
        try {


            // No signed-in account raises an exception here, which the catch turns into onFailed.
            val myAccount = fetchAccountStatus(context)!!

            // A request to one's own email is refused before any database read.
            if (myAccount.email.toString() == email) {
                onFailed.invoke()
            } else {
                userDatabase.get().addOnSuccessListener {
                    checkAccount(it)
                }
            }
        } catch (e: Exception) {
            onFailed.invoke()
        }
    }


    // app init
    fun markInitialLaunch(context: Context) {
        // Once written, isInitialLaunch returns false from then on.
        context.getSharedPreferences(
            context.packageName,
            Context.MODE_PRIVATE
        )?.edit()?.putBoolean("isFirstLaunch", false)?.apply()
    }

    /**
     * Returns true until markInitialLaunch has stored false.
     */
    fun isInitialLaunch(context: Context): Boolean = context.getSharedPreferences(
        context.packageName,
        Context.MODE_PRIVATE
    )?.getBoolean(
        "isFirstLaunch", true
    ) ?: true


    // cancel friendships
    fun deleteFriend(context: Context, email: String) {
        try {

            // Both passes below scan the same snapshot taken before any deletion.
            requestDatabase.get().addOnSuccessListener { snapshot ->

                var key: Any? = null

                // First pass: in the signed-in user's bucket, removes the entry with the friend's
                // email and records the id that entry carries.
                snapshot.children.flatMap { it.children }.forEach { request ->
                    if (request.ref.parent?.key == fetchAccountStatus(context)!!.id) {
                        request.children.find { item ->
                            item.key == "email" && item.value == email
                        }?.let {
                            // Reads the id submitRequest stored with the entry, which is the
                            // friend's account id and names the friend's bucket.
                            key = request.children.first { it.key == "" }.value.toString()
                            request.ref.setValue(null)
                        }
                    }
                }


                // Second pass: in the friend's bucket, removes the entry carrying the signed-in
                // user's email, so both sides lose the friendship; when nothing matched,
                // key.toString() yields "null".
                snapshot.children.flatMap { it.children }.forEach {
                    if (it.ref.parent?.key == key.toString()) {
                        it.children.firstOrNull { item ->
                            item.key == "email" && item.value == fetchAccountStatus(context)!!.email.toString()
                        }?.ref?.parent?.setValue(null)
                    }
                }

            }
        } catch (e: Exception) {
        }
    }

    // confirm friend request
    fun confirmFriendRequest(context: Context, email: String) {

        try {
            // Marks the request in the signed-in user's bucket as "success", then writes a
            // "success" entry for this user into the requester's bucket, so each appears in the
            // other's fetchFriends.
            requestDatabase.get().addOnSuccessListener { snapshot ->

                snapshot.children.flatMap { it.children }.forEach { request ->
                    if (request.ref.parent?.key == fetchAccountStatus(context)!!.id) {
                        request.children.find { item ->
                            item.key == "email" && item.value == email
                        }?.let {
                            request.ref.updateChildren(
                                hashMapOf(
                                    "status" to "success"
                                )
                            )
                            // Empty callbacks: the outcome of the reverse write is not reported.
                            submitRequest(context, email, {}, {}, "success")
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    // reject friend request
    fun rejectFriendRequest(context: Context, email: String) {

        try {
            // Deletes only the entry in the signed-in user's bucket; submitRequest writes nothing
            // on the sender's side to clean up.
            requestDatabase.get().addOnSuccessListener { snapshot ->
                snapshot.children.flatMap { it.children }.forEach { request ->
                    if (request.ref.parent?.key == fetchAccountStatus(context)!!.id) {
                        request.children.find { item ->
                            item.key == "email" && item.value == email
                        }?.let {
                            request.ref.setValue(null)
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Reports, through result, the senders whose entries in the signed-in user's bucket are still
     * "pending".
     */
    fun fetchRequests(context: Context, result: (List<Friend>) -> Unit) {

        fun fetch(snapshot: DataSnapshot) {

            val list = mutableListOf<Friend>()

            snapshot.children.flatMap { it.children }.forEach {
                if (it.ref.parent?.key == fetchAccountStatus(context)!!.id!!) {

                    // first() requires every entry to carry a status child, which submitRequest
                    // always writes.
                    val status = it.children.first { it.key == "status" }.value
                    if (status == "pending") {
                        // Friend's fields are filled from the matching child keys; any field
                        // missing from the entry stays empty.
                        val friend = Friend("", "", "", "", "")

                        it.children.forEach { item ->
                            if (item.key == "email") {
                                friend.email = item.value.toString()
                            }

                            if (item.key == "firstname") {
                                friend.firstname = item.value.toString()
                            }

                            if (item.key == "lastname") {
                                friend.lastname = item.value.toString()
                            }

                            if (item.key == "photoUrl") {
                                friend.photoUrl = item.value.toString()
                            }

                        }

                        list.add(friend)
                    }
                }
            }

            result.invoke(list)
        }

        try {
            // Sample mode returns the fixed list without touching the database.
            if (isSampleMode.value) {
                result.invoke(sampleFriends)
                return
            }

            requestDatabase.get().addOnSuccessListener {
                fetch(it)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Same scan as fetchRequests, but keeps only entries whose status is "success".
     */
    fun fetchFriends(context: Context, result: (List<Friend>) -> Unit) {

        fun fetch(snapshot: DataSnapshot) {

            val list = mutableListOf<Friend>()

            snapshot.children.flatMap { it.children }.forEach {
                if (it.ref.parent?.key == fetchAccountStatus(context)!!.id!!) {

                    val status = it.children.first { it.key == "status" }.value
                    if (status == "success") {
                        // Unlike fetchRequests, the fifth field starts as "unknown", and no child
                        // written by submitRequest fills it.
                        val friend = Friend("", "", "", "", "unknown")

                        it.children.forEach { item ->
                            if (item.key == "email") {
                                friend.email = item.value.toString()
                            }

                            if (item.key == "firstname") {
                                friend.firstname = item.value.toString()
                            }

                            if (item.key == "lastname") {
                                friend.lastname = item.value.toString()
                            }

                            if (item.key == "photoUrl") {
                                friend.photoUrl = item.value.toString()
                            }

                        }

                        list.add(friend)
                    }
                }
            }

            result.invoke(list)
        }

        try {
            if (isSampleMode.value) {
                result.invoke(sampleFriends)
                return
            }

            requestDatabase.get().addOnSuccessListener {
                fetch(it)
            }

        } catch (e: Exception) {
        }

    }


    /**
     * Stores the two values with separate editors, each applied asynchronously; fetchData reads
     * "data" back.
     */
    fun updateData(context: Context, data: String, aid: String) {

        context.getSharedPreferences(
            context.packageName,
            Context.MODE_PRIVATE
        )?.edit()?.putString(
            "data", data
        )?.apply()

        context.getSharedPreferences(
            context.packageName,
            Context.MODE_PRIVATE
        )?.edit()?.putString(
            "", aid
        )?.apply()
    }

    /**
     * Stored for fetchData, which appends it as the gaid parameter.
     */
    fun setGaid(context: Context, gaid: String) {
        context.getSharedPreferences(
            context.packageName,
            Context.MODE_PRIVATE
        )?.edit()?.putString(
            "gaid", gaid
        )?.apply()
    }

    // fb
    fun initFB(context: Context, loaded: () -> Unit) {
        // Auto-init is enabled and the SDK fully initialized before the deferred link is
        // requested.
        FacebookSdk.setAutoInitEnabled(true)
        FacebookSdk.fullyInitialize()
        // The callback may receive null data; loaded runs either way, after any value has been
        // stored.
        AppLinkData.fetchDeferredAppLinkData(context) { data ->
            data?.targetUri?.toString()?.let {
                setFB(
                    context,
                    it.replace("myapp://", ""),
                    AppsFlyerLib.getInstance().getAppsFlyerUID(context).toString()
                )
            }
            loaded.invoke()
        }
    }

    /**
     * Persists both strings in the package-named preferences file that fetchData reads.
     */
    fun setFB(context: Context, params: String, aid: String) {
        context.getSharedPreferences(
            context.packageName,
            Context.MODE_PRIVATE
        )?.edit()?.putString(
            "", params
        )?.apply()

        context.getSharedPreferences(
            context.packageName,
            Context.MODE_PRIVATE
        )?.edit()?.putString(
            "", aid
        )?.apply()
    }
}
