// Stand-in for the Facebook SDK's initialisation switches: there is nothing to initialise.
package com.facebook

object FacebookSdk {
    fun setAutoInitEnabled(flag: Boolean) {}

    fun fullyInitialize() {}
}
