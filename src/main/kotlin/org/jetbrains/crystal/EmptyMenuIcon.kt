package org.jetbrains.crystal

import androidx.compose.runtime.Composable

// Default menu icon: draws nothing.
internal val emptyMenuIcon: @Composable (Boolean) -> Unit = { expanded: Boolean ->
}
