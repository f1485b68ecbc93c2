/*
 * Stand-in for the host application's hotkeys (com.jetbrains.toolbox.desktop.hotkeys), which no
 * registry serves. Written from the library's callers: a hotkey is a key with other hotkeys that
 * do the same (its aliases, a list compared as a value); a shortcut binds a hotkey to a handler
 * for the preview or the normal key-event phase of the keyboard runtime.
 */
package com.jetbrains.toolbox.desktop.hotkeys

import com.jetbrains.app.desktop.compose.input.InputKey

data class Hotkey(val inputKey: InputKey, val aliases: List<Hotkey> = emptyList()) {
    companion object
}

/** [onShortcut] returns whether it handled the key event. */
class Shortcut(val hotkey: Hotkey, val onPreviewEvent: Boolean, val onShortcut: () -> Boolean)

/** The printable form of [hotkey]: its key's name, e.g. "Enter" or "F5". */
fun Hotkey.Companion.format(hotkey: Hotkey): String = java.awt.event.KeyEvent.getKeyText(hotkey.inputKey.keyCode)
