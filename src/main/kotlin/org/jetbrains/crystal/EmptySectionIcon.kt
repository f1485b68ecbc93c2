package org.jetbrains.crystal

import androidx.compose.runtime.Composable

// Default section icon: draws nothing.
internal val emptySectionIcon: @Composable (Boolean) -> Unit = { _: Boolean ->
}
