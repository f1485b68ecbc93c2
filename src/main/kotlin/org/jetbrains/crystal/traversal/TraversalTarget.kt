/*
 * Attaches traversal-target behavior to a modifier: each use owns a TraversalTargetState and
 * registers it with the current traversal context while composed. Focus changes update that state
 * and, while tracking is on, a saveable flag. On composition the flag is read back to switch to
 * keyboard input mode and request focus again. When click tracking is enabled, key events resume
 * tracking and pointer presses pause it.
 */
package org.jetbrains.crystal.traversal

import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.platform.LocalInputModeManager
import org.jetbrains.crystal.ensureKeyboardInputMode

@ExperimentalCrystalApi
internal fun Modifier.traversalTarget(rememberFocusedState: Boolean = true, stopTrackingFocusOnClick: Boolean = false): Modifier = composed {
    val isFocusedSaveableState = rememberSaveable { mutableStateOf(false) }
    // Starts false and resets whenever rememberFocusedState changes, so focus changes before the
    // effect below runs are not saved.
    val isTrackingFocusedState = remember(rememberFocusedState) { mutableStateOf(false) }
    val state = remember(::TraversalTargetState)
    val traversalContext = LocalTraversalContext.current
    val inputModeManager = LocalInputModeManager.current

    // Keyed on the context version: a new version removes and re-adds the same state.
    DisposableEffect(traversalContext.version) {
        traversalContext.addTarget(state)
        onDispose { traversalContext.removeTarget(state) }
    }

    LaunchedEffect(rememberFocusedState) {
        if (rememberFocusedState && isFocusedSaveableState.value) {
            ensureKeyboardInputMode(inputModeManager)
            state.focusRequester.requestFocus()
        }
        // Tracking is switched on only after the restore attempt.
        isTrackingFocusedState.value = rememberFocusedState
    }

    // Need to track the focused state to stop/resume tracking focus on a key input.
    val isFocusedHandledModifier = if (rememberFocusedState && stopTrackingFocusOnClick) {
        this
            .onPreviewKeyEvent {
                isTrackingFocusedState.value = true
                // Returning false leaves the key event unconsumed.
                false
            }
            .onPointerEvent(PointerEventType.Press, PointerEventPass.Initial) {
                // Initial pass clears tracking before children handle the press, so click-gained
                // focus is not saved.
                isTrackingFocusedState.value = false
            }
    } else this

    isFocusedHandledModifier
        .onFocusChanged {
            // A target counts as focused if it or one of its children holds the focus.
            state.isFocused = it.isFocused || it.hasFocus
            if (rememberFocusedState && isTrackingFocusedState.value) {
                isFocusedSaveableState.value = state.isFocused
            }
        }
        .focusRequester(state.focusRequester)
}
