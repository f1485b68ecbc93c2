/*
 * Counts unfinished press, hover and focus interactions from a flow, maps each count to a flag on
 * the node, and redraws the node only when a flag changes.
 */
package org.jetbrains.crystal.decorations

import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.node.invalidateDraw
import kotlinx.coroutines.flow.FlowCollector

internal class IndicationFlowCollector(
    private val node: AbstractIndicationNode
) : FlowCollector<Interaction> {
    /**
     * Counters rather than booleans let overlapping interactions stack: two Press events and one
     * Release leave pressCount at 1, so the node stays pressed.
     */
    private var pressCount = 0
    private var hoverCount = 0
    private var focusCount = 0

    override suspend fun emit(value: Interaction) {
        when (value) {
            // Press
            is PressInteraction.Press -> pressCount++

            is PressInteraction.Release -> pressCount--

            is PressInteraction.Cancel -> pressCount--

            // Hover
            is HoverInteraction.Enter -> hoverCount++

            is HoverInteraction.Exit -> hoverCount--

            // Focus
            is FocusInteraction.Focus -> focusCount++

            is FocusInteraction.Unfocus -> focusCount--
        }

        // A state is active while at least one of its interactions has not ended.
        val pressed = pressCount > 0
        val hovered = hoverCount > 0
        val focused = focusCount > 0

        // Collects all flag changes so that draw is invalidated at most once per emission, and not
        // at all when, for example, a second Enter arrives while already hovered.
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

        if (invalidateNeeded) {
            node.invalidateDraw()
        }
    }
}
