package org.jetbrains.crystal.hotkeys

import androidx.compose.ui.input.key.Key
import com.jetbrains.app.desktop.compose.input.KeyboardRuntime
import com.jetbrains.app.desktop.compose.input.ShortcutRegistration
import com.jetbrains.app.desktop.compose.input.toInputKey
import com.jetbrains.toolbox.desktop.hotkeys.Hotkey
import com.jetbrains.toolbox.desktop.hotkeys.Shortcut

/**
 * Owns every registration it creates; close() removes them all, so close the scope when its
 * subscriber goes away.
 */
internal class ShortcutSubscriptionScope(
  private val runtime: KeyboardRuntime,
) : AutoCloseable {
  private val registrations = mutableListOf<ShortcutRegistration>()

  fun addShortcut(key: Key, onPreviewEvent: Boolean, action: () -> Unit) {
    addShortcut(Hotkey(key.toInputKey()), onPreviewEvent, action)
  }

  fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean = false, action: () -> Unit) {
    registerWithAliases(hotkey, onPreviewEvent) {
      action()
      // A plain action always counts as handled.
      true
    }
  }

  fun addShortcutHandler(hotkey: Hotkey, onPreviewEvent: Boolean, action: () -> Boolean) {
    registerWithAliases(hotkey, onPreviewEvent, action)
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

    register(hotkey)
    // Each alias gets its own registration with the same handler, so any of them triggers it.
    hotkey.aliases.forEach(::register)
  }

  override fun close() {
    registrations.forEach { it.unregister() }
    registrations.clear()
  }
}
