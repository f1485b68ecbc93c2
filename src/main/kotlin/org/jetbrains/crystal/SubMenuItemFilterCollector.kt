/*
 * Forwards only false values to the downstream collector and drops every true value.
 */
package org.jetbrains.crystal

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for filtering close requests.
 */
internal class SubMenuItemFilterCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value) {
            // Suspends until downstream finishes handling the value.
            downstream.emit(value)
        }
    }
}
