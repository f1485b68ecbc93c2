package org.jetbrains.crystal.theme

import androidx.compose.ui.text.style.TextDecoration

/**
 * Styling of links.
 *
 * Data class, so equality covers both colours and both decorations.
 */
public data class LinkStyle(
  val color: ThemeColor,
  val hoverColor: ThemeColor = color,
  val textDecoration: TextDecoration,
  val hoverTextDecoration: TextDecoration = textDecoration,
)
