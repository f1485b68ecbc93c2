package org.jetbrains.crystal.decorations

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.invalidateDraw
import kotlinx.coroutines.launch

/**
 * Tracks press, hover and focus from an interaction source; subclasses read the flags when
 * drawing.
 */
@OptIn(ExperimentalFoundationApi::class)
abstract class AbstractIndicationNode(private val interactionSource: InteractionSource): Modifier.Node(), DrawModifierNode {

    protected var isFocused = false
    protected var isPressed = false
    protected var isHovered = false

    override fun onAttach() {
        // The collector runs in the node's coroutine scope, so it ends when the node is detached.
        coroutineScope.launch {
            // Counters track overlapping interactions; a state is active while its count is positive.
            var pressCount = 0
            var hoverCount = 0
            var focusCount = 0

            interactionSource.interactions.collect { interaction ->
                when (interaction) {
                    is PressInteraction.Press -> pressCount++
                    is PressInteraction.Release -> pressCount--
                    is PressInteraction.Cancel -> pressCount--
                    is HoverInteraction.Enter -> hoverCount++
                    is HoverInteraction.Exit -> hoverCount--
                    is FocusInteraction.Focus -> focusCount++
                    is FocusInteraction.Unfocus -> focusCount--
                }
                val pressed = pressCount > 0
                val hovered = hoverCount > 0
                val focused = focusCount > 0

                // Redraw at most once per interaction, and not at all when the flags stay the
                // same, e.g. a second overlapping hover.
                var invalidateNeeded = false
                if (isPressed != pressed) {
                    isPressed = pressed
                    invalidateNeeded = true
                }
                if (isHovered != hovered) {
                    isHovered = hovered
                    invalidateNeeded = true
                }
                if (isFocused != focused) {
                    isFocused = focused
                    invalidateNeeded = true
                }
                if (invalidateNeeded) {
                    invalidateDraw()
                }
            }
        }
    }
}
