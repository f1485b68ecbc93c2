package org.jetbrains.crystal

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector to update the onHasExpandedChild callback.
 *
 * @param onHasExpandedChild Callback to update the has expanded child state
 */
internal class DropdownHasExpandedCollector(
    private val onHasExpandedChild: (Boolean) -> Unit
) : FlowCollector<Boolean> {
    /**
     * Forwards every emitted value unchanged, repeats included; nothing is deduplicated here.
     */
    override suspend fun emit(value: Boolean) {
        onHasExpandedChild(value)
    }
}
