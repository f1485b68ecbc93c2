/*
 * Holds one highlight state in a StateFlow. A request always replaces it with a fresh unclaimed
 * Pending event. Claim, unclaim and clear change the state only while their token is the one still
 * pending, so a call carrying an older token does nothing.
 */
package org.jetbrains.crystal.decorations

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class HighlightControllerImpl( private val id: HighlightControllerInstance) : HighlightController {

    private val _state = MutableStateFlow<HighlightState>(HighlightState.Idle)
    override val state: StateFlow<HighlightState> = _state

    override fun request(highlightTarget: HighlightTarget) {
        // This overwrites even a claimed event, so the previous token stops matching.
        _state.value = HighlightState.Pending(HighlightEvent(highlightTarget, nextToken()), claimed = false)
    }

    override fun claim(token: Long): Boolean {
        var claimed = false
        // Only an unclaimed event with a matching token can be claimed, so a second claim with the
        // same token returns false.
        _state.update { current ->
            if (current is HighlightState.Pending && current.event.token == token && !current.claimed) {
                claimed = true
                current.copy(claimed = true)
            } else {
                current
            }
        }
        return claimed
    }

    override fun unclaim(token: Long) {
        _state.update { current ->
            if (current is HighlightState.Pending && current.event.token == token && current.claimed) {
                current.copy(claimed = false)
            } else {
                current
            }
        }
    }

    /**
     * This returns to Idle whether or not the event was claimed.
     */
    override fun clear(token: Long) {
        _state.update { current ->
            if (current is HighlightState.Pending && current.event.token == token) HighlightState.Idle else current
        }
    }
}
