/*
 * Handles every Boolean emitted to it the same way, whatever its value, by calling delayAndRun
 * with a request for popupHold to dismiss the popup if it is unused.
 */
package org.jetbrains.crystal

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class DismissIfUnusedCollector(
    private val popupHold: PopupHold,
    private val onDismissRequest: () -> Unit,
    private val isHovered: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        delayAndRun { popupHold.dismissIfUnused(onDismissRequest, isHovered) }
    }
}
