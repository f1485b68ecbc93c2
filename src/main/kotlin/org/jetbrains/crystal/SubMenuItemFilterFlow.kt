/*
 * Flow exposing only the false values of its upstream by wrapping each collector in
 * SubMenuItemFilterCollector.
 */
package org.jetbrains.crystal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow implementation that filters close requests.
 */
internal class SubMenuItemFilterFlow(
    private val upstream: Flow<Boolean>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Upstream is collected again on every collect call.
        upstream.collect(SubMenuItemFilterCollector(collector))
    }
}
