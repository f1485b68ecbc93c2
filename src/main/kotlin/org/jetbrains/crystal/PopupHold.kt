package org.jetbrains.crystal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Keeps an enclosing popup open while any of its content holds it. The hold count is snapshot
 * state, so [isHeld] can be observed with snapshotFlow.
 */
class PopupHold {
    private var holds by mutableIntStateOf(0)

    fun acquire() {
        holds++
    }

    fun release() {
        holds--
    }

    fun isHeld(): Boolean = holds > 0
}

val LocalPopupHold = staticCompositionLocalOf<PopupHold?> { null }

@Composable
fun HoldPopupOpen(hold: Boolean) {
    val popupHold = LocalPopupHold.current ?: return

    // Acquire is paired with release on dispose, which also runs once hold turns false and this
    // effect leaves composition.
    if (!hold) {
        return
    }

    DisposableEffect(popupHold) {
        popupHold.acquire()

        onDispose {
            popupHold.release()
        }
    }
}
