/*
 * Holds the colors, corner radius and paddings used to draw a dropdown menu. Each color is a
 * ThemeColor picked by the light or dark theme, and the dropdown's rounded shape is derived from
 * the radius.
 */
package org.jetbrains.crystal.theme

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.Dp

data class MenuStyle(
    val backgroundColor: ThemeColor,
    val borderColor: ThemeColor,
    val indicationColor: ThemeColor,
    val contentColor: ThemeColor,
    val cornerRadius: Dp,
    val paddingValues: PaddingValues,
    val itemPaddingValues: PaddingValues,
    val separatorColor: ThemeColor,
    val separatorPadding: PaddingValues,
    val unsafeIndicationColor: ThemeColor,
    val unsafeContentColor: ThemeColor
) {
    /**
     * A new shape is built on each read, so it always follows cornerRadius, and all four corners
     * share that one radius.
     */
    val dropdownShape: RoundedCornerShape
        get() = RoundedCornerShape(cornerRadius)
}
