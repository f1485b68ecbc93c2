package org.jetbrains.crystal.decorations

import androidx.compose.foundation.focusable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type

/**
 * Modifier to automatically set focus and the onKey event handler to trigger the
 * onEnter and onEscape lambdas.
 *
 * @param onEnter Lambda to be executed when the `Enter` key is released
 * @param onEscape Lambda to be executed when the `Escape` key is released
 * @param enabled Whether the element can receive focus.
 */
fun Modifier.keyboardActions(
    onEnter: (() -> Unit)? = null,
    onEscape: (() -> Unit)? = null,
    enabled: Boolean = true
) = composed {
    // Remembered so the effect, the focusRequester modifier and the Escape branch all share one
    // requester.
    val focusRequester = remember { FocusRequester() }
    // Keyed on Unit, focus is requested once when the element enters composition, not again on
    // recomposition.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    this.focusRequester(focusRequester)
        .focusable(enabled = enabled)
        .onKeyEvent(
            remember(onEnter, onEscape) {
                // Reacts to Enter and Escape on key release only
                { event: KeyEvent ->
                    when {
                        // Key-down events return false, so they stay unconsumed and reach other
                        // handlers.
                        event.type != KeyEventType.KeyUp -> false
                        // A null handler falls through to false, leaving the key for outer
                        // handlers; returning true consumes it.
                        event.key == Key.Enter && onEnter != null -> {
                            onEnter()
                            true
                        }
                        event.key == Key.Escape && onEscape != null -> {
                            // Focus is freed before onEscape runs.
                            focusRequester.freeFocus()
                            onEscape()
                            true
                        }
                        else -> false
                    }
                }
            }
        )
}
