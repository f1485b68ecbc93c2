/*
 * Draws rounded, theme-colored card containers. Island reads the island color from
 * LocalIslandColor and animates changes to it. It then adds an optional border, the background,
 * inner padding and full width to the caller's modifier before placing the content in a Box.
 * SectionIsland is the same container with more vertical padding by default. Providing another
 * LocalIslandColor higher in the tree recolors, with animation, every Island below it.
 */
package org.jetbrains.crystal

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jetbrains.app.desktop.compose.unit
import org.jetbrains.crystal.animations.defaultTween
import org.jetbrains.crystal.theme.CrystalPalette
import org.jetbrains.crystal.theme.ThemeColor

public val IslandCornerRadius: Dp = 1.25.unit

public val IslandShape: RoundedCornerShape = RoundedCornerShape(IslandCornerRadius)

private val IslandBorderWidth: Dp = 1.dp

private val DefaultIslandPadding: PaddingValues = PaddingValues(1.unit)

private val SectionIslandPadding: PaddingValues = PaddingValues(horizontal = 1.unit, vertical = 1.5.unit)

/**
 * Islands use this default when no provider sits above them. Readers recompose when a provided
 * value changes.
 */
public val LocalIslandColor: ProvidableCompositionLocal<ThemeColor> = compositionLocalOf { CrystalPalette.General.islandBackground }

@Composable
public fun Island(
    modifier: Modifier = Modifier,
    padding: PaddingValues = DefaultIslandPadding,
    contentAlignment: Alignment = Alignment.TopStart,
    shape: RoundedCornerShape = IslandShape,
    borderColor: Color = Color.Unspecified,
    content: @Composable BoxScope.() -> Unit
) {
    val islandColor = LocalIslandColor.current
    // A color change eases from the old value to the new one instead of jumping. On first
    // composition the animation starts at the target color.
    val animatedIslandColor by animateColorAsState(islandColor.current, defaultTween())

    // Border and background come before padding, so they cover the padded area and the padding
    // only insets the content.
    Box(
        modifier = modifier
            .let {
                // The border is only drawn when a color is given
                if (borderColor == Color.Unspecified) {
                    it
                } else {
                    // The border uses the same shape as the background, so its outline follows the
                    // rounded corners.
                    it.border(IslandBorderWidth, borderColor, shape)
                }
            }
            .background(animatedIslandColor, shape)
            .padding(padding)
            .fillMaxWidth(),
        contentAlignment = contentAlignment
    ) {
        content()
    }
}

@Composable
public fun SectionIsland(
    modifier: Modifier = Modifier,
    padding: PaddingValues = SectionIslandPadding,
    content: @Composable () -> Unit
) {
    // Only modifier and padding are passed, so a section island always uses IslandShape, TopStart
    // alignment and no border.
    Island(
        modifier = modifier,
        padding = padding
    ) {
        content()
    }
}
