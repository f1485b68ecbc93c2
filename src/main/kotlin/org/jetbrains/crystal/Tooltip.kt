package org.jetbrains.crystal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.app.desktop.compose.getUnit
import org.jetbrains.crystal.theme.LocalTooltipStyle
import org.jetbrains.crystal.theme.WithContentColor

/**
 * Shows [text] in a [Tooltip] while the pointer rests on [content]; a null [text] gives no tooltip.
 */
@Composable
fun TooltipArea(
    text: String?,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    TooltipArea(
        tooltip = text?.let { { Tooltip { Text(it) } } },
        modifier = modifier,
        content = content,
    )
}

/**
 * Shows [tooltip] while the pointer rests on [content]; a null [tooltip] gives no tooltip.
 * The tooltip draws its own surface, e.g. [Tooltip] or [RichTooltip].
 */
@Composable
fun TooltipArea(
    tooltip: (@Composable () -> Unit)?,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    if (tooltip == null) {
        Box(modifier) { content() }
    } else {
        androidx.compose.foundation.TooltipArea(tooltip = tooltip, modifier = modifier, content = content)
    }
}

/**
 * The surface of a one-line tooltip, styled by [LocalTooltipStyle].
 */
@Composable
fun Tooltip(content: @Composable () -> Unit) {
    TooltipSurface(PaddingValues(horizontal = getUnit(1), vertical = getUnit(0.5)), content)
}

/**
 * The surface of a tooltip holding laid-out content, styled by [LocalTooltipStyle].
 */
@Composable
fun RichTooltip(content: @Composable () -> Unit) {
    TooltipSurface(PaddingValues(getUnit(1)), content)
}

@Composable
private fun TooltipSurface(padding: PaddingValues, content: @Composable () -> Unit) {
    val style = LocalTooltipStyle.current
    val shape = RoundedCornerShape(style.cornerRadius)
    WithContentColor(style.contentColor, LocalTextStyle provides MaterialTheme.typography.body2) {
        // With no border colour the border takes the background colour, as in ContextHelp.
        Box(
            Modifier
                .background(style.backgroundColor.current, shape)
                .border(1.dp, style.borderColor?.current ?: style.backgroundColor.current, shape)
                .padding(padding)
        ) {
            content()
        }
    }
}
