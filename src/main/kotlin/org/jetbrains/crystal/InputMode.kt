package org.jetbrains.crystal

import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.InputModeManager

/**
 * Switches to keyboard input mode, in which focus is shown, unless it is already on.
 */
fun ensureKeyboardInputMode(inputModeManager: InputModeManager) {
    if (inputModeManager.inputMode != InputMode.Keyboard) {
        inputModeManager.requestInputMode(InputMode.Keyboard)
    }
}
