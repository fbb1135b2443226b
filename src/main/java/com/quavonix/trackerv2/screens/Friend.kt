/*
 * Holds a user's profile fields as mutable strings. FriendsScreen identifies a friend by email
 * when deleting.
 */
package com.quavonix.trackerv2.screens

data class Friend(
    var firstname: String,
    var lastname: String,
    var email: String,
    var photoUrl: String,
    var status: String
)
