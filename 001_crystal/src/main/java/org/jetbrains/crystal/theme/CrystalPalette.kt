package org.jetbrains.crystal.theme

import androidx.compose.ui.graphics.Color

object CrystalPalette {

    object General {
        val WindowBackground = ThemeColor(Color(0xFFEBEBEB), Color(0xFF262930))
        val IslandBackground = ThemeColor(Grays.White64, Color(0xFF000000).copy(alpha = 0.28f))
        val SecondaryIslandBackground = ThemeColor(Grays.White40, Grays.Black15)
        val CardBackground = ThemeColor(Grays.White64, Grays.White3)
        val CardHover = ThemeColor(Grays.White85, Grays.White6)
        val SplitCardHover = ThemeColor(Grays.White85, Grays.White3)
        val PopupBackground = ThemeColor(Grays.White100, Color(0xFF121314).copy(alpha = 0.95f))
        private val NotificationBackground = ThemeColor(Grays.White100, Color(0xFF121314).copy(alpha = 0.6f))

        val PrimaryBackground = ThemeColor(Grays.Black12, Grays.White12)
        val SecondaryBackground = ThemeColor(Grays.Black6, Grays.White7)

        val PrimaryText = ThemeColor(Grays.Black90, Grays.White93)
        val SecondaryText = ThemeColor(Grays.Black60, Grays.White53)
        val TertiaryText = ThemeColor(Grays.Black28, Grays.White26)
        val SearchTextSelection = ThemeColor(Color(0xFFFFB800).copy(alpha = .4f))

        val PrimaryBorder = ThemeColor(Grays.Black20, Grays.White26)
        val PopupBorder = ThemeColor(Grays.White100, Grays.White7)
        val SecondaryBorder = ThemeColor(Grays.Black12, Grays.White12)
        val TertiaryBorder = ThemeColor(Grays.Black8, Grays.White7)

        val Hover = ThemeColor(Grays.Black6, Grays.White5)
        val SecondaryHover = ThemeColor(Grays.Black5, Grays.White3)

        val PrimaryIcon = ThemeColor(Grays.Black90, Grays.White83)
        /**
         * This is the same value as SecondaryText, so changing the secondary text color also
         * changes secondary icons.
         */
        val SecondaryIcon = SecondaryText
        val TertiaryIcon = ThemeColor(Grays.Black20, Grays.White26)
    }

    object Grays {
        /**
         * Each WhiteN below is this white at N percent alpha, e.g. White64 has alpha 0.64.
         */
        val White100 = Color(0xFFFFFFFF)
        val White93 = White100.copy(alpha = 0.93f)
        val White85 = White100.copy(alpha = 0.85f)
        val White83 = White100.copy(alpha = 0.83f)
        val White64 = White100.copy(alpha = 0.64f)
        val White53 = White100.copy(alpha = 0.53f)
        val White40 = White100.copy(alpha = 0.4f)
        val White26 = White100.copy(alpha = 0.26f)
        val White20 = White100.copy(alpha = 0.2f)
        val White12 = White100.copy(alpha = 0.12f)

        //#FFFFFF linear-gradient(rgba(255, 255, 255, 0.07), rgba(255, 255, 255, 0.07))
        val White7 = White100.copy(alpha = 0.07f)
        val White6 = White100.copy(alpha = 0.06f)
        val White5 = White100.copy(alpha = 0.05f)
        val White3 = White100.copy(alpha = 0.03f)

        /**
         * Every BlackN except Black15 is this navy base at N percent alpha, e.g. Black28 has alpha
         * 0.28. Black15 is based on pure black instead.
         */
        val Black100 = Color(0xFF1D273D)
        val Black90 = Black100.copy(alpha = 0.9f)
        val Black60 = Black100.copy(alpha = 0.6f)
        val Black40 = Black100.copy(alpha = 0.4f)
        val Black28 = Black100.copy(alpha = 0.28f)
        val Black20 = Black100.copy(alpha = 0.2f)
        val Black15 = Color(0xFF000000).copy(alpha = 0.15f)
        val Black12 = Black100.copy(alpha = 0.12f)
        val Black8 = Black100.copy(alpha = 0.08f)
        val Black6 = Black100.copy(alpha = 0.06f)
        val Black5 = Black100.copy(alpha = 0.05f)

        private val Gray6 = Color(0xFF6C707E)
        private val Gray11 = Color(0xFFCED0D6)
    }

    object Blues {
        val PrimaryAccent = ThemeColor(Color(0xFF548AF8), Color(0xFF406ED4))
        val PrimaryAccentHover = ThemeColor(Color(0xFF3F79EC), Color(0xFF527CD9))
        val SecondaryAccent = ThemeColor(Color(0xFF2C64D1), Color(0xFF71A1FE))
        val SecondaryAccentHover = ThemeColor(Color(0xFF3159A6), Color(0xFF8BB2FE))
    }

    object Statuses {
        val Green = ThemeColor(Color(0xFF0EAB36), Color(0xFF78BE5E))
        val GreenText = ThemeColor(Color(0xFF009926), Color(0xFFA8DE94))
        /**
         * The background and subtle variants derive from Green at 20% and 10% alpha, so editing
         * Green changes all three.
         */
        val GreenBackground = ThemeColor(Green.light.copy(alpha = .2f), Green.dark.copy(alpha = .2f))
        val GreenSubtleBackground = ThemeColor(Green.light.copy(alpha = .1f), Green.dark.copy(alpha = .1f))

        val Red = ThemeColor(Color(0xFFE55765), Color(0xFFD14A6A))
        val RedText = ThemeColor(Color(0xFFD24352), Color(0xFFE94A70))
        val RedBackground = ThemeColor(Red.light.copy(alpha = .2f), Red.dark.copy(alpha = .2f))
        val RedSubtleBackground = ThemeColor(Red.light.copy(alpha = .1f), Red.dark.copy(alpha = .1f))

        private val Purple = ThemeColor(Color(0xFF834DF0), Color(0xFFB99BF8))
        val PurpleText = ThemeColor(Color(0xFF834DF0), Color(0xFFB99BF8))
        val PurpleBackground = ThemeColor(Purple.light.copy(alpha = .2f), Purple.dark.copy(alpha = .2f))


        val Yellow = ThemeColor(Color(0xFFFFAF0F), Color(0xFFDDAA34))
        val YellowText = ThemeColor(Color(0xFFD76F00), Color(0xFFDDAA34))
        val YellowBackground = ThemeColor(Color(0xFFF37D00).copy(alpha = .2f), Color(0xFFDDAA34).copy(alpha = 0.2f))
        val YellowSubtleBackground = ThemeColor(Color(0xFFF37D00).copy(alpha = .1f), Color(0xFFDDAA34).copy(alpha = 0.1f))

        val DarkYellow = ThemeColor(Yellow.dark)
        val DarkYellowBackground = ThemeColor(DarkYellow.light.copy(alpha = 0.2f), DarkYellow.dark.copy(alpha = 0.2f))

        val Pink = ThemeColor(Color(0xFFEA368A))
    }

    object Notifications {
        /**
         * The dark color ends up as black at 40% alpha once copy sets the alpha.
         */
        val Base = ThemeColor(Color.White.copy(alpha = .9f), Color(0x00000000).copy(alpha = .4f))

        /**
         * These are Int literals with a zero alpha byte. copy(alpha) sets the final alpha, so
         * light is white at 93% and dark is 0x121314 at 60%.
         */
        val Default = ThemeColor(Color(0xFFFFFF).copy(alpha = .93f), Color(0x121314).copy(alpha = .6f))
        val DefaultTint = ThemeColor(Color(0x1D273D).copy(alpha = .2f), Color(0xFFFFFF).copy(alpha = .26f))

        /**
         * Alpha byte 0x32 is 50/255, about 20% black in light. Dark is fully opaque black.
         */
        val Shadow = ThemeColor(Color(0x32000000), Color(0xFF000000))
    }

    object Blinkers {
        /**
         * These hex literals fit in an Int, so their alpha byte is zero. Each is fully transparent
         * with the same RGB as the matching Opaque color, and only alpha differs between the pair.
         */
        val Transparent = ThemeColor(Color(0xFEFBFC), Color(0x201923))
        val Opaque = ThemeColor(Color(0xFFFEFBFC), Color(0xFF201923))
    }
}
