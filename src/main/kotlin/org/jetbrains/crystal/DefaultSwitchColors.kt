/*
 * Holds eight fixed colors and picks one thumb or track color from the enabled and checked flags,
 * returning it through rememberUpdatedState so the same State object is kept across recompositions
 * while its value follows the current flags.
 */
package org.jetbrains.crystal

import androidx.compose.material.SwitchColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

/**
 * The [SwitchColors] built by [SwitchDefaults.colors]: one thumb and one track color for each
 * enabled and checked state.
 */
internal class DefaultSwitchColors(
    private val checkedThumbColor: Color,
    private val checkedTrackColor: Color,
    private val uncheckedThumbColor: Color,
    private val uncheckedTrackColor: Color,
    private val disabledCheckedThumbColor: Color,
    private val disabledCheckedTrackColor: Color,
    private val disabledUncheckedThumbColor: Color,
    private val disabledUncheckedTrackColor: Color,
) : SwitchColors {

    /**
     * Enabled is tested first, so a disabled switch always shows one of the two disabled thumb
     * colors, whatever its checked state.
     */
    @Composable
    override fun thumbColor(enabled: Boolean, checked: Boolean): State<Color> = rememberUpdatedState(
        if (enabled) {
            if (checked) checkedThumbColor else uncheckedThumbColor
        } else {
            if (checked) disabledCheckedThumbColor else disabledUncheckedThumbColor
        }
    )

    /**
     * Uses the same enabled-then-checked choice as the thumb, so enabled=false and checked=true
     * gives disabledCheckedTrackColor.
     */
    @Composable
    override fun trackColor(enabled: Boolean, checked: Boolean): State<Color> = rememberUpdatedState(
        if (enabled) {
            if (checked) checkedTrackColor else uncheckedTrackColor
        } else {
            if (checked) disabledCheckedTrackColor else disabledUncheckedTrackColor
        }
    )
}
