package org.jetbrains.crystal.decorations

/**
 * The controller's lifecycle. [Idle] is the default; a request moves it to [Pending] with
 * [claimed] = false (the intermediate "read but not yet consumed"), and a target's observer
 * that consumes the event calls [HighlightController.claim], moving it to
 * [Pending] with [claimed] = true.
 */
sealed interface HighlightState {
    data object Idle : HighlightState

    /**
     * While claimed is true, a second claim on the same event fails; unclaim lets another observer
     * claim it.
     */
    data class Pending(val event: HighlightEvent, val claimed: Boolean) : HighlightState
}
