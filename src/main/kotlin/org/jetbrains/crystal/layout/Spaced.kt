/*
 * Wraps Compose Row and Column so that a caller passes one Dp gap instead of building an
 * arrangement; everything else is passed straight through.
 */
package org.jetbrains.crystal.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * A Row with [space] between each two children.
 */
@Composable
fun SpacedRow(
    modifier: Modifier = Modifier,
    space: Dp,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    content: @Composable RowScope.() -> Unit,
) {
    // spacedBy puts the gap only between neighbours, never before the first or after the last
    // child, so a single child gets no space at all.
    Row(modifier, Arrangement.spacedBy(space), verticalAlignment, content)
}

/**
 * A Column with [space] between each two children.
 */
@Composable
fun SpacedColumn(
    modifier: Modifier = Modifier,
    space: Dp,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Alignment defaults to Start, the same default as a plain Column.
    Column(modifier, Arrangement.spacedBy(space), horizontalAlignment, content)
}
