/*
 * Bundles the scope, the hover state, the opening-job holder, popupHold and the dismiss callback
 * into a no-argument function object, and invoking it passes them all to handleMouseLeave.
 */
package org.jetbrains.crystal

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class HandleMouseLeaveAction(
    private val scope: CoroutineScope,
    private val isHovered: MutableState<Boolean>,
    private val openingJob: MutableState<Job?>,
    private val popupHold: PopupHold,
    private val onDismissRequest: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        handleMouseLeave(scope, isHovered, openingJob, popupHold, onDismissRequest)
    }
}
