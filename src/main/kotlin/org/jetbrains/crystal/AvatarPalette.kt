/*
 * Supplies the avatar gradient table as nine start/end pairs, each plain Color wrapped in a
 * ThemeColor so Avatar can read it through current.
 */
package org.jetbrains.crystal

import androidx.compose.ui.graphics.Color

import org.jetbrains.crystal.theme.ThemeColor

object AvatarPalette : ColorPalette {

    /**
     * Avatar draws the first color of a pair at the bottom-left and the second at the top-right.
     */
    override val gradients: List<Pair<ThemeColor, ThemeColor>> =
        listOf(
            Color(0xFFE08855) to Color(0xFFE9806F),
            Color(0xFFB08B14) to Color(0xFFBB7F19),
            Color(0xFFA1A359) to Color(0xFF87AA59),
            Color(0xFF3B92B8) to Color(0xFF6183EC),
            Color(0xFF3574F0) to Color(0xFF7A64F0),
            Color(0xFFC84D8F) to Color(0xFFA956CF),
            Color(0xFF955AE0) to Color(0xFFA84DE0),
            Color(0xFF24A394) to Color(0xFF279CCD),
            Color(0xFF5FAD65) to Color(0xFF3D968B)
        ).map { (from, to) -> ThemeColor(from) to ThemeColor(to) }
}
