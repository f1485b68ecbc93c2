/*
 * Starts a desktop Compose application with one window that demonstrates a few of the library's
 * controls. The window state, keyboard runtime and highlight controller are each created once. The
 * runtime's preview and key handlers are wired into the window, and all three objects are provided
 * to the content through composition locals. A single click counter is raised by both the button
 * and an Enter hotkey, and the label shows its current value.
 */
package org.jetbrains.crystal.example

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.jetbrains.app.desktop.compose.LocalWindowDescriptor
import com.jetbrains.app.desktop.compose.WindowDescriptor
import com.jetbrains.app.desktop.compose.input.KeyboardRuntime
import com.jetbrains.app.desktop.compose.input.LocalKeyboardRuntime
import com.jetbrains.app.desktop.compose.input.toInputKey
import com.jetbrains.app.desktop.compose.unit
import com.jetbrains.toolbox.desktop.hotkeys.Hotkey
import org.jetbrains.crystal.Avatar
import org.jetbrains.crystal.Button
import org.jetbrains.crystal.Label
import org.jetbrains.crystal.Link
import org.jetbrains.crystal.decorations.HighlightControllerImpl
import org.jetbrains.crystal.decorations.HighlightControllerInstance
import org.jetbrains.crystal.decorations.LocalHighlightController
import org.jetbrains.crystal.hotkeys.HotkeyEffect
import org.jetbrains.crystal.layout.SpacedColumn
import org.jetbrains.crystal.theme.CrystalPalette

/** A window showing a few of the library's controls, with the host's part done as an app would. */
fun main() = application {
    // The window opens at 480 by 360 dp, and this same state object supplies the size given to
    // WindowDescriptor below.
    val windowState = rememberWindowState(size = DpSize(480.dp, 360.dp))
    // remember keeps one runtime across recompositions, so the handlers bound to Window keep
    // targeting the same instance.
    val keyboardRuntime = remember { KeyboardRuntime() }
    // The anonymous instance overrides no members.
    val highlightController = remember { HighlightControllerImpl(object : HighlightControllerInstance {}) }
    Window(
        onCloseRequest = ::exitApplication,
        state = windowState,
        title = "crystal",
        onPreviewKeyEvent = keyboardRuntime::onPreviewKeyEvent,
        onKeyEvent = keyboardRuntime::onKeyEvent,
    ) {
        // Because windowState.size is read here, the descriptor is rebuilt whenever the window
        // size changes.
        CompositionLocalProvider(
            LocalWindowDescriptor provides WindowDescriptor(windowState.size),
            LocalKeyboardRuntime provides keyboardRuntime,
            LocalHighlightController provides highlightController,
        ) {
            MaterialTheme(colors = lightColors()) {
                // Both the hotkey and the button add to this count, so two Enter presses plus one
                // click show 3.
                var clicks by remember { mutableIntStateOf(0) }
                HotkeyEffect(Hotkey(Key.Enter.toInputKey())) { clicks++ }
                // The background is applied before the padding, so it fills the whole window while
                // the children are inset by 2 units.
                SpacedColumn(
                    modifier = Modifier.fillMaxSize().background(CrystalPalette.General.windowBackground.current).padding(2.unit),
                    space = 1.unit,
                ) {
                    Avatar("Crystal Example")
                    Label("Clicked $clicks times (Enter clicks too)")
                    Button("Click me", primary = true) { clicks++ }
                    Link("example.com", url = "https://example.com")
                }
            }
        }
    }
}
