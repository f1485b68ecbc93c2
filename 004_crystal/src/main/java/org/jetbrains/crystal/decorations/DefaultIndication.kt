package org.jetbrains.crystal.decorations

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.jetbrains.app.desktop.compose.getUnit
import org.jetbrains.crystal.theme.CrystalPalette
import org.jetbrains.crystal.theme.ThemeColor

/**
 * Computed once, when the file's values are first initialised.
 */
private val DefaultIndicationCornerRadius = getUnit(0.5)

fun getDefaultIndicationCornerRadius(): Dp = DefaultIndicationCornerRadius

private val DefaultIndicationColor = CrystalPalette.General.hover

/**
 * Idle is transparent, so backgroundColor appears only when active. focused is passed through
 * unchanged.
 */
@Composable
fun rememberDefaultIndication(
    cornerRadius: Dp = DefaultIndicationCornerRadius,
    backgroundColor: ThemeColor = DefaultIndicationColor,
    focused: State<Boolean>? = null,
) = rememberFilledIndication(
    cornerRadius = cornerRadius,
    idleColor = ThemeColor(Color.Transparent),
    activeColor = backgroundColor,
    focused = focused
)
