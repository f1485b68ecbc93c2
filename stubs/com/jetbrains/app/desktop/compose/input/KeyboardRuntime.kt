/*
 * Stand-in for the host application platform's keyboard runtime (com.jetbrains.app.desktop.compose.input),
 * which no registry serves. Written from the library's callers: the host provides LocalKeyboardRuntime
 * and hands it its window's key events, the preview ones to onPreviewKeyEvent and the others to
 * onKeyEvent. Each phase runs the shortcuts registered for it whose hotkey matches the pressed key,
 * newest first, until one reports the event handled; onKeyEvent then offers an event that no
 * shortcut took to the unhandled processors, newest first, until one takes it.
 */
package com.jetbrains.app.desktop.compose.input

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.jetbrains.toolbox.desktop.hotkeys.Shortcut

/** The keyboard runtime of the window the composition is shown in; the host provides it. */
val LocalKeyboardRuntime = staticCompositionLocalOf<KeyboardRuntime> { error("No KeyboardRuntime provided") }

/** Undoes one registration with a [KeyboardRuntime]. */
fun interface ShortcutRegistration {
    fun unregister()
}

class KeyboardRuntime {
    private val shortcuts = mutableListOf<Shortcut>()
    private val unhandledProcessors = mutableListOf<(KeyEvent) -> Boolean>()

    /** Registers [shortcut] for this window until the returned registration is unregistered. */
    fun registerLocal(shortcut: Shortcut): ShortcutRegistration {
        shortcuts += shortcut
        return ShortcutRegistration { shortcuts.remove(shortcut) }
    }

    /** Adds a processor for key events that no shortcut handled; it returns whether it took the event. */
    fun addUnhandledProcessor(processor: (KeyEvent) -> Boolean): ShortcutRegistration {
        unhandledProcessors += processor
        return ShortcutRegistration { unhandledProcessors.remove(processor) }
    }

    /** The window's preview key event; returns whether a shortcut handled it. */
    fun onPreviewKeyEvent(event: KeyEvent): Boolean = runShortcuts(event, onPreviewEvent = true)

    /** The window's key event; returns whether a shortcut or an unhandled processor took it. */
    fun onKeyEvent(event: KeyEvent): Boolean =
        runShortcuts(event, onPreviewEvent = false) || unhandledProcessors.toList().asReversed().any { it(event) }

    // Copies are iterated, so a handler may unregister while the event is dispatched.
    private fun runShortcuts(event: KeyEvent, onPreviewEvent: Boolean): Boolean {
        if (event.type != KeyEventType.KeyDown) return false
        val inputKey = event.key.toInputKey()
        return shortcuts.toList().asReversed().any {
            it.onPreviewEvent == onPreviewEvent && it.hotkey.inputKey == inputKey && it.onShortcut()
        }
    }
}
