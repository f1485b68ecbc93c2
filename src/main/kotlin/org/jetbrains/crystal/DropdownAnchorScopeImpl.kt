/*
 * Makes a dropdown anchor clickable so that each click flips the shared expanded state and then
 * calls the open or close callback. While the dropdown is expanded, the anchor's click is
 * disabled, so a click on the anchor cannot close it.
 */
package org.jetbrains.crystal

import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.semantics.Role
import org.jetbrains.crystal.decorations.cursor

internal class DropdownAnchorScopeImpl(
    private val expandedState: MutableState<Boolean>,
    private val enabled: Boolean,
    private val anchorIndication: Indication?,
    private val interactionSource: MutableInteractionSource,
    private val onOpen: () -> Unit,
    private val onClose: () -> Unit,
) : DropdownAnchorScope {
    override fun toggle() {
        // The new value is written before the callback runs, so onOpen and onClose see the updated
        // state. For example, false becomes true and then onOpen fires.
        val expanded = !expandedState.value
        expandedState.value = expanded
        if (expanded) onOpen() else onClose()
    }

    override fun Modifier.dropdownAnchor(): Modifier =
        this.clickable(
            interactionSource = interactionSource,
            indication = anchorIndication,
            enabled = enabled && !expandedState.value,
            role = Role.Button,
            onClick = ::toggle,
        ).cursor(PointerIcon.Hand, enabled)
}
