package org.jetbrains.crystal.hotkeys

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEvent
import com.jetbrains.app.desktop.compose.input.LocalKeyboardRuntime
import com.jetbrains.toolbox.desktop.hotkeys.Hotkey
import org.jetbrains.crystal.TooltipArea

@Composable
fun DisposableShortcutSubscription(
  vararg input: Any?,
  block: ShortcutSubscriptionScope.() -> Unit,
) {
  val runtime = LocalKeyboardRuntime.current
  // The block runs only when the runtime or inputs change; a new block alone is not picked up.
  DisposableEffect(runtime, *input) {
    val scope = ShortcutSubscriptionScope(runtime)
    scope.block()
    onDispose { scope.dispose() }
  }
}

@Composable
fun HotkeyEffect(
  hotkey: Hotkey,
  vararg keys: Any?,
  action: () -> Unit,
) {
  // The hotkey is always reported as handled.
  ShortcutEffect(hotkey, *keys) {
    action()
    true
  }
}

@Composable
fun ShortcutEffect(
  hotkey: Hotkey,
  vararg keys: Any?,
  onPreviewEvent: Boolean = false,
  action: () -> Boolean,
) {
  val runtime = LocalKeyboardRuntime.current
  // Lets the registered handler call the latest action without re-subscribing, since the effect
  // restarts only when its keys change.
  val currentAction = rememberUpdatedState(action)
  // Aliases are a key too, so a changed alias set re-registers the handler.
  DisposableEffect(runtime, hotkey, hotkey.aliases, onPreviewEvent, *keys) {
    val scope = ShortcutSubscriptionScope(runtime)
    scope.addShortcutHandler(hotkey, onPreviewEvent = onPreviewEvent) { currentAction.value() }
    onDispose { scope.dispose() }
  }
}

@Composable
fun UnhandledKeyEventEffect(
  vararg keys: Any?,
  action: (KeyEvent) -> Boolean,
) {
  val runtime = LocalKeyboardRuntime.current
  val currentAction = rememberUpdatedState(action)
  DisposableEffect(runtime, *keys) {
    val registration = runtime.addUnhandledProcessor { event -> currentAction.value(event) }
    onDispose { registration.dispose() }
  }
}

@Composable
fun BoxWithHotkey(
  hotkey: Hotkey,
  tooltip: String,
  modifier: Modifier = Modifier,
  action: () -> Unit,
  block: @Composable () -> Unit,
) {
  TooltipArea(
    tooltip = { HotkeyTooltip(tooltip, hotkey) },
    modifier = modifier,
  ) {
    block()
  }

  // Registered with no extra keys, so it re-subscribes only when the hotkey changes.
  HotkeyEffect(hotkey, action = action)
}
