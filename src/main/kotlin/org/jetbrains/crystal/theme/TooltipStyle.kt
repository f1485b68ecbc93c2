package org.jetbrains.crystal.theme

import androidx.compose.ui.unit.Dp

/**
 * Styling of tooltips. With no [borderColor] the border takes [backgroundColor].
 */
data class TooltipStyle(
    val cornerRadius: Dp,
    val contentColor: ThemeColor,
    val backgroundColor: ThemeColor,
    val borderColor: ThemeColor?,
)
