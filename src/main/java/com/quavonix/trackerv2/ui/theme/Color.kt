/*
 * Shared button colour as an ARGB hex value, used by the auth and instruction screens.
 */
package com.quavonix.trackerv2.ui.theme

import androidx.compose.ui.graphics.Color

val blue = Color(0xFF1E88E5)
