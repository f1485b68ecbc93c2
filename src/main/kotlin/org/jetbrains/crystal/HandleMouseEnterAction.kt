/*
 * Bundles the scope, the hover state, the opening-job holder and the open callback into a
 * no-argument function object, and invoking it passes them all to handleMouseEnter.
 */
package org.jetbrains.crystal

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class HandleMouseEnterAction(
    private val scope: CoroutineScope,
    private val isHovered: MutableState<Boolean>,
    private val openingJob: MutableState<Job?>,
    private val onOpenRequest: () -> Unit
) : () -> Unit {
    override fun invoke() {
        handleMouseEnter(scope, isHovered, openingJob, onOpenRequest)
    }
}
