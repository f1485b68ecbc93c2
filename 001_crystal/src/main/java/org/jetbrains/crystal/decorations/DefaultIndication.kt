package org.jetbrains.crystal.decorations

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.jetbrains.app.desktop.compose.getUnit
import org.jetbrains.crystal.theme.CrystalPalette
import org.jetbrains.crystal.theme.ThemeColor

private val DefaultIndicationColor = CrystalPalette.General.hover
val DefaultIndicationCornerRadius = getUnit(0.5)

/**
 * Filled indication that stays transparent while idle and fills with backgroundColor when active.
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
