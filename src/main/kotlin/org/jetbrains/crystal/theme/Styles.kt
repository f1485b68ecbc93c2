/*
 * Supplies composition-local style defaults for menus, links, blinkers and tooltips, built from
 * CrystalPalette colors and sizes passed through getUnit(). A composable reads a local, and an
 * enclosing provider can replace any of these values.
 */
package org.jetbrains.crystal.theme

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.text.style.TextDecoration

import com.jetbrains.app.desktop.compose.getUnit

/**
 * These defaults apply only where no value is provided; colors stay ThemeColor, so each one is
 * resolved against the current theme when read.
 */
val LocalMenuStyle = compositionLocalOf {
    // Unlike the other colors, contentColor pairs the light and dark themes' onBackground
    // directly. The two-argument PaddingValues is horizontal then vertical, so items get 1.25 by
    // 0.25 units and the separator only vertical space.
    MenuStyle(
            backgroundColor = CrystalPalette.General.popupBackground,
            borderColor = CrystalPalette.General.popupBorder,
            indicationColor = CrystalPalette.General.secondaryBackground,
            contentColor = ThemeColor(crystalLightTheme.onBackground, crystalDarkTheme.onBackground),
            cornerRadius = 0.5.getUnit(),
            itemPaddingValues = PaddingValues(1.25.getUnit(), 0.25.getUnit()),
            paddingValues = PaddingValues(1.5.getUnit(), 1.getUnit()),
            separatorColor = CrystalPalette.General.tertiaryBorder,
            separatorPadding = PaddingValues(0.getUnit(), 0.75.getUnit()),
            unsafeIndicationColor = CrystalPalette.Statuses.redBackground,
            unsafeContentColor = CrystalPalette.Statuses.redText)
}

val LocalLinkStyle = compositionLocalOf {
    // Links are undecorated until hovered, then underlined.
    LinkStyle(color = CrystalPalette.Blues.secondaryAccent, textDecoration = TextDecoration.None, hoverTextDecoration = TextDecoration.Underline)
}

val LocalBlinkerStyle = compositionLocalOf {
    // Size is 2.5 units, set alongside a transparent and an opaque palette color.
    BlinkerStyle(transparentColor = CrystalPalette.Blinkers.transparent, opaqueColor = CrystalPalette.Blinkers.opaque, size = 2.5.getUnit())
}

val LocalTooltipStyle = compositionLocalOf {
    // Shares the menu's 0.5-unit corner and popup background and border, so tooltips and menus
    // look alike.
    TooltipStyle(
            cornerRadius = 0.5.getUnit(),
            contentColor = CrystalPalette.General.primaryText,
            backgroundColor = CrystalPalette.General.popupBackground,
            borderColor = CrystalPalette.General.popupBorder)
}
