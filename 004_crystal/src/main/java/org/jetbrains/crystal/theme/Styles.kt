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
    MenuStyle(
            background = CrystalPalette.General.popupBackground,
            border = CrystalPalette.General.popupBorder,
            itemBackground = CrystalPalette.General.secondaryBackground,
            itemForeground = ThemeColor(crystalLightTheme.onBackground, crystalDarkTheme.onBackground),
            shadowElevation = 1.getUnit(),
            itemPadding = PaddingValues(1.25.getUnit(), 0.25.getUnit()),
            backgroundPadding = PaddingValues(1.5.getUnit(), 1.getUnit()),
            itemBorder = CrystalPalette.General.tertiaryBorder,
            separatorPadding = PaddingValues(0.getUnit(), 0.75.getUnit()),
            deleteItemBackground = CrystalPalette.Statuses.redBackground,
            deleteItemForeground = CrystalPalette.Statuses.redText)
}

val LocalLinkStyle = compositionLocalOf {
    // Links are undecorated until hovered, then underlined.
    LinkStyle(color = CrystalPalette.Blues.secondaryAccent, textDecoration = TextDecoration.None, hoverTextDecoration = TextDecoration.Underline)
}

val LocalBlinkerStyle = compositionLocalOf {
    BlinkerStyle(color = CrystalPalette.Blinkers.transparent, highlightColor = CrystalPalette.Blinkers.opaque, width = 2.5.getUnit())
}
