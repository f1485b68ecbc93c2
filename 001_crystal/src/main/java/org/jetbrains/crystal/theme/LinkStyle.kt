package org.jetbrains.crystal.theme

import androidx.compose.ui.text.style.TextDecoration

/**
 * Data class, so equality covers both colours and the decoration.
 */
public data class LinkStyle(
  val color: ThemeColor,
  val hoverColor: ThemeColor,
  val textDecoration: TextDecoration,
)
