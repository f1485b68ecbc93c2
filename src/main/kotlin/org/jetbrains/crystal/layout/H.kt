/*
 * Emits an empty composable of the given width, adding horizontal space in layouts.
 */
package org.jetbrains.crystal.layout

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

object H {
    @Composable
    fun Spacer(width: Dp) {
        // The Modifier argument selects the foundation Spacer overload, so this call doesn't
        // recurse.
        Spacer(Modifier.width(width))
    }
}
