/*
 * Stand-in for the host application platform's keyboard keys (com.jetbrains.app.desktop.compose.input),
 * which no registry serves. A key is known by its AWT key code, so the same key compares equal
 * wherever it comes from.
 */
package com.jetbrains.app.desktop.compose.input

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.nativeKeyCode

/** A keyboard key, as hotkeys name it. */
data class InputKey(val keyCode: Int)

fun Key.toInputKey(): InputKey = InputKey(nativeKeyCode)
