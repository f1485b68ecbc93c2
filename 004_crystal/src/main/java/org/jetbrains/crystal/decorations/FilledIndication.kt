package org.jetbrains.crystal.decorations

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import org.jetbrains.crystal.theme.ThemeColor

@Composable
fun rememberFilledIndication(
    cornerRadius: Dp,
    idleColor: ThemeColor,
    activeColor: ThemeColor,
    focused: State<Boolean>? = null,
): FilledIndicationFactory {
    // Colors are read here in composition, so a theme change gives new keys and a new factory.
    val idleCurrentColor = idleColor.current
    val activeCurrentColor = activeColor.current
    // focused is not a key: a different State passed later is ignored until a color or the radius
    // changes.
    return remember(
        idleCurrentColor,
        activeCurrentColor,
        cornerRadius
    ) {
        FilledIndicationFactory(
            idleColor = idleCurrentColor,
            hoverColor = activeCurrentColor,
            cornerRadius = cornerRadius,
            focused = focused
        )
    }
}
