package org.jetbrains.crystal.theme

import androidx.compose.ui.text.style.TextDecoration

/**
 * Styling of links.
 */
data class LinkStyle(
        val color: ThemeColor,
        val textDecoration: TextDecoration,
        val hoverTextDecoration: TextDecoration
)
