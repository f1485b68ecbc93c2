/*
 * Defines the app's color tokens as constants grouped into nested objects. Grays holds base whites
 * and navy-based blacks at set alphas, and the other objects build paired ThemeColor values from
 * them and from literals for surfaces, text, borders, icons, accents, statuses, notifications and
 * blinking. Many entries copy a base color with a new alpha, so editing a base changes everything
 * built from it. Each nested object is initialized on first access, and within an object
 * properties are set in declaration order, so a derived value must stay below the value it reads.
 */
package org.jetbrains.crystal.theme

import androidx.compose.ui.graphics.Color

object CrystalPalette {

    object General {
        val windowBackground = ThemeColor(Color(0xFFEBEBEB), Color(0xFF262930))
        /**
         * The dark value is opaque black given 28% alpha, not a Grays entry, so it does not follow
         * changes to black15 or black100.
         */
        val islandBackground = ThemeColor(Grays.white64, Color(0xFF000000).copy(alpha = 0.28f))
        val secondaryIslandBackground = ThemeColor(Grays.white40, Grays.black15)
        val cardBackground = ThemeColor(Grays.white64, Grays.white3)
        val cardHover = ThemeColor(Grays.white85, Grays.white6)
        val splitCardHover = ThemeColor(Grays.white85, Grays.white3)
        val popupBackground = ThemeColor(Grays.white100, Color(0xFF121314).copy(alpha = 0.95f))
        /**
         * Private to General; its dark value repeats popupBackground's base color at 0.6 alpha
         * instead of 0.95.
         */
        private val notificationBackground = ThemeColor(Grays.white100, Color(0xFF121314).copy(alpha = 0.6f))

        val primaryBackground = ThemeColor(Grays.black12, Grays.white12)
        val secondaryBackground = ThemeColor(Grays.black6, Grays.white7)

        val primaryText = ThemeColor(Grays.black90, Grays.white93)
        val secondaryText = ThemeColor(Grays.black60, Grays.white53)
        val tertiaryText = ThemeColor(Grays.black28, Grays.white26)
        val searchTextSelection = ThemeColor(Color(0xFFFFB800).copy(alpha = .4f))

        val primaryBorder = ThemeColor(Grays.black20, Grays.white26)
        val popupBorder = ThemeColor(Grays.white100, Grays.white7)
        val secondaryBorder = ThemeColor(Grays.black12, Grays.white12)
        val tertiaryBorder = ThemeColor(Grays.black8, Grays.white7)

        val hover = ThemeColor(Grays.black6, Grays.white5)
        val secondaryHover = ThemeColor(Grays.black5, Grays.white3)

        val primaryIcon = ThemeColor(Grays.black90, Grays.white83)
        /**
         * This is the same value as secondaryText, so changing the secondary text color also
         * changes secondary icons.
         */
        val secondaryIcon = secondaryText
        val tertiaryIcon = ThemeColor(Grays.black20, Grays.white26)
    }

    object Grays {
        /**
         * Each WhiteN below is this white at N percent alpha, e.g. white64 has alpha 0.64.
         */
        val white100 = Color(0xFFFFFFFF)
        val white93 = white100.copy(alpha = 0.93f)
        val white85 = white100.copy(alpha = 0.85f)
        val white83 = white100.copy(alpha = 0.83f)
        val white64 = white100.copy(alpha = 0.64f)
        val white53 = white100.copy(alpha = 0.53f)
        val white40 = white100.copy(alpha = 0.4f)
        val white26 = white100.copy(alpha = 0.26f)
        val white20 = white100.copy(alpha = 0.2f)
        val white12 = white100.copy(alpha = 0.12f)

        //#FFFFFF linear-gradient(rgba(255, 255, 255, 0.07), rgba(255, 255, 255, 0.07))
        val white7 = white100.copy(alpha = 0.07f)
        val white6 = white100.copy(alpha = 0.06f)
        val white5 = white100.copy(alpha = 0.05f)
        val white3 = white100.copy(alpha = 0.03f)

        /**
         * Every BlackN except black15 is this navy base at N percent alpha, e.g. black28 has alpha
         * 0.28. black15 is based on pure black instead.
         */
        val black100 = Color(0xFF1D273D)
        val black90 = black100.copy(alpha = 0.9f)
        val black60 = black100.copy(alpha = 0.6f)
        val black40 = black100.copy(alpha = 0.4f)
        val black28 = black100.copy(alpha = 0.28f)
        val black20 = black100.copy(alpha = 0.2f)
        val black15 = Color(0xFF000000).copy(alpha = 0.15f)
        val black12 = black100.copy(alpha = 0.12f)
        val black8 = black100.copy(alpha = 0.08f)
        val black6 = black100.copy(alpha = 0.06f)
        val black5 = black100.copy(alpha = 0.05f)

        private val gray6 = Color(0xFF6C707E)
        private val gray11 = Color(0xFFCED0D6)
    }

    object Blues {
        val primaryAccent = ThemeColor(Color(0xFF548AF8), Color(0xFF406ED4))
        val primaryAccentHover = ThemeColor(Color(0xFF3F79EC), Color(0xFF527CD9))
        val secondaryAccent = ThemeColor(Color(0xFF2C64D1), Color(0xFF71A1FE))
        val secondaryAccentHover = ThemeColor(Color(0xFF3159A6), Color(0xFF8BB2FE))
    }

    object Statuses {
        val green = ThemeColor(Color(0xFF0EAB36), Color(0xFF78BE5E))
        val greenText = ThemeColor(Color(0xFF009926), Color(0xFFA8DE94))
        /**
         * The background and subtle variants derive from green at 20% and 10% alpha, so editing
         * green changes all three.
         */
        val greenBackground = ThemeColor(green.light.copy(alpha = .2f), green.dark.copy(alpha = .2f))
        val greenSubtleBackground = ThemeColor(green.light.copy(alpha = .1f), green.dark.copy(alpha = .1f))

        val red = ThemeColor(Color(0xFFE55765), Color(0xFFD14A6A))
        val redText = ThemeColor(Color(0xFFD24352), Color(0xFFE94A70))
        /**
         * Same pattern as green: both red backgrounds read red, not redText, so editing redText
         * leaves them unchanged.
         */
        val redBackground = ThemeColor(red.light.copy(alpha = .2f), red.dark.copy(alpha = .2f))
        val redSubtleBackground = ThemeColor(red.light.copy(alpha = .1f), red.dark.copy(alpha = .1f))

        /**
         * purple and purpleText hold the same literals but are separate values; purpleBackground
         * reads only the private purple, so editing purpleText leaves the background unchanged.
         */
        private val purple = ThemeColor(Color(0xFF834DF0), Color(0xFFB99BF8))
        val purpleText = ThemeColor(Color(0xFF834DF0), Color(0xFFB99BF8))
        val purpleBackground = ThemeColor(purple.light.copy(alpha = .2f), purple.dark.copy(alpha = .2f))


        val yellow = ThemeColor(Color(0xFFFFAF0F), Color(0xFFDDAA34))
        val yellowText = ThemeColor(Color(0xFFD76F00), Color(0xFFDDAA34))
        /**
         * Unlike green and red, neither yellow background reads yellow: the light side starts from
         * its own orange literal and the dark side repeats yellow's dark literal, so both must be
         * edited by hand.
         */
        val yellowBackground = ThemeColor(Color(0xFFF37D00).copy(alpha = .2f), Color(0xFFDDAA34).copy(alpha = 0.2f))
        val yellowSubtleBackground = ThemeColor(Color(0xFFF37D00).copy(alpha = .1f), Color(0xFFDDAA34).copy(alpha = 0.1f))

        /**
         * darkYellowBackground reads both darkYellow.light and darkYellow.dark, so it depends on
         * how the single-argument ThemeColor fills both sides from yellow.dark.
         */
        val darkYellow = ThemeColor(yellow.dark)
        val darkYellowBackground = ThemeColor(darkYellow.light.copy(alpha = 0.2f), darkYellow.dark.copy(alpha = 0.2f))

        val pink = ThemeColor(Color(0xFFEA368A))
    }

    object Notifications {
        /**
         * The dark literal is all zeros, so after copy it is black at 40% alpha.
         */
        val base = ThemeColor(Color.White.copy(alpha = .9f), Color(0x00000000).copy(alpha = .4f))

        /**
         * Color(Int) reads these six-digit literals with a zero alpha byte, but copy then sets
         * alpha, so the light value equals Grays.white93 and the dark value repeats the dark color
         * of General's notificationBackground.
         */
        val default = ThemeColor(Color(0xFFFFFF).copy(alpha = .93f), Color(0x121314).copy(alpha = .6f))
        /**
         * By the same rule this pair matches Grays.black20 and Grays.white26.
         */
        val defaultTint = ThemeColor(Color(0x1D273D).copy(alpha = .2f), Color(0xFFFFFF).copy(alpha = .26f))

        /**
         * 0x32000000 fits in an Int, so Color reads its top byte 0x32 as alpha, giving black at
         * about 20%, while the dark value is opaque black.
         */
        val shadow = ThemeColor(Color(0x32000000), Color(0xFF000000))
    }

    object Blinkers {
        /**
         * These hex literals fit in an Int, so their alpha byte is zero. Each is fully transparent
         * with the same RGB as the matching opaque color, and only alpha differs between the pair.
         */
        val transparent = ThemeColor(Color(0xFEFBFC), Color(0x201923))
        val opaque = ThemeColor(Color(0xFFFEFBFC), Color(0xFF201923))
    }
}
