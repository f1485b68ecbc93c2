/*
 * Supplies the highlighter's modifier node to Compose: create() builds a
 * RecomposeHighlighterModifier once, and each later update() calls incrementCompositions() on that
 * same node.
 */
package org.jetbrains.crystal.decorations

import androidx.compose.ui.node.ModifierNodeElement

internal class RecomposeHighlighterElement :
    ModifierNodeElement<RecomposeHighlighterModifier>() {

    override fun create() = RecomposeHighlighterModifier()

    override fun update(node: RecomposeHighlighterModifier) = node.incrementCompositions()

    // Never equal, so that every recomposition reaches update()
    override fun equals(other: Any?) = false

    /**
     * Each element instance hashes by identity, which fits with equals never matching another
     * element.
     */
    override fun hashCode() = System.identityHashCode(this)
}
