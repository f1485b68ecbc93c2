/*
 * Tests the hotkey composables by giving them a KeyboardRuntime through LocalKeyboardRuntime and
 * feeding it key events from a focused, tagged box, as a host window would. Each test builds its
 * effects inside setContent and sends keys through press, which also waits for idle so effects and
 * recompositions have settled before counts are checked. The box forwards the preview phase before
 * the normal phase, so a handler registered for preview can take an event before normal handlers
 * see it, and unhandled-event listeners get whatever no shortcut took.
 */
package org.jetbrains.crystal

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performMouseInput
import com.jetbrains.app.desktop.compose.input.KeyboardRuntime
import com.jetbrains.app.desktop.compose.input.LocalKeyboardRuntime
import com.jetbrains.app.desktop.compose.input.toInputKey
import com.jetbrains.toolbox.desktop.hotkeys.Hotkey
import org.jetbrains.crystal.hotkeys.BoxWithHotkey
import org.jetbrains.crystal.hotkeys.DisposableShortcutSubscription
import org.jetbrains.crystal.hotkeys.HotkeyEffect
import org.jetbrains.crystal.hotkeys.ShortcutEffect
import org.jetbrains.crystal.hotkeys.UnhandledKeyEventEffect
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class HotkeysTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * JUnit creates a new test-class instance for each test, so every test gets its own runtime
     * and subscriptions.
     */
    private val runtime = KeyboardRuntime()

    /**
     * Each alias key becomes its own Hotkey attached to the main one.
     */
    private fun hotkey(key: Key, aliases: List<Key> = emptyList()) =
        Hotkey(key.toInputKey(), aliases.map { Hotkey(it.toInputKey()) })

    /** Shows [content] in a focused box that hands its key events to the runtime, as a host window does. */
    private fun setContent(content: @Composable () -> Unit) = rule.setContent {
        // Remembered, so the same requester survives recompositions.
        val focus = remember { FocusRequester() }
        CompositionLocalProvider(LocalKeyboardRuntime provides runtime) {
            // Both the preview and the normal key phases are handed to the runtime, which decides
            // which subscriptions see each event.
            Box(
                Modifier.size(50.dp).testTag("window")
                    .onPreviewKeyEvent(runtime::onPreviewKeyEvent)
                    .onKeyEvent(runtime::onKeyEvent)
                    .focusRequester(focus)
                    .focusable()
            ) {
                content()
            }
        }
        // Focus is requested after the first composition, so key input sent to the window box
        // reaches these handlers.
        LaunchedEffect(Unit) { focus.requestFocus() }
    }

    private fun press(key: Key) {
        // pressKey sends a key down followed by a key up.
        rule.onNodeWithTag("window").performKeyInput { pressKey(key) }
        rule.waitForIdle()
    }

    @Test
    fun hotkeyEffectRunsWhileShownOnly() {
        var shown by mutableStateOf(true)
        var runs = 0
        setContent {
            // The effect exists only while shown is true.
            if (shown) HotkeyEffect(hotkey(Key.A)) { runs++ }
        }
        press(Key.A)
        press(Key.B)
        // B has no subscription, so only the A press counts.
        assertEquals(1, runs)

        shown = false
        // Once the effect has left the composition, A no longer runs it.
        press(Key.A)
        assertEquals(1, runs)
    }

    @Test
    fun unhandledKeyEventEffectSeesOnlyWhatNoShortcutTook() {
        val unhandled = mutableListOf<Key>()
        setContent {
            // This handler takes A, so A never reaches the unhandled listener.
            HotkeyEffect(hotkey(Key.A)) {}
            // A shortcut that reports false leaves the event unhandled.
            ShortcutEffect(hotkey(Key.B)) { false }
            UnhandledKeyEventEffect {
                // Key releases come through too; only the presses are collected.
                if (it.type == KeyEventType.KeyDown) unhandled += it.key
                true
            }
        }
        press(Key.A)
        press(Key.B)
        press(Key.C)
        // B was refused by its handler and C had none, so both arrive in press order.
        assertEquals(listOf(Key.B, Key.C), unhandled)
    }

    @Test
    fun previewShortcutEffectRunsFirstAndCallsTheNewestAction() {
        var label by mutableStateOf("first")
        val runs = mutableListOf<String>()
        setContent {
            // Each composition captures the label of that moment, so the action read after a
            // recomposition uses the new value.
            val current = label
            ShortcutEffect(hotkey(Key.Enter), onPreviewEvent = true) { runs += current; true }
            // The preview shortcut took the event, so the normal phase never sees it.
            HotkeyEffect(hotkey(Key.Enter)) { runs += "normal" }
        }
        press(Key.Enter)
        label = "second"
        rule.waitForIdle()
        press(Key.Enter)
        // The second press runs the newer action, and "normal" never appears.
        assertEquals(listOf("first", "second"), runs)
    }

    @Test
    fun aliasesTriggerTheSameAction() {
        var runs = 0
        setContent {
            // Backspace is an alias of Delete, so either key runs the same action.
            HotkeyEffect(hotkey(Key.Delete, listOf(Key.Backspace))) { runs++ }
        }
        press(Key.Delete)
        press(Key.Backspace)
        assertEquals(2, runs)
    }

    @Test
    fun disposableShortcutSubscriptionRemovesAllItsShortcutsOnLeaving() {
        var shown by mutableStateOf(true)
        val runs = mutableListOf<Key>()
        setContent {
            // Every shortcut added inside this block is removed together when it leaves the
            // composition.
            if (shown) DisposableShortcutSubscription {
                addShortcut(Key.Escape, onPreviewEvent = false) { runs += Key.Escape }
                addShortcutHandler(Key.Tab, onPreviewEvent = false) { runs += Key.Tab; true }
            }
        }
        press(Key.Escape)
        press(Key.Tab)
        shown = false
        rule.waitForIdle()
        press(Key.Escape)
        press(Key.Tab)
        // Only the presses made while shown were recorded.
        assertEquals(listOf(Key.Escape, Key.Tab), runs)
    }

    @Test
    fun boxWithHotkeyRunsItsActionAndNamesTheHotkeyInItsTooltip() {
        var runs = 0
        setContent {
            BoxWithHotkey(hotkey(Key.F5), "Reload", action = { runs++ }) {
                Text("content")
            }
        }
        // The box's hotkey runs its action like any other subscription.
        press(Key.F5)
        assertEquals(1, runs)

        rule.onNodeWithText("content").performMouseInput { moveTo(center) }
        // The manual clock is stepped 1000 ms so the hover tooltip has time to appear.
        rule.mainClock.advanceTimeBy(1000)
        rule.onNodeWithText("Reload").assertExists()
        // The tooltip shows both the given label and the hotkey's key name.
        rule.onNodeWithText("F5").assertExists()
    }
}
