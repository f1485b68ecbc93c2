package org.jetbrains.crystal.decorations

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager

/**
 * Clears focus from the application on tap of the modified element.
 *
 * `detectTapGestures` handles taps only, so drags are left to other handlers.
 */
fun Modifier.focusClearer(): Modifier = composed {
    val focusManager = LocalFocusManager.current
    // Keyed on Unit, so the tap detector isn't restarted on recomposition and keeps the first
    // focusManager.
    pointerInput(Unit) { detectTapGestures { focusManager.clearFocus() } }
}
