/*
 * Emits an empty composable of the given height, adding vertical space in layouts.
 */
package org.jetbrains.crystal.layout

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

object V {
    @Composable
    fun Spacer(height: Dp) {
        // The Modifier argument selects the foundation Spacer overload, so this call doesn't
        // recurse.
        Spacer(Modifier.height(height))
    }
}
