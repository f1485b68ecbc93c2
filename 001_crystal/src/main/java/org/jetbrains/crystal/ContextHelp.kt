package org.jetbrains.crystal

import androidx.compose.foundation.Indication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.DropdownMenu
import androidx.compose.material.LocalElevationOverlay
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.PopupProperties
import com.jetbrains.app.desktop.compose.getUnit
import com.jetbrains.toolbox.platform.image.ImageKey
import com.jetbrains.toolbox.platform.images.GenericImageKeys
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.crystal.decorations.hoverable
import org.jetbrains.crystal.decorations.rememberDefaultIndication
import org.jetbrains.crystal.theme.CrystalPalette
import org.jetbrains.crystal.theme.LocalTooltipStyle
import org.jetbrains.crystal.theme.WithContentColor
import kotlin.time.Duration.Companion.milliseconds

val ContextHelpImageSize = getUnit(2)
val ContextHelpSize = getUnit(3)

private val DefaultContextHelpTooltipMaxWidth = 308.dp

@Composable
fun ContextHelp(
    contentDescription: String,
    icon: ImageKey? = GenericImageKeys.contextHelp,
    modifier: Modifier = Modifier,
    popupModifier: Modifier = Modifier,
    imageSize: Dp = ContextHelpImageSize,
    size: Dp = ContextHelpSize,
    tint: Color = CrystalPalette.General.secondaryIcon.current,
    helpContent: @Composable () -> Unit,
) {
    // This overload owns the expanded state. The overload below leaves it to the caller.
    var expanded by remember { mutableStateOf(false) }
    ContextHelp(
        expanded = expanded,
        onOpenRequest = { expanded = true },
        onDismissRequest = { expanded = false },
        tooltip = helpContent,
        modifier = modifier,
        popupModifier = popupModifier,
    ) {
        Icon(icon, contentDescription, imageSize, tint = tint, size = size)
    }
}

@Composable
fun ContextHelp(
    expanded: Boolean,
    onOpenRequest: () -> Unit,
    onDismissRequest: () -> Unit,
    tooltip: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    popupModifier: Modifier = Modifier,
    offset: DpOffset = DpOffset(0.dp, getUnit(0.5)),
    maxWidth: Dp = DefaultContextHelpTooltipMaxWidth,
    textStyle: TextStyle = MaterialTheme.typography.body2,
    anchorIndication: Indication? = rememberDefaultIndication(),
    onClick: (() -> Unit)? = null,
    anchor: @Composable () -> Unit,
) {
    val scope = rememberCoroutineScope()
    var openingJob: Job? by remember { mutableStateOf(null) }
    var isHovered by remember { mutableStateOf(false) }

    // Restarts the open timer on each enter, so at most one pending open exists and the popup
    // opens only after 400 ms of hover.
    val onEnter = {
        isHovered = true
        openingJob?.cancel()
        openingJob = scope.launch {
            delayAndRun { onOpenRequest() }
        }
    }

    // Leaving cancels any pending open, so a brief pass over the anchor never opens the popup.
    val onLeave: () -> Unit = {
        isHovered = false
        openingJob?.cancel()
        openingJob = null
        // Use a timeout for closing because we want to make sure that hovering a dropdown menu gets precedence
        // And if nothing was hovered in this timeout - we close
        scope.launch {
            // The hover flag is read only after the delay, so moving from the anchor into the
            // popup within 400 ms keeps it open, because both share these handlers.
            delayAndRun {
                if (!isHovered) onDismissRequest()
            }
        }
    }
    val hoverableModifier = modifier.hoverable(onEnter = onEnter, onLeave = onLeave)
    val finalModifier = onClick?.let {
        val interactionSource = remember { MutableInteractionSource() }
        hoverableModifier
            .pointerHoverIcon(PointerIcon.Hand)
            .clickable(
                interactionSource = interactionSource,
                indication = anchorIndication,
                role = Role.Button,
            ) {
                // Drops a pending hover-open so a click does not also open the popup 400 ms later.
                openingJob?.cancel()
                onClick()
            }
    } ?: hoverableModifier

    Box(modifier = finalModifier) {
        val tooltipStyle = LocalTooltipStyle.current
        val menuShape = RoundedCornerShape(tooltipStyle.cornerRadius)
        val menuTextColor = tooltipStyle.contentColor
        WithContentColor(
            menuTextColor,
            LocalElevationOverlay provides DropdownElevationOverlay,
            LocalTextStyle provides textStyle,
        ) {
            // With no border colour the border takes the background colour and cannot be seen, but
            // the popup keeps the same size either way.
            val borderColor = tooltipStyle.borderColor?.current ?: tooltipStyle.backgroundColor.current
            // The popup reuses the anchor's enter and leave handlers, so hovering it counts as
            // hovering the anchor and stops the delayed close.
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = onDismissRequest,
                modifier = popupModifier
                    .hoverable(onEnter = onEnter, onLeave = onLeave)
                    .background(tooltipStyle.backgroundColor.current, menuShape)
                    .border(1.dp, borderColor, menuShape)
                    .padding(horizontal = getUnit(1))
                    .requiredWidthIn(max = maxWidth),
                offset = offset,
                properties = PopupProperties(
                    focusable = false,
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true,
                ),
            ) {
                tooltip()
            }
        }
        anchor()
    }
}

@Composable
fun TextWithContextHelp(
    text: String,
    icons: List<ContextHelpIcon>,
    modifier: Modifier = Modifier,
) {
    // Keys must match the "icon_$index" ids appended below, or an icon has no content to render.
    // The map is rebuilt only when the icon list changes.
    val inlineContentMap = remember(icons) {
        // The dp value is reused as sp, so 16.dp would become a 16.sp placeholder that scales with
        // font size.
        val iconSizeSp = ContextHelpImageSize.value.sp
        icons.mapIndexed { index, helpIcon ->
            "icon_$index" to InlineTextContent(
                Placeholder(iconSizeSp, iconSizeSp, PlaceholderVerticalAlign.TextCenter),
            ) {
                ContextHelp(
                    contentDescription = helpIcon.contentDescription,
                    icon = helpIcon.icon,
                    size = ContextHelpSize,
                    helpContent = helpIcon.content,
                )
            }
        }.toMap()
    }
    val annotatedText = buildAnnotatedString {
        append(text)
        icons.forEachIndexed { index, _ ->
            append("  ")
            appendInlineContent("icon_$index")
        }
    }
    Text(
        text = annotatedText,
        inlineContent = inlineContentMap,
        modifier = modifier,
    )
}

/**
 * One 400 ms delay serves both the open timer and the close timer.
 */
private suspend fun delayAndRun(block: () -> Unit) {
    delay(400.milliseconds)
    block()
}
