package org.jetbrains.crystal.decorations

/**
 * A single highlight request for [id]. The [token] tells successive requests for the same target apart.
 */
data class HighlightEvent(val id: HighlightTarget, val token: Long)
