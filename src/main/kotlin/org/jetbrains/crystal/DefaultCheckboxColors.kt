/*
 * Supplies Material checkbox colors, each returned as a State<Color> whose target depends on the
 * enabled flag and the toggle state; On and Indeterminate both use the checked colors. While the
 * checkbox is enabled, box and border colors animate with a tween, and while it is disabled they
 * switch straight to the disabled color. The checkmark override receives no enabled flag, so the
 * two-argument overload stores one in a field that the override then reads to choose between a
 * tween and a snap.
 */
package org.jetbrains.crystal

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.material.CheckboxColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.state.ToggleableState

internal class DefaultCheckboxColors(
    private val checkedBorderColor: Color,
    private val checkedBoxColor: Color,
    private val checkedCheckmarkColor: Color,
    private val uncheckedBorderColor: Color,
    private val uncheckedBoxColor: Color,
    private val uncheckedCheckmarkColor: Color,
    private val disabledCheckedBorderColor: Color,
    private val disabledCheckedBoxColor: Color,
    private val disabledUncheckedBorderColor: Color,
    private val disabledUncheckedBoxColor: Color,
) : CheckboxColors {

    /**
     * Enabled state last passed to checkmarkColor(enabled, state).
     * When true, the checkmark color animates with a tween
     * (100 ms for ToggleableState.Off, 50 ms otherwise);
     * when false, it snaps to the target color.
     */
    private var enabledStateForCheckmarkColor: Boolean = true // overwritten in checkmarkColor(enabled, state)

    @Composable
    fun checkmarkColor(enabled: Boolean, state: ToggleableState): State<Color> {
        // This field is shared by every caller of this instance, so a later call to the
        // one-argument override reuses whichever value was stored last.
        enabledStateForCheckmarkColor = enabled
        return checkmarkColor(state)
    }

    @Composable
    override fun checkmarkColor(state: ToggleableState): State<Color> {
        val target = if (state == ToggleableState.Off) {
            uncheckedCheckmarkColor
        } else {
            checkedCheckmarkColor
        }
        // Moving to Off takes 100 ms, while moving to On or Indeterminate takes 50 ms, so
        // unchecking fades twice as slowly.
        val duration = if (state == ToggleableState.Off) 100 else 50
        return animateColorAsState(
            target,
            if (enabledStateForCheckmarkColor) tween(durationMillis = duration)
            else snap()
        )
    }

    @Composable
    override fun boxColor(enabled: Boolean, state: ToggleableState): State<Color> {
        val target = if (enabled) {
            when (state) {
                // Indeterminate shares the checked fill, so only the checkmark color can tell it
                // apart from On.
                ToggleableState.On, ToggleableState.Indeterminate -> checkedBoxColor
                ToggleableState.Off -> uncheckedBoxColor
            }
        } else {
            when (state) {
                ToggleableState.On, ToggleableState.Indeterminate -> disabledCheckedBoxColor
                ToggleableState.Off -> disabledUncheckedBoxColor
            }
        }
        return if (enabled) {
            val duration = if (state == ToggleableState.Off) 100 else 50
            animateColorAsState(target, tween(durationMillis = duration))
        } else {
            // When disabled, no animation runs: the returned state simply holds the new target, so
            // the color changes on the next recomposition.
            rememberUpdatedState(target)
        }
    }

    @Composable
    override fun borderColor(enabled: Boolean, state: ToggleableState): State<Color> {
        val target = if (enabled) {
            when (state) {
                ToggleableState.On, ToggleableState.Indeterminate -> checkedBorderColor
                ToggleableState.Off -> uncheckedBorderColor
            }
        } else {
            when (state) {
                ToggleableState.On, ToggleableState.Indeterminate -> disabledCheckedBorderColor
                ToggleableState.Off -> disabledUncheckedBorderColor
            }
        }
        // Uses the same timing as boxColor, so the border and the fill move together.
        return if (enabled) {
            val duration = if (state == ToggleableState.Off) 100 else 50
            animateColorAsState(target, tween(durationMillis = duration))
        } else {
            rememberUpdatedState(target)
        }
    }
}
