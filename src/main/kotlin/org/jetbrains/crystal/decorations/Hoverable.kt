package org.jetbrains.crystal.decorations

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent

/**
 * Composable element to run lambdas when the pointer enters, 
 * hovers, and exits the composable.
 *
 * @param onEnter Lambda to be executed when the pointer enters the composable.
 * @param onExit Lambda to be executed when the pointer exits the composable.
 * @param onMove Lambda to execute each time the pointer moves over the composable.
 */
fun Modifier.hoverable(
    onEnter: () -> Unit = {},
    onExit: () -> Unit = {},
    onMove: (Offset) -> Unit = {},
) = onPointerEvent(PointerEventType.Move) { onMove(it.changes.first().position) }
    .onPointerEvent(PointerEventType.Enter) { onEnter() }
    .onPointerEvent(PointerEventType.Exit) { onExit() }
