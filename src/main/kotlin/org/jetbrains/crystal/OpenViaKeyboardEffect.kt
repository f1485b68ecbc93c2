/*
 * Suspending effect that resets the opened-via-keyboard flag, switches input to keyboard mode and
 * moves focus to the next focusable element. Each manager holder may be null, and then its step is
 * skipped.
 */
package org.jetbrains.crystal

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.InputModeManager
import kotlinx.coroutines.CoroutineScope

/**
 * Effect when dropdown is opened via keyboard.
 */
internal class OpenViaKeyboardEffect(
    private val openedViaKeyboard: MutableState<Boolean>,
    private val inputModeManager: MutableState<InputModeManager?>,
    private val focusManager: MutableState<FocusManager?>
) : suspend (CoroutineScope) -> Unit {

    /**
     * The coroutine scope argument is ignored; all work goes through the three holders passed in.
     */
    override suspend fun invoke(unused: CoroutineScope) {
        openedViaKeyboard.value = false
        // The mode is requested before focus moves, matching the order of the calls here.
        inputModeManager.value?.requestInputMode(InputMode.Keyboard)
        focusManager.value?.moveFocus(FocusDirection.Next)

    }

}
