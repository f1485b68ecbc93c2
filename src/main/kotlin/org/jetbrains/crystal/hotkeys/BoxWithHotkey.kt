package org.jetbrains.crystal.hotkeys

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEvent
import com.jetbrains.app.desktop.compose.input.LocalKeyboardRuntime
import com.jetbrains.toolbox.desktop.hotkeys.Hotkey
import org.jetbrains.crystal.TooltipArea

/**
 * Provides a disposable scope for registering shortcut subscriptions, automatically cleaning up on disposal.
 *
 * @param block Lambda where to specify shortcut subscriptions in [ShortcutSubscriptionScope].
 */
@Composable
fun DisposableShortcutSubscription(
    vararg input: Any?,
    block: ShortcutSubscriptionScope.() -> Unit,
) {
    val runtime = LocalKeyboardRuntime.current

    // Only runtime and the inputs restart this effect, so a new block lambda takes effect only
    // when one of them changes.
    // The block runs only when the runtime or inputs change; a new block alone is not picked up.
    DisposableEffect(runtime, *input) {
        val scope = ShortcutSubscriptionScope(runtime)
        scope.block()

        onDispose {
            // Closing the scope removes every subscription that block added.
            scope.close()
        }
    }
}

/**
 * A Composable effect that registers a hotkey handler
 * that calls the provided action when triggered and unregisters it automatically when it leaves the composition.
 * The action result is ignored and the handler always reports `true`.
 *
 * @param hotkey The hotkey to listen for.
 * @param action The lambda to run when the hotkey is pressed.
 */
@Composable
fun HotkeyEffect(
    hotkey: Hotkey,
    vararg keys: Any?,
    action: () -> Unit,
) {
    // The hotkey is always reported as handled.
    ShortcutEffect(hotkey, *keys) {
        action()
        true // Action result ignored
    }
}

/**
 * A Composable effect that registers a hotkey handler
 * that calls the provided action when triggered and unregisters it automatically when it leaves the composition.
 * The action result is returned as the handler result.
 *
 * @param hotkey The hotkey to listen for.
 * @param action The lambda to run when the hotkey is pressed.
 */
@Composable
fun ShortcutEffect(
    hotkey: Hotkey,
    vararg keys: Any?,
    onPreviewEvent: Boolean = false,
    action: () -> Boolean,
) {
    val runtime = LocalKeyboardRuntime.current

    // Lets the registered handler call the newest action without re-registering it on every
    // recomposition.
    // Lets the registered handler call the latest action without re-subscribing, since the effect
    // restarts only when its keys change.
    val currentAction = rememberUpdatedState(action)

    // The aliases are a key of their own, so the handler is registered again when they change even
    // if the hotkey itself compares equal. The action is left out of the keys so that a new lambda
    // on each recomposition does not re-register.
    // Aliases are a key too, so a changed alias set re-registers the handler.
    DisposableEffect(runtime, hotkey, hotkey.aliases, onPreviewEvent, *keys) {
        val scope = ShortcutSubscriptionScope(runtime)
        scope.addShortcutHandler(hotkey, onPreviewEvent = onPreviewEvent) { currentAction.value() }

        onDispose {
            scope.close()
        }
    }
}


/**
 * Registers a processor for key events that no other handler took, and unregisters it when it leaves the composition.
 */
@Composable
fun UnhandledKeyEventEffect(
    vararg keys: Any?,
    action: (KeyEvent) -> Boolean,
) {
    val runtime = LocalKeyboardRuntime.current

    // The processor always calls the newest action, so changing it does not re-register.
    val latestAction by rememberUpdatedState(newValue = action)

    DisposableEffect(runtime, *keys) {
        val reg = runtime.addUnhandledProcessor { event ->
            latestAction(event)
        }

        onDispose {
            reg.unregister()
        }
    }
}


/**
 * Shows [block] with a tooltip naming the hotkey, and runs [action] when the hotkey is pressed.
 */
@Composable
fun BoxWithHotkey(
    hotkey: Hotkey,
    tooltip: String,
    modifier: Modifier = Modifier,
    action: () -> Unit,
    block: @Composable () -> Unit,
) {
    TooltipArea(
        modifier = modifier,
        tooltip = {
            HotkeyTooltip(tooltip, hotkey)
        },
    ) {
        block()
    }

    // Registered with no extra keys, so it re-subscribes only when the hotkey changes.
    HotkeyEffect(hotkey = hotkey, action = action)
}
