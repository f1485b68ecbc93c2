package org.jetbrains.crystal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.staticCompositionLocalOf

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
