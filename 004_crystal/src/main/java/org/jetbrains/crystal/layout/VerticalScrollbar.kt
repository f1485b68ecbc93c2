package org.jetbrains.crystal.layout

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalScrollbarStyle
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.v2.ScrollbarAdapter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex

import com.jetbrains.app.desktop.compose.getUnit

import org.jetbrains.crystal.theme.CrystalPalette

val DefaultScrollbarPadding = PaddingValues(0.25.getUnit(), 0.75.getUnit())
val DefaultScrollbarThickness = 0.75.getUnit()

@Composable
fun VerticalScrollbar(
        visible: Boolean,
        scrollbarAdapter: ScrollbarAdapter,
        modifier: Modifier = Modifier,
        zIndex: Float = 2f,
        minAlpha: Float = 0f,
        paddings: PaddingValues = DefaultScrollbarPadding,
) {
    // minAlpha outside [0, 1) throws IllegalArgumentException; at 1 the visible flag would change
    // nothing.
    require(minAlpha >= 0f && minAlpha < 1f)
    // Fades linearly over 40 ms between full opacity and minAlpha; the result scales both style
    // alphas, so with minAlpha 0.5 a hidden bar shows 0.15 unhovered and 0.275 hovered.
    val alpha by animateFloatAsState(if (visible) 1f else minAlpha, animationSpec = tween(40, easing = LinearEasing))
    // Padding comes before fillMaxHeight, so the bar fills only the height left inside the
    // padding.
    val styledModifier = modifier.zIndex(zIndex).padding(paddings).fillMaxHeight()
    VerticalScrollbar(
            adapter = scrollbarAdapter,
            modifier = styledModifier,
            style = LocalScrollbarStyle.current.copy(
                    thickness = DefaultScrollbarThickness,
                    unhoverColor = CrystalPalette.General.primaryText.current.copy(alpha = 0.3f * alpha),
                    hoverColor = CrystalPalette.General.primaryText.current.copy(alpha = 0.55f * alpha)
            ))
}
