/*
 * Wraps a Boolean flow so that each collection goes through FilterCollector, which means
 * collectors receive only the upstream's false values.
 */
package org.jetbrains.crystal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class FilteredFlow(
    private val upstream: Flow<Boolean>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(FilterCollector(collector))
    }
}
