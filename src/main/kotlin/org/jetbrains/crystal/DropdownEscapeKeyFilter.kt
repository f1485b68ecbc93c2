/*
 * Predicate over key events that calls the supplied close callback when Escape is released, then
 * reports the event as consumed.
 */
package org.jetbrains.crystal

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Filter that checks if the key event is Escape.
 */
internal class DropdownEscapeKeyFilter(private val handleClose: () -> Unit) : (KeyEvent) -> Boolean {

    /**
     * Only key-up events pass the first check, so pressing Escape down, or any other key, returns
     * false without calling handleClose.
     */
    override fun invoke(event: KeyEvent): Boolean =
        if (event.type != KeyEventType.KeyUp) {
            false
        } else if (event.key == Key.Escape) {
            // The callback runs before true is returned.
            handleClose()
            true
        } else {
            false
        }

}
