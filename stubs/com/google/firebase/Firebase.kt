// Stand-in for the Firebase entry point: services hang off it as extension properties.
package com.google.firebase

object Firebase
