/*
 * Registers keyboard shortcuts as local registrations on a KeyboardRuntime, each hotkey together
 * with its aliases. The Key overloads wrap the key in a Hotkey. Unit-returning actions are wrapped
 * to report true, while Boolean handlers pass their own result through. Every path ends in
 * registerWithAliases, which records each registration for close().
 */
package org.jetbrains.crystal.hotkeys

import androidx.compose.ui.input.key.Key
import com.jetbrains.app.desktop.compose.input.KeyboardRuntime
import com.jetbrains.app.desktop.compose.input.ShortcutRegistration
import com.jetbrains.app.desktop.compose.input.toInputKey
import com.jetbrains.toolbox.desktop.hotkeys.Hotkey
import com.jetbrains.toolbox.desktop.hotkeys.Shortcut

/**
 * Keeps every registration made through this scope; close() undoes them all at once.
 *
 * Owns every registration it creates; close() removes them all, so close the scope when its
 * subscriber goes away.
 */
class ShortcutSubscriptionScope(
    private val runtime: KeyboardRuntime,
) : AutoCloseable {
    /**
     * Holds one entry per hotkey and one per alias, so a hotkey with two aliases adds three.
     */
    private val registrations = mutableListOf<ShortcutRegistration>()

    fun addShortcut(key: Key, onPreviewEvent: Boolean, action: () -> Unit) {
        addShortcut(Hotkey(key.toInputKey()), onPreviewEvent, action)
    }

    fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean = false, action: () -> Unit) {
        registerWithAliases(hotkey, onPreviewEvent) {
            action()
            // Returning true reports every plain action as handled.
            true
        }
    }

    fun addShortcutHandler(hotkey: Hotkey, onPreviewEvent: Boolean, action: () -> Boolean) {
        registerWithAliases(hotkey, onPreviewEvent, action)
    }

    fun addShortcutHandler(key: Key, onPreviewEvent: Boolean, action: () -> Boolean) {
        addShortcutHandler(Hotkey(key.toInputKey()), onPreviewEvent, action)
    }

    private fun registerWithAliases(hotkey: Hotkey, onPreviewEvent: Boolean, onShortcut: () -> Boolean) {
        fun register(hotkey: Hotkey) {
            registrations += runtime.registerLocal(
                Shortcut(
                    hotkey = hotkey,
                    onPreviewEvent = onPreviewEvent,
                    onShortcut = onShortcut,
                )
            )
        }

        // The main hotkey and each alias share the same onPreviewEvent flag and callback.
        register(hotkey)
        hotkey.aliases.forEach(::register)
    }

    override fun close() {
        registrations.forEach(ShortcutRegistration::unregister)
        // Clearing the list keeps a second close() from unregistering the same entries again.
        registrations.clear()
    }
}
