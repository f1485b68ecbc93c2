package org.jetbrains.crystal.dragAndDrop

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.ParentDataModifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.modifier.modifierLocalConsumer
import androidx.compose.ui.modifier.modifierLocalOf
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.round

/**
 * Provided by a [ReorderableGrid] to its items; null outside a grid.
 */
internal val ModifierLocalReorderingContext = modifierLocalOf<ReorderingContextImpl?> { null }

/**
 * The lifted item of a [ReorderableGrid]: its size at the drop slot, the point it was picked up
 * from and how far it has been dragged since.
 */
internal data class DragTargetState(
    val measuredHeight: Int = 0,
    val measuredWidth: Int = 0,
    val dragPointOffset: Offset = Offset.Zero,
    val dragOffset: Offset = Offset.Zero,
)

/**
 * The drag in progress in one [ReorderableGrid]. The grid sets [fromIndex] and [toIndex] while it
 * lays the dragged item out; the dragged item reports its movement and its drop.
 */
internal class ReorderingContextImpl(
    val enabled: Boolean,
    private val onReorder: (from: Int, to: Int) -> Unit,
) {
    // States, so a change lays the grid out again.
    var fromIndex by mutableStateOf(-1)
    var toIndex by mutableStateOf(-1)
    var dragTargetState by mutableStateOf(DragTargetState())

    fun dragBy(amount: Offset) {
        dragTargetState = dragTargetState.copy(dragOffset = dragTargetState.dragOffset + amount)
    }

    /** Ends the drag; a drop ([reorder] true) moves the item from [fromIndex] to [toIndex]. */
    fun endDrag(reorder: Boolean) {
        val from = fromIndex
        val to = toIndex
        fromIndex = -1
        toIndex = -1
        dragTargetState = DragTargetState()
        if (reorder && from >= 0 && to >= 0) onReorder(from, to)
    }
}

/**
 * The parent data of an item of a [ReorderableGrid], which finds the dragged item through it.
 */
internal class ReorderableTargetState : ParentDataModifier {
    var isDragged by mutableStateOf(false)

    override fun Density.modifyParentData(parentData: Any?): Any = this@ReorderableTargetState
}

/**
 * A laid-out slot of a [ReorderableGrid].
 */
internal class Reorderable(
    val position: IntOffset,
    val placeable: Placeable,
    val zIndex: Float = 0f,
) {
    fun containsDragPoint(offset: Offset): Boolean =
        IntRect(position, IntSize(placeable.width, placeable.height)).contains(offset.toIntOffset())
}

internal fun Offset.toIntOffset() = round()

/**
 * Lets this item of a [ReorderableGrid] be dragged to another slot; dropping it there calls the
 * grid's onReorder. Outside a grid, or in a disabled one, the item does not move.
 */
fun Modifier.reorderable(): Modifier = composed {
    val state = remember { ReorderableTargetState() }
    var context by remember { mutableStateOf<ReorderingContextImpl?>(null) }
    var coordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
    modifierLocalConsumer { context = ModifierLocalReorderingContext.current }
        .then(state)
        .onGloballyPositioned { coordinates = it }
        .pointerInput(context) {
            val reorderingContext = context?.takeIf { it.enabled } ?: return@pointerInput
            // The item moves with the pointer, so a move that leaves the pointer where it was on the
            // item may not be delivered. The drag is therefore measured in root coordinates, from
            // the last position seen.
            var lastPosition: Offset? = null
            detectDragGestures(
                onDragStart = {
                    lastPosition = null
                    state.isDragged = true
                },
                onDragEnd = {
                    state.isDragged = false
                    reorderingContext.endDrag(reorder = true)
                },
                onDragCancel = {
                    state.isDragged = false
                    reorderingContext.endDrag(reorder = false)
                },
            ) { change, dragAmount ->
                change.consume()
                val position = coordinates?.localToRoot(change.position)
                reorderingContext.dragBy(lastPosition?.let { position?.minus(it) } ?: dragAmount)
                lastPosition = position
            }
        }
}
