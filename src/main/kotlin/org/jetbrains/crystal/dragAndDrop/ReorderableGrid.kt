/*
 * Lays out composable children in a grid with a fixed number of columns and lets one child be
 * dragged to a new slot. Each layout pass measures every child's intrinsic height at the column
 * width and finds the dragged child through its parent data. It then sizes the rows as if that
 * child already sat at the current drop index. The other children fill the remaining slots, a
 * bordered drop-target cell fills the reserved slot, and the dragged child is drawn on top at its
 * pickup position plus the drag offset. During placement, the slot under the lifted item's centre
 * becomes the next drop index, and the reordering context carries indices and drag geometry
 * between passes and to descendants through a modifier local.
 */
package org.jetbrains.crystal.dragAndDrop

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.modifier.modifierLocalProvider
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import org.jetbrains.annotations.VisibleForTesting
import org.jetbrains.crystal.IslandShape
import org.jetbrains.crystal.theme.CrystalPalette

/**
 * A grid whose items can be reordered by dragging.
 *
 * [columns] is the fixed number of columns; the last row may be partially filled.
 */
@Composable
fun ReorderableGrid(
    columns: Int,
    onReorder: (from: Int, to: Int) -> Unit,
    modifier: Modifier = Modifier,
    horizontalSpacing: Dp = 0.dp,
    verticalSpacing: Dp = 0.dp,
    enabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    // rememberUpdatedState lets the remembered context call the latest onReorder without being
    // rebuilt when the lambda changes.
    val currentOnReorder by rememberUpdatedState(onReorder)
    // The context is recreated only when enabled changes, so drag indices and drag state survive
    // ordinary recompositions.
    val reorderingContext = remember(enabled) {
        ReorderingContextImpl(enabled) { from, to -> currentOnReorder(from, to) }
    }
    val density = LocalDensity.current

    SubcomposeLayout(
        modifier.modifierLocalProvider(ModifierLocalReorderingContext) { reorderingContext },
    ) { constraints ->
        val cols = columns.coerceAtLeast(1)
        val hSp = with(density) { horizontalSpacing.roundToPx() }
        val vSp = with(density) { verticalSpacing.roundToPx() }
        // For example, a width of 300 with 3 columns and a gap of 12 gives (300 - 24) / 3 = 92.
        val cellWidth = gridColumnWidth(constraints.maxWidth, cols, hSp)

        val measurables = subcompose(GridSlot.Content) { content() }
        // Natural height of each item at the column width.
        val heights = measurables.map { it.maxIntrinsicHeight(cellWidth) }
        // This is -1 when no child reports being dragged, and everything below then lays out the
        // plain order.
        val draggedIndex = measurables.indexOfFirst {
            (it.parentData as? ReorderableTargetState)?.isDragged == true
        }

        // Lay the grid out as if the dragged item already sat at the drop slot.
        val order = heights.toMutableList()
        var targetCell = -1
        if (draggedIndex >= 0) {
            reorderingContext.fromIndex = draggedIndex
            // A toIndex of -1 means no drop slot has been chosen yet, so the drop slot starts at
            // the item's own slot.
            if (reorderingContext.toIndex == -1) reorderingContext.toIndex = draggedIndex
            // This keeps toIndex within range if the number of children shrank since it was set.
            if (reorderingContext.toIndex > order.size - 1) reorderingContext.toIndex = order.size - 1
            val heightOfDraggedItem = order.removeAt(draggedIndex)
            // After the removal, order holds size-1 items, so inserting at order.size appends. For
            // example, heights [40,60,50] with child 0 dragged to 2 become [60,50,40].
            targetCell = reorderingContext.toIndex.coerceIn(0, order.size)
            order.add(targetCell, heightOfDraggedItem)
        }

        val rowHeights = gridRowHeights(order, cols)
        val rowTops = gridRowTops(rowHeights, vSp)
        // These are the row tops of the unmoved order, used only to find where the dragged item
        // was picked up.
        val startRowTops = gridRowTops(gridRowHeights(heights, cols), vSp)
        // Where the dragged item was picked up; the item tracks the finger from there.
        val draggedLifted = if (draggedIndex < 0) {
            IntOffset.Zero
        } else {
            slotPosition(cols, cellWidth, hSp, startRowTops, draggedIndex)
        }

        // This array is indexed by slot rather than child index, and the reserved slot stays null
        // until the drop target fills it.
        val others = arrayOfNulls<Placeable>(measurables.size)
        var liftedShadow: Placeable? = null
        var cell = 0
        measurables.forEachIndexed { index, measurable ->
            if (index == draggedIndex) {
                // The dragged item is measured at the drop slot's size and placed separately.
                liftedShadow = measurable.measure(cellConstraints(cellWidth, slotHeight(rowHeights, cols, targetCell)))
                return@forEachIndexed
            }
            // Example: child 0 is dragged with targetCell 1, so child 1 goes to cell 0 and child 2
            // skips to cell 2.
            if (cell == targetCell) cell++ // keep the dragged item's slot reserved
            others[cell] = measurable.measure(cellConstraints(cellWidth, slotHeight(rowHeights, cols, cell)))
            cell++
        }
        liftedShadow?.let { shadow ->
            others[targetCell] = subcompose(GridSlot.DropTarget) {
                DropTargetCell(cellWidth, slotHeight(rowHeights, cols, targetCell))
            }.single().measure(cellConstraints(cellWidth, slotHeight(rowHeights, cols, targetCell)))
            // The lifted item's size and pickup position are stored so placement can compute its
            // centre.
            reorderingContext.dragTargetState = reorderingContext.dragTargetState.copy(
                measuredHeight = shadow.height,
                measuredWidth = shadow.width,
                dragPointOffset = Offset(draggedLifted.x.toFloat(), draggedLifted.y.toFloat()),
            )
        }

        val reorderables = others.mapIndexedNotNull { index, placeable ->
            placeable ?: return@mapIndexedNotNull null
            Reorderable(
                position = slotPosition(cols, cellWidth, hSp, rowTops, index),
                placeable = placeable,
            )
        }
        // Gaps are counted only between rows, and an empty grid gives 0 rather than a negative
        // height.
        val gridHeight = rowHeights.sum() + vSp * (rowHeights.size - 1).coerceAtLeast(0)

        layout(constraints.maxWidth, gridHeight.coerceAtLeast(0)) {
            // The last slot containing the drag point becomes toIndex, and the next layout pass
            // moves the drop target there. The drag point is the lifted item's centre.
            val dragPoint = reorderingContext.dragTargetState.run {
                // dragPointOffset is the pickup position and dragOffset the accumulated movement,
                // so this is the lifted item's current centre.
                dragPointOffset + dragOffset + Offset(measuredWidth / 2f, measuredHeight / 2f)
            }
            reorderables.forEachIndexed { index, reorderable ->
                if (reorderable.containsDragPoint(dragPoint)) {
                    // There is no break, so the last matching slot wins, and when no slot matches,
                    // toIndex keeps its previous value.
                    reorderingContext.toIndex = index
                }
                reorderable.placeable.placeRelative(reorderable.position, reorderable.zIndex)
            }
            // zIndex 1 draws the lifted item above the grid cells.
            liftedShadow?.placeRelative(
                position = draggedLifted + reorderingContext.dragTargetState.dragOffset.toIntOffset(),
                zIndex = 1f,
            )
        }
    }
}

@Composable
private fun DropTargetCell(widthPx: Int, heightPx: Int) {
    // Pixel sizes are divided by density so the dp sizes given to the Spacer match the cell.
    val density = LocalDensity.current.density
    Spacer(
        Modifier
            .size((widthPx / density).dp, (heightPx / density).dp)
            .border(1.dp, CrystalPalette.General.hover.current, IslandShape),
    )
}

/**
 * Fixed constraints force each child to the exact cell size, stretching shorter items to their
 * row's height.
 */
private fun cellConstraints(columnWidth: Int, rowHeight: Int) = Constraints.fixed(columnWidth, rowHeight)

/** Width each column gets after reserving the gaps between them. */
@VisibleForTesting
internal fun gridColumnWidth(gridWidth: Int, columns: Int, horizontalGap: Int): Int =
    ((gridWidth - horizontalGap * (columns - 1)) / columns).coerceAtLeast(0)

/** Row heights: each row sizes to its tallest cell. */
@VisibleForTesting
internal fun gridRowHeights(heights: List<Int>, columns: Int): List<Int> =
    heights.chunked(columns.coerceAtLeast(1)).map { it.maxOrNull() ?: 0 }

/** Vertical offset of every row, accumulating row heights and gaps. */
@VisibleForTesting
internal fun gridRowTops(rowHeights: List<Int>, verticalGap: Int): List<Int> {
    // For example, heights [40,60] with a gap of 8 give tops [0,48]; the trailing gap is never
    // used.
    var cursor = 0
    return rowHeights.map {
        val top = cursor
        cursor += it + verticalGap
        top
    }
}

/**
 * The slot's column comes from slot % columns and its row from slot / columns; with 3 columns, a
 * cell width of 92 and a gap of 12, slot 4 is at x = 104, y = rowTops[1].
 */
private fun slotPosition(
    columns: Int,
    cellWidth: Int,
    horizontalGap: Int,
    rowTops: List<Int>,
    slot: Int,
) = IntOffset(
    x = (slot % columns) * (cellWidth + horizontalGap),
    y = rowTops[slot / columns],
)

/**
 * Every cell in a row shares that row's height; for example, slot 4 in 3 columns reads row 1.
 */
private fun slotHeight(rowHeights: List<Int>, columns: Int, slot: Int) = rowHeights[slot / columns]
