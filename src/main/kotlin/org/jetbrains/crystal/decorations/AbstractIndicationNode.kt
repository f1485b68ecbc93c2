/*
 * Base drawing modifier node for indications, holding focus, press and hover flags for one
 * interaction source.
 */
package org.jetbrains.crystal.decorations

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.DrawModifierNode
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class)
abstract class AbstractIndicationNode(private val interactionSource: InteractionSource): Modifier.Node(), DrawModifierNode {

    /**
     * The flags start false and are internal, so code in this module can update them.
     */
    internal var isFocused = false
    internal var isPressed = false
    internal var isHovered = false

    override fun onAttach() {
        // Collection runs in the node's coroutine scope, so it stops when the node is detached.
        coroutineScope.launch {
            // Counters track overlapping interactions; a state is active while its count is positive.
            interactionSource.interactions.collect(
                IndicationFlowCollector(this@AbstractIndicationNode)
            )
        }
    }
}
