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
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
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
import com.jetbrains.app.desktop.compose.unit
import com.jetbrains.toolbox.platform.image.ImageKey
import com.jetbrains.toolbox.platform.images.GenericImageKeys
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import org.jetbrains.crystal.decorations.hoverable
import org.jetbrains.crystal.decorations.rememberDefaultIndication
import org.jetbrains.crystal.theme.CrystalPalette
import org.jetbrains.crystal.theme.WithContentColor

val ContextHelpImageSize = 2.unit
val ContextHelpSize = 3.unit
private val DefaultContextHelpTooltipMaxWidth: Dp = 308.dp

@Composable
fun ContextHelp(
    contentDescription: String,
    icon: ImageKey? = GenericImageKeys.contextHelp,
    modifier: Modifier = Modifier,
    popupModifier: Modifier = Modifier,
    imageSize: Dp = ContextHelpImageSize,
    size: Dp = ContextHelpSize,
    tint: Color = CrystalPalette.General.secondaryIcon.current,
    helpContent: @Composable () -> Unit
) {
    // This overload keeps the open state itself; use the other one to control it from outside.
    var expanded by remember { mutableStateOf(false) }

    ContextHelp(
        expanded = expanded,
        onOpenRequest = { expanded = true },
        onDismissRequest = { expanded = false },
        tooltip = helpContent,
        modifier = modifier,
        popupModifier = popupModifier,
    ) {
        Icon(
            key = icon,
            contentDescription = contentDescription,
            imageSize = imageSize,
            tint = tint,
            size = size
        )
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
    offset: DpOffset = DpOffset(0.dp, 0.5.unit),
    maxWidth: Dp = DefaultContextHelpTooltipMaxWidth,
    textStyle: TextStyle = MaterialTheme.typography.body2,
    anchorIndication: Indication? = rememberDefaultIndication(),
    onClick: (() -> Unit)? = null,
    anchor: @Composable () -> Unit,
) {
    val scope = rememberCoroutineScope()
    var openingJob: Job? by remember { mutableStateOf<Job?>(null) }
    var isHovered by remember { mutableStateOf(false) }

    // One 400 ms delay is shared by hover-open and every dismissal path.
    suspend fun delayAndRun(block: () -> Unit) {
        delay(400.milliseconds)
        block()
    }

    val popupHold = remember { PopupHold() }

    fun dismissIfUnused() {
        // The popup closes only when neither the anchor nor the popup is hovered and no content
        // holds it.
        if (!isHovered && !popupHold.isHeld()) {
            onDismissRequest()
        }
    }

    fun handleMouseEnter() {
        isHovered = true
        // Cancels an earlier pending open so repeated enters restart the delay instead of stacking
        // opens.
        openingJob?.cancel()
        openingJob = scope.launch {
            delayAndRun { onOpenRequest() }
        }
    }

    // Leaving cancels any pending open, and the close is delayed by the same 400 ms and checks
    // hover again. Moving from the anchor into the popup sets isHovered back to true in time, so
    // the tooltip stays open.
    fun handleMouseLeave() {
        isHovered = false
        openingJob?.cancel()
        openingJob = null
        scope.launch {
            delayAndRun { dismissIfUnused() }
        }
    }

    // Only a change back to "not held" triggers a delayed dismissal. The drop(1) discards the
    // first not-held value seen, so the starting state is not treated as a release.
    LaunchedEffect(Unit) {
        // Once the hold is released, dismiss the popup if it is no longer in use.
        snapshotFlow { popupHold.isHeld() }
            .distinctUntilChanged()
            .filter { !it }
            .drop(1)
            .collect {
                delayAndRun { dismissIfUnused() }
            }
    }

    var clickModifier = modifier
        .hoverable(
            onEnter = ::handleMouseEnter,
            onLeave = ::handleMouseLeave,
        )
    if (onClick != null) {
        clickModifier = clickModifier
            .pointerHoverIcon(icon = PointerIcon.Hand)
            .clickable(
                indication = anchorIndication,
                interactionSource = remember { MutableInteractionSource() },
                role = Role.Button
            ) {
                // A click cancels a pending hover-open, so the tooltip does not appear 400 ms
                // after the click action. The click does not open it itself.
                openingJob?.cancel()
                onClick()
            }
    }

    Box(
        modifier = clickModifier
    ) {
        val style = LocalTooltipStyle.current
        val shape = RoundedCornerShape(style.cornerRadius)
        WithContentColor(
            style.contentColor,
            LocalElevationOverlay provides DropdownElevationOverlay,
            LocalTextStyle provides textStyle
        ) {
            // The menu positions itself against this Box, so the anchor's bounds plus offset
            // decide where the tooltip appears.
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = onDismissRequest,
                offset = offset,
                modifier = popupModifier
                    // Keeps the tooltip open while the mouse is inside it.
                    .hoverable(onEnter = ::handleMouseEnter, onLeave = ::handleMouseLeave)
                    .background(style.backgroundColor.current, shape = shape)
                    .border(
                        width = 1.dp,
                        color = style.borderColor?.current ?: style.backgroundColor.current,
                        shape = shape
                    )
                    .padding(horizontal = 1.unit)
                    .requiredWidthIn(
                        max = maxWidth
                    ),
                properties = PopupProperties(
                    focusable = false,
                    dismissOnClickOutside = true,
                    dismissOnBackPress = true
                ),
            ) {
                // Gives tooltip content access to the hold, letting it keep the popup open after
                // the pointer leaves.
                CompositionLocalProvider(LocalPopupHold provides popupHold) {
                    tooltip()
                }
            }
        }

        anchor()
    }
}

@Composable
fun TextWithContextHelp(
    text: String,
    icons: List<ContextHelpIcon>,
    modifier: Modifier = Modifier
) {
    // The "icon_$i" keys must match the ids appended below, index for index.
    val inlineContent = remember(icons) {
        icons.mapIndexed { i: Int, contextHelpIcon: ContextHelpIcon ->
            "icon_$i" to InlineTextContent(
                placeholder = Placeholder(
                    ContextHelpImageSize.value.sp,
                    ContextHelpImageSize.value.sp,
                    PlaceholderVerticalAlign.TextCenter
                ),
                children = {
                    ContextHelp(
                        contentDescription = contextHelpIcon.contentDescription,
                        icon = contextHelpIcon.icon,
                        size = ContextHelpSize
                    ) {
                        contextHelpIcon.content()
                    }
                }
            )
        }.toMap()
    }
    val annotatedText = buildAnnotatedString {
        append(text)
        icons.forEachIndexed { i, _ ->
            append("  ")
            appendInlineContent("icon_$i")
        }
    }
    Text(text = annotatedText, modifier = modifier, inlineContent = inlineContent)
}
