package org.jetbrains.crystal.decorations

import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.semantics.Role

/**
 * Button-role clickable that also passes the hand icon and enabled on to cursor.
 *
 * Adds Role.Button and a hand cursor, which receives enabled, to the foundation clickable. Passing
 * null for interactionSource replaces the remembered default source.
 */
@Composable
fun Modifier.clickable(
    enabled: Boolean,
    indication: Indication?,
    interactionSource: MutableInteractionSource? = remember { MutableInteractionSource() },
    onClick: () -> Unit
): Modifier {
    // The default interaction source is remembered at the call site, so it survives recomposition.
    return clickable(
        interactionSource = interactionSource,
        indication = indication,
        enabled = enabled,
        onClickLabel = null,
        role = Role.Button,
        onClick = onClick,
    ).cursor(PointerIcon.Hand, enabled)
}
