/*
 * Recognizes an Enter press as a predicate over Compose key events, returning true only for
 * key-down events.
 */
package org.jetbrains.crystal

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.type

/**
 * Filter that checks if the key event is Enter.
 */
internal object DropdownEnterKeyFilter : (KeyEvent) -> Boolean {
    /**
     * Compares native key codes rather than Key values, so releasing Enter still yields false.
     */
    override fun invoke(event: KeyEvent): Boolean =
        event.type == KeyEventType.KeyDown &&
        event.key.nativeKeyCode == Key.Enter.nativeKeyCode
}
