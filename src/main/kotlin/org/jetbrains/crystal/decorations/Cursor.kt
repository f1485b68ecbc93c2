package org.jetbrains.crystal.decorations

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon

/**
 * Shows [icon] while the pointer is over the element; the default pointer while not [enabled].
 */
fun Modifier.cursor(icon: PointerIcon, enabled: Boolean = true): Modifier =
    pointerHoverIcon(if (enabled) icon else PointerIcon.Default)
