package org.jetbrains.crystal.theme

import androidx.compose.material.Colors
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.ui.text.font.FontFamily

/**
 * The library's Material colours for the light theme.
 */
val crystalLightTheme: Colors = lightColors()

/**
 * The library's Material colours for the dark theme.
 */
val crystalDarkTheme: Colors = darkColors()

/**
 * The font of code, preformatted text and avatar initials.
 */
val monospaceFontFamily: FontFamily = FontFamily.Monospace
