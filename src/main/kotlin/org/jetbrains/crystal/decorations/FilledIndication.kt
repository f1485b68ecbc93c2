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
    focused: State<Boolean>? = null
): FilledIndicationFactory {
    // Theme colors are resolved here, in composition, so a theme change gives new keys and a new
    // factory.
    val currentIdleColor = idleColor.current
    val currentActiveColor = activeColor.current
    
    // focused is not a key: a different State passed later is ignored until a color or the radius
    // changes.
    return remember(currentIdleColor, currentActiveColor, cornerRadius) {
        FilledIndicationFactory(
            idleColor = currentIdleColor,
            activeColor = currentActiveColor,
            cornerRadius = cornerRadius,
            externalFocused = focused
        )
    }
}
