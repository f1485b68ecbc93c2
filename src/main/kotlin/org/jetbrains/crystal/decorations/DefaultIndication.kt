package org.jetbrains.crystal.decorations

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.jetbrains.app.desktop.compose.getUnit
import org.jetbrains.crystal.theme.CrystalPalette
import org.jetbrains.crystal.theme.ThemeColor

private val DefaultIndicationColor = CrystalPalette.General.hover

/**
 * Computed once, when the file's values are first initialised.
 */
val DefaultIndicationCornerRadius = getUnit(0.5)

/**
 * Filled indication that stays transparent while idle and fills with backgroundColor when active.
 *
 * Idle is transparent, so backgroundColor appears only when active. focused is passed through
 * unchanged.
 */
@Composable
fun rememberDefaultIndication(
    cornerRadius: Dp = DefaultIndicationCornerRadius,
    backgroundColor: ThemeColor = DefaultIndicationColor,
    focused: State<Boolean>? = null
): FilledIndicationFactory = rememberFilledIndication(
    cornerRadius = cornerRadius,
    idleColor = ThemeColor(Color.Transparent),
    activeColor = backgroundColor,
    focused = focused
)
