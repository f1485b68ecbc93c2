/*
 * Shows a small help anchor, usually an icon, that opens a tooltip popup after the pointer rests
 * on it and closes it after the pointer leaves both the anchor and the popup. The icon overload
 * keeps its own expanded flag and delegates to the general overload. That overload attaches hover
 * callbacks to both the anchor and the popup, and they share a hovered flag, the pending open job
 * and a PopupHold that tooltip content reaches through LocalPopupHold. Entering schedules an open
 * and leaving schedules a dismiss check, each after 400 ms, and the dismiss happens only if
 * nothing is hovered and the hold is released. TextWithContextHelp places such anchors inline
 * after a text.
 */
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
import androidx.compose.runtime.MutableState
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import org.jetbrains.crystal.decorations.hoverable
import org.jetbrains.crystal.decorations.rememberDefaultIndication
import org.jetbrains.crystal.theme.CrystalPalette
import org.jetbrains.crystal.theme.LocalTooltipStyle
import org.jetbrains.crystal.theme.WithContentColor

val ContextHelpImageSize = 2.unit
val ContextHelpSize = 3.unit
/**
 * Upper bound on tooltip width, applied with requiredWidthIn inside the popup's horizontal
 * padding.
 */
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
    // Local expanded state, written only by the open and dismiss lambdas below.
    var expanded by remember { mutableStateOf(false) }

    ContextHelp(
        expanded = expanded,
        onOpenRequest = { expanded = true },
        onDismissRequest = { expanded = false },
        tooltip = helpContent,
        modifier = modifier,
        popupModifier = popupModifier,
    ) {
        // A null icon leaves the anchor empty.
        icon?.let {
            Icon(
                key = it,
                contentDescription = contentDescription,
                size = imageSize,
                tint = tint,
                containerSize = size
            )
        }
    }
}

/**
 * Stateless overload: the caller owns expanded and reacts to onOpenRequest and onDismissRequest,
 * which are called from the hover timers, from clicks outside the popup and from back press.
 */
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
    // The pending delayed open is kept so that a later enter, leave or click can cancel it before
    // onOpenRequest fires.
    val openingJob = remember { mutableStateOf<Job?>(null) }
    // Anchor and popup share this flag, so moving the pointer from one to the other within the
    // delay leaves it true when the dismiss check runs.
    val isHovered = remember { mutableStateOf(false) }

    // remember keeps one hold per call site, so the flow below and the tooltip content see the
    // same instance.
    val popupHold = remember { PopupHold() }

    // Both actions are built from the same scope and state and are attached to the anchor and to
    // the popup, so hovering either surface counts as hovering.
    val handleMouseEnter = HandleMouseEnterAction(scope, isHovered, openingJob, onOpenRequest)
    val handleMouseLeave = HandleMouseLeaveAction(scope, isHovered, openingJob, popupHold, onDismissRequest)

    // Keyed on Unit, so collection starts once and survives recomposition. drop(1) skips the first
    // not-held value after filtering, so for a hold that starts released only later releases reach
    // the collector.
    LaunchedEffect(Unit) {
        // Once the hold is released, dismiss the popup if it is no longer in use.
        snapshotFlow { popupHold.isHeld() }
            .distinctUntilChanged()
            .filter { !it }
            .drop(1)
            .collect(DismissIfUnusedCollector(popupHold, onDismissRequest, isHovered))
    }

    var clickModifier = modifier
        .hoverable(
            onEnter = handleMouseEnter,
            onExit = handleMouseLeave,
        )
    // Only when onClick is given does the anchor get a hand cursor, click indication and a button
    // role. Otherwise it reacts to hover alone.
    if (onClick != null) {
        clickModifier = clickModifier
            .pointerHoverIcon(icon = PointerIcon.Hand)
            .clickable(
                indication = anchorIndication,
                interactionSource = remember { MutableInteractionSource() },
                role = Role.Button
            ) {
                // Cancelling the pending open stops a click made within the delay from also
                // opening the tooltip.
                openingJob.value?.cancel()
                onClick()
            }
    }

    Box(
        modifier = clickModifier
    ) {
        // Popup colors and corner radius come from the tooltip theme. A null borderColor draws the
        // border in the background color, so it does not show.
        val style = LocalTooltipStyle.current
        val shape = RoundedCornerShape(style.cornerRadius)
        WithContentColor(
            style.contentColor,
            LocalElevationOverlay provides DropdownElevationOverlay,
            LocalTextStyle provides textStyle
        ) {
            // The menu is positioned relative to this Box, shifted by offset. focusable = false
            // keeps the popup from taking input focus.
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = onDismissRequest,
                offset = offset,
                modifier = popupModifier
                    // Keeps the tooltip open while the mouse is inside it.
                    .hoverable(onEnter = handleMouseEnter, onExit = handleMouseLeave)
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
                // Tooltip content can read the hold through LocalPopupHold to keep the popup open
                // while it is held, because the dismiss check does nothing while isHeld() is true.
                CompositionLocalProvider(LocalPopupHold provides popupHold) {
                    tooltip()
                }
            }
        }

        // The anchor is drawn in the same Box as the popup, so the hover and click modifiers apply
        // to it.
        anchor()
    }
}

@Composable
fun TextWithContextHelp(
    text: String,
    icons: List<ContextHelpIcon>,
    modifier: Modifier = Modifier
) {
    // Rebuilt only when icons changes. Each icon gets the key icon_i, which must match the keys
    // appended below. Its placeholder is a square whose side uses the dp number of
    // ContextHelpImageSize as sp, so it scales with font size.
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
        // For example, text "Port" with two icons yields "Port", two spaces, icon_0, two spaces,
        // icon_1. An empty list leaves the plain text.
        icons.forEachIndexed { i, _ ->
            append("  ")
            appendInlineContent("icon_$i")
        }
    }
    Text(text = annotatedText, modifier = modifier, inlineContent = inlineContent)
}

/**
 * delay is cancellable, so cancelling the calling job during the 400 ms wait skips block entirely.
 */
internal suspend fun delayAndRun(block: () -> Unit) {
    delay(400.milliseconds)
    block()
}

/**
 * Both conditions are read when the check runs, not when it was scheduled.
 */
internal fun PopupHold.dismissIfUnused(onDismissRequest: () -> Unit, isHovered: MutableState<Boolean>) {
    if (!isHovered.value && !isHeld()) {
        onDismissRequest()
    }
}

/**
 * Each enter restarts the 400 ms timer, so onOpenRequest fires only once the pointer has stayed
 * over the anchor or the popup that long with no further enter, leave or click.
 */
internal fun handleMouseEnter(
    scope: CoroutineScope,
    isHovered: MutableState<Boolean>,
    openingJob: MutableState<Job?>,
    onOpenRequest: () -> Unit,
) {
    isHovered.value = true
    openingJob.value?.cancel()
    openingJob.value = scope.launch {
        delayAndRun { onOpenRequest() }
    }
}

internal fun handleMouseLeave(
    scope: CoroutineScope,
    isHovered: MutableState<Boolean>,
    openingJob: MutableState<Job?>,
    popupHold: PopupHold,
    onDismissRequest: () -> Unit,
) {
    isHovered.value = false
    openingJob.value?.cancel()
    openingJob.value = null
    // Use a timeout for closing because we want to make sure that hovering a dropdown menu gets precedence
    // And if nothing was hovered in this timeout - we close
    scope.launch {
        delayAndRun { popupHold.dismissIfUnused(onDismissRequest, isHovered) }
    }
}
