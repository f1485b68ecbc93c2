package org.jetbrains.crystal

import androidx.compose.runtime.Composable

// Empty content for the link context menu.
internal val emptyLinkContextMenuContent: @Composable () -> Unit = {
}
