package org.jetbrains.crystal.decorations

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.PointerMatcher
import androidx.compose.foundation.onClick
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerButton
import androidx.compose.ui.input.pointer.isCtrlPressed
import org.jetbrains.skiko.OS
import org.jetbrains.skiko.hostOs

/**
 * A [Composable] modifier which listens for when the secondary button
 * or right-click is pressed.
 *
 * @param enabled: whether or not the click listener is enabled.
 * @param onClick Lambda to handle the behaviour to be invoked.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun Modifier.onSecondaryClick(enabled: Boolean = true, onClick: () -> Unit): Modifier {
    // The secondary mouse button fires onClick on every platform.
    val modifiers =  onClick(
        enabled = enabled,
        matcher = PointerMatcher.mouse(PointerButton.Secondary),
        onClick = onClick
    )
    return if (isMacOs) {
        // ctrl+click is intercepted by MacOS which rewrites it to right click.
        // If it's available, handle it.
        modifiers.onClick(
            enabled = enabled,
            matcher = PointerMatcher.mouse(PointerButton.Primary),
            keyboardModifiers = { isCtrlPressed },
            onClick = onClick
        )
    } else {
        // Other platforms get only the secondary-button handler.
        modifiers
    }
}

/**
 * Read once when this file's class initializes, since the host OS does not change at runtime.
 */
private val isMacOs = hostOs == OS.MacOS
