package org.jetbrains.crystal.traversal

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The traversal targets shown under one context, in the order they registered.
 */
@ExperimentalCrystalApi
internal class TraversalContext {
    /**
     * A change makes every target remove itself and register again.
     */
    var version by mutableIntStateOf(0)

    val targets = mutableListOf<TraversalTargetState>()

    fun addTarget(state: TraversalTargetState) {
        targets += state
    }

    fun removeTarget(state: TraversalTargetState) {
        targets -= state
    }
}

@ExperimentalCrystalApi
internal val LocalTraversalContext = staticCompositionLocalOf { TraversalContext() }
