/*
 * Checks that the Crystal theme's colours and style composition locals resolve from the
 * MaterialTheme colours in scope. Each test composes content with the compose rule and copies
 * values read inside the composition into local variables. It then asserts on them in runOnIdle,
 * once composition has settled. The first test switches the colours from light to dark to force
 * recomposition and re-reads the same values. The second reads only the default style locals under
 * the dark colours.
 */
package org.jetbrains.crystal

import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import org.jetbrains.crystal.theme.BlinkerStyle
import org.jetbrains.crystal.theme.CrystalPalette
import org.jetbrains.crystal.theme.LinkStyle
import org.jetbrains.crystal.theme.LocalBlinkerStyle
import org.jetbrains.crystal.theme.LocalLinkStyle
import org.jetbrains.crystal.theme.LocalMenuStyle
import org.jetbrains.crystal.theme.LocalTooltipStyle
import org.jetbrains.crystal.theme.MenuStyle
import org.jetbrains.crystal.theme.TooltipStyle
import org.jetbrains.crystal.theme.WithContentColor
import org.jetbrains.crystal.theme.crystalDarkTheme
import org.jetbrains.crystal.theme.crystalLightTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class ThemeTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun themeColorAndContentColorFollowTheMaterialTheme() {
        val secondaryText = CrystalPalette.General.secondaryText
        // Held in snapshot state, so assigning it inside runOnIdle recomposes the MaterialTheme
        // with the new colours before the next runOnIdle block runs.
        var colors by mutableStateOf(crystalLightTheme)
        // Sentinels that differ from every expected palette value, so an assertion fails if the
        // composition never wrote them; -1f lies outside the 0..1 alpha range.
        var resolved = Color.Unspecified
        var contentColor = Color.Unspecified
        var contentAlpha = -1f
        rule.setContent {
            MaterialTheme(colors = colors) {
                // Read through current, so the result depends on the theme colours in scope rather
                // than being fixed.
                resolved = secondaryText.current
                WithContentColor(secondaryText) {
                    contentColor = LocalContentColor.current
                    contentAlpha = LocalContentAlpha.current
                }
            }
        }

        rule.runOnIdle {
            assertEquals(CrystalPalette.Grays.black60, resolved)
            assertEquals(CrystalPalette.Grays.black60, contentColor)
            // The expected alpha is the colour's own alpha channel, not a separate content-alpha
            // constant.
            assertEquals(CrystalPalette.Grays.black60.alpha, contentAlpha)
            // The next runOnIdle waits for the recomposition this assignment triggers, so it sees
            // the dark values.
            colors = crystalDarkTheme
        }
        rule.runOnIdle {
            assertEquals(CrystalPalette.Grays.white53, resolved)
            assertEquals(CrystalPalette.Grays.white53, contentColor)
            assertEquals(CrystalPalette.Grays.white53.alpha, contentAlpha)
        }
    }

    @Test
    fun styleLocalsHaveDefaults() {
        // The composition assigns these before runOnIdle reads them; reading one still unassigned
        // would throw UninitializedPropertyAccessException.
        lateinit var menu: MenuStyle
        lateinit var link: LinkStyle
        lateinit var blinker: BlinkerStyle
        lateinit var tooltip: TooltipStyle
        var menuContent = Color.Unspecified
        rule.setContent {
            MaterialTheme(colors = crystalDarkTheme) {
                menu = LocalMenuStyle.current
                // The menu's content colour is itself a theme-dependent value, so it must be
                // resolved inside the composition; it is expected to match the dark colours'
                // onBackground.
                menuContent = menu.contentColor.current
                link = LocalLinkStyle.current
                blinker = LocalBlinkerStyle.current
                tooltip = LocalTooltipStyle.current
            }
        }

        rule.runOnIdle {
            assertEquals(crystalDarkTheme.onBackground, menuContent)
            assertEquals(CrystalPalette.General.popupBackground, menu.backgroundColor)
            assertEquals(CrystalPalette.Statuses.redText, menu.unsafeContentColor)
            assertEquals(CrystalPalette.Blues.secondaryAccent, link.hoverColor)
            assertEquals(TextDecoration.Underline, link.hoverTextDecoration)
            assertEquals(CrystalPalette.Blinkers.opaque, blinker.opaqueColor)
            assertEquals(20.dp, blinker.size)
            assertEquals(CrystalPalette.General.popupBorder, tooltip.borderColor)
        }
    }
}
