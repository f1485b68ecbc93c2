package org.jetbrains.crystal.decorations

import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.invalidateDraw
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * Counts rather than booleans, so overlapping interactions of one kind keep the flag set until the
 * last of them ends.
 */
internal class IndicationFlowCollector(
    private val pressCount: Ref.IntRef,
    private val hoverCount: Ref.IntRef,
    private val focusCount: Ref.IntRef,
    private val node: AbstractIndicationNode
) : FlowCollector<Interaction> {
    override suspend fun emit(value: Interaction) {
        // Interactions not listed here leave every count unchanged.
        when (value) {
            // Press
            is PressInteraction.Press -> pressCount.element++

            is PressInteraction.Release -> pressCount.element--

            is PressInteraction.Cancel -> pressCount.element--

            // Hover
            is HoverInteraction.Enter -> hoverCount.element++

            is HoverInteraction.Exit -> hoverCount.element--

            // Focus
            is FocusInteraction.Focus -> focusCount.element++

            is FocusInteraction.Unfocus -> focusCount.element--
        }

        val pressed = pressCount.element > 0
        val hovered = hoverCount.element > 0
        val focused = focusCount.element > 0

        // Redraw only when a flag actually flips, so repeated events of an already active kind
        // cost nothing.
        var invalidateNeeded = false

        if (node.isPressed != pressed) {
            node.isPressed = pressed
            invalidateNeeded = true
        }

        if (node.isHovered != hovered) {
            node.isHovered = hovered
            invalidateNeeded = true
        }

        if (node.isFocused != focused) {
            node.isFocused = focused
            invalidateNeeded = true
        }

        // The node must also be a DrawModifierNode, or this cast throws.
        if (invalidateNeeded) {
            (node as DrawModifierNode).invalidateDraw()
        }
    }
}
