package org.jetbrains.crystal.decorations

import kotlinx.coroutines.flow.StateFlow

/**
 * Hands search-highlight requests to the [highlightable] elements: [request] publishes a
 * [HighlightState.Pending] event, the element showing its target [claim]s it, and [clear]s it when
 * the highlight has run (or [unclaim]s it when cancelled before).
 */
interface HighlightController {
    val state: StateFlow<HighlightState>

    fun request(highlightTarget: HighlightTarget)

    fun claim(token: Long): Boolean

    fun unclaim(token: Long)

    fun clear(token: Long)
}

/**
 * What a search result points at. Targets are compared with `==`, so implement it with a data class
 * or an object.
 */
interface HighlightTarget

/**
 * Names the controller a host creates, e.g. one per window.
 */
interface HighlightControllerInstance
