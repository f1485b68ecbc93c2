package org.jetbrains.crystal

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.jetbrains.app.desktop.compose.unit
import com.jetbrains.toolbox.platform.images.GenericImageKeys

import org.jetbrains.crystal.decorations.clickable
import org.jetbrains.crystal.theme.CrystalPalette
import org.jetbrains.crystal.theme.ThemeColor
import org.jetbrains.crystal.theme.WithContentColor

val DefaultButtonShape = RoundedCornerShape(0.5.unit)
val DefaultButtonPaddingValues = PaddingValues(1.5.unit, 0.5.unit)
private val LargePaddingValues = PaddingValues(3.unit, 1.unit)

val DefaultButtonMinHeight = 3.unit
val LargeButtonMinHeight = 4.unit

private val PrimaryBackgroundColor = CrystalPalette.Blues.primaryAccent
private val PrimaryHoveredBackgroundColor = CrystalPalette.Blues.primaryAccentHover
val PrimaryContentColor = CrystalPalette.Grays.white93

private val SecondaryBackgroundColor = Color.Transparent
private val SecondaryHoveredBackgroundColor = ThemeColor(
    CrystalPalette.Grays.black6,
    CrystalPalette.Grays.white7
)
val SecondaryContentColor = ThemeColor(CrystalPalette.Grays.black90, CrystalPalette.Grays.white93)
private val SecondaryBorderColor = ThemeColor(CrystalPalette.Grays.black20, CrystalPalette.Grays.white26)

private val TextBackgroundColor = Color.Transparent
private val TextHoveredBackgroundColor = ThemeColor(
    CrystalPalette.Grays.black6,
    CrystalPalette.Grays.white7
)
private val TextContentColor = CrystalPalette.General.primaryText
private val DangerContentColor = CrystalPalette.Statuses.redText

/**
 * Convenience overload that shows textContent as a single Text.
 */
@Composable
fun Button(
    textContent: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    primary: Boolean = false,
    text: Boolean = false,
    danger: Boolean = false,
    large: Boolean = false,
    padding: PaddingValues = when {
        large -> LargePaddingValues
        else -> DefaultButtonPaddingValues
    },
    shape: CornerBasedShape = DefaultButtonShape,
    contentStyle: TextStyle = MaterialTheme.typography.body2,
    colors: ButtonColors? = null,
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        primary = primary,
        text = text,
        danger = danger,
        large = large,
        padding = padding,
        shape = shape,
        contentStyle = contentStyle,
        colors = colors,
        content = {
            Text(textContent)
        }
    )
}

/**
 * Chooses primary, text or outlined (secondary) styling and animates the background on hover,
 * press and focus. Layout, press offset and click handling are left to ButtonLayout.
 */
@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    primary: Boolean = false,
    text: Boolean = false,
    danger: Boolean = false,
    large: Boolean = false,
    padding: PaddingValues = when {
        large -> LargePaddingValues
        else -> DefaultButtonPaddingValues
    },
    shape: CornerBasedShape = DefaultButtonShape,
    contentStyle: TextStyle = MaterialTheme.typography.body2,
    colors: ButtonColors? = null,
    content: @Composable () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }

    val isHovered by interactionSource.collectIsHoveredAsState()
    val isPressed by interactionSource.collectIsPressedAsState()
    val isFocused by interactionSource.collectIsFocusedAsState()

    // primary wins over text. danger has no effect on primary buttons.
    when {
        primary -> {
            val targetBackgroundColor = when {
                // A disabled primary background keeps its hue at half its alpha, e.g. 1.0 becomes
                // 0.5.
                !enabled -> PrimaryBackgroundColor.current.let { it.copy(alpha = it.alpha * 0.5f) }
                isHovered || isPressed || isFocused -> PrimaryHoveredBackgroundColor.current
                else -> PrimaryBackgroundColor.current
            }
            val backgroundColor by animateColorAsState(
                targetValue = targetBackgroundColor,
                animationSpec = if (enabled) tween(durationMillis = 100) else snap()
            )
            ButtonLayout(
                onClick = onClick,
                modifier = modifier,
                enabled = enabled,
                large = large,
                padding = padding,
                shape = shape,
                colors = colors ?: ButtonDefaults.buttonColors(
                    backgroundColor = backgroundColor,
                    contentColor = PrimaryContentColor,
                    disabledBackgroundColor = backgroundColor,
                    disabledContentColor = PrimaryContentColor.copy(alpha = PrimaryContentColor.alpha * 0.5f)
                ),
                interactionSource = interactionSource,
                content = {
                    CompositionLocalProvider(LocalTextStyle provides contentStyle) {
                        content()
                    }
                }
            )
        }
        text -> {
            val targetBackgroundColor = when {
                !isHovered && !isPressed && !isFocused -> TextBackgroundColor
                else -> TextHoveredBackgroundColor.current
            }
            val backgroundColor by animateColorAsState(
                targetValue = targetBackgroundColor,
                animationSpec = if (enabled) tween(durationMillis = 100) else snap()
            )
            ButtonLayout(
                onClick = onClick,
                modifier = modifier,
                enabled = enabled,
                large = large,
                padding = padding,
                shape = shape,
                colors = colors ?: when (danger) {
                    // Danger changes only the content colour. The hover background is the same as
                    // the plain text button.
                    true -> ButtonDefaults.textButtonColors(
                        backgroundColor = backgroundColor,
                        contentColor = DangerContentColor.current,
                        disabledContentColor = DangerContentColor.current.let { it.copy(alpha = it.alpha * 0.5f) }
                    )
                    else -> ButtonDefaults.textButtonColors(
                        backgroundColor = backgroundColor,
                        contentColor = TextContentColor.current,
                        disabledContentColor = TextContentColor.current.let { it.copy(alpha = it.alpha * 0.5f) }
                    )
                },
                interactionSource = interactionSource,
                content = {
                    CompositionLocalProvider(LocalTextStyle provides contentStyle) {
                        content()
                    }
                }
            )
        }
        else -> {
            val targetBackgroundColor = when {
                !isHovered && !isPressed && !isFocused -> SecondaryBackgroundColor
                else -> SecondaryHoveredBackgroundColor.current
            }
            val backgroundColor by animateColorAsState(
                targetValue = targetBackgroundColor,
                animationSpec = if (enabled) tween(durationMillis = 100) else snap()
            )
            // The border is dimmed to half alpha when disabled, matching the content colour.
            val borderColorAlpha = if (enabled) 1f else 0.5f
            val borderColor = SecondaryBorderColor.current
            val border = BorderStroke(1.dp, borderColor.copy(alpha = borderColor.alpha * borderColorAlpha))
            ButtonLayout(
                onClick = onClick,
                modifier = modifier,
                enabled = enabled,
                large = large,
                border = border,
                padding = padding,
                shape = shape,
                colors = colors ?: when (danger) {
                    true -> ButtonDefaults.outlinedButtonColors(
                        backgroundColor = backgroundColor,
                        contentColor = DangerContentColor.current,
                        disabledContentColor = DangerContentColor.current.let { it.copy(alpha = it.alpha * 0.5f) }
                    )
                    else -> ButtonDefaults.outlinedButtonColors(
                        backgroundColor = backgroundColor,
                        contentColor = SecondaryContentColor.current,
                        disabledContentColor = SecondaryContentColor.current.let { it.copy(alpha = it.alpha * 0.5f) }
                    )
                },
                interactionSource = interactionSource,
                content = {
                    CompositionLocalProvider(LocalTextStyle provides contentStyle) {
                        content()
                    }
                }
            )
        }
    }
}

/**
 * A normal secondary button with a trailing chevron. A click anywhere on it calls onClick; it
 * opens no menu itself.
 */
@Composable
fun SplitButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    // The end padding is reduced from the default 1.5.unit to 1.unit to make room for the chevron.
    // The start padding is resolved with the layout direction so right-to-left layouts keep the
    // correct side.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        primary = false,
        padding = PaddingValues(
            start = DefaultButtonPaddingValues.calculateStartPadding(LocalLayoutDirection.current),
            top = DefaultButtonPaddingValues.calculateTopPadding(),
            end = 1.unit,
            bottom = DefaultButtonPaddingValues.calculateBottomPadding()
        ),
        content = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(0.5.unit)
            ) {
                content()
                // chevronRight is rotated 90 degrees so it points down.
                Icon(GenericImageKeys.chevronRight, null, 2.unit, Modifier.rotate(90f))
            }
        }
    )
}

/**
 * Selecting a menu item only reports its index through onSelectionChange. The shown option changes
 * only when the caller passes a new selectedIndex. A click on the main half runs the selected
 * option's own onClick.
 */
@Composable
fun SplitButton2(
    options: List<SplitButtonOption>,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    primary: Boolean = false,
    large: Boolean = false,
    selectedIndex: Int = 0,
    shape: CornerBasedShape = DefaultButtonShape,
    onSelectionChange: (Int) -> Unit = { }
) {
    SplitButton2Layout(
        options = options,
        modifier = modifier,
        enabled = enabled,
        primary = primary,
        large = large,
        selectedIndex = selectedIndex,
        shape = shape,
        dropdownMenu = { expandedState, anchorContent ->
            val items = options.mapIndexed { index, option ->
                MenuItem(
                    label = option.text,
                    enabled = option.enabled,
                    testTag = option.testTag,
                    onClick = { onSelectionChange(index) }
                )
            }
            Menu(
                items = items,
                enabled = enabled,
                expanded = expandedState,
                anchorContent = anchorContent
            )
        },
        anchor = {
            Text(it.text)
        }
    )
}

/**
 * The main half runs the selected option, and the chevron half toggles expandedState for the
 * caller-supplied dropdownMenu. anchor draws the chevron-side content for the current option.
 */
@Composable
fun <T : SplitButtonOption> SplitButton2Layout(
    options: List<T>,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    primary: Boolean = false,
    large: Boolean = false,
    selectedIndex: Int = 0,
    shape: CornerBasedShape = DefaultButtonShape,
    dropdownMenu: @Composable (MutableState<Boolean>, @Composable () -> Unit) -> Unit,
    anchor: @Composable (T) -> Unit
) {
    // Throws IllegalArgumentException for an empty list. Without it, options.first() would fail
    // further down.
    require(options.isNotEmpty()) { "SplitButton2 requires at least one option" }

    val density = LocalDensity.current
    // Padding and minimum height follow large only and cannot be overridden here.
    val minButtonHeight = if (large) LargeButtonMinHeight else DefaultButtonMinHeight
    val padding = if (large) LargePaddingValues else DefaultButtonPaddingValues
    // Keyed on large so a size change resets the stored size. Before the first layout pass the
    // width is 0 and the height is the minimum button height.
    var anchorSize by remember(large) { mutableStateOf(DpSize(0.dp, minButtonHeight)) }
    val expandedState = remember { mutableStateOf(false) }

    // An out-of-range selectedIndex (negative or >= size) falls back to the first option instead
    // of throwing. first() cannot fail because of the require above.
    val currentOption = options.getOrNull(selectedIndex) ?: options.first()

    val interactionSource = remember { MutableInteractionSource() }
    val dropdownInteractionSource = remember { MutableInteractionSource() }

    val isHovered by interactionSource.collectIsHoveredAsState()
    val isPressed by interactionSource.collectIsPressedAsState()
    val isFocused by interactionSource.collectIsFocusedAsState()
    val isDropdownHovered by dropdownInteractionSource.collectIsHoveredAsState()
    val isDropdownPressed by dropdownInteractionSource.collectIsPressedAsState()

    // Hover and press from either half drive one shared background and press offset, so the whole
    // button reacts as one control. Focus is read only from the main half.
    val combinedIsHovered = isHovered || isDropdownHovered
    val combinedIsPressed = isPressed || isDropdownPressed

    val backgroundColor by if (primary) {
        val targetBackgroundColor = when {
            !enabled -> PrimaryBackgroundColor.current.let { it.copy(alpha = it.alpha * 0.5f) }
            combinedIsHovered || combinedIsPressed || isFocused -> PrimaryHoveredBackgroundColor.current
            else -> PrimaryBackgroundColor.current
        }
        animateColorAsState(
            targetValue = targetBackgroundColor,
            animationSpec = if (enabled) tween(durationMillis = 100) else snap()
        )
    } else {
        val targetBackgroundColor = when {
            !combinedIsHovered && !combinedIsPressed && !isFocused -> SecondaryBackgroundColor
            else -> SecondaryHoveredBackgroundColor.current
        }
        animateColorAsState(
            targetValue = targetBackgroundColor,
            animationSpec = if (enabled) tween(durationMillis = 100) else snap()
        )
    }

    val contentColor = when {
        primary -> if (enabled) PrimaryContentColor else PrimaryContentColor.copy(alpha = PrimaryContentColor.alpha * 0.5f)
        else -> if (enabled) SecondaryContentColor.current else SecondaryContentColor.current.let { it.copy(alpha = it.alpha * 0.5f) }
    }

    // Null for primary, so no border is drawn. The alpha is halved when disabled, e.g. 1.0 becomes
    // 0.5.
    val borderColor = if (primary) null else SecondaryBorderColor.current.let { it.copy(alpha = it.alpha * (if (enabled) 1f else 0.5f)) }
    val border = borderColor?.let { BorderStroke(1.dp, it) }

    // Two separate animations, one per pressed state
    val targetYOffset by if (combinedIsPressed) {
        animateFloatAsState(
            targetValue = 1f,
            animationSpec = if (enabled) tween(durationMillis = 100) else snap()
        )
    } else {
        animateFloatAsState(
            targetValue = 0f,
            animationSpec = if (enabled) tween(durationMillis = 100) else snap()
        )
    }

    Box {
        Row(
            modifier = Modifier
                .offset(y = targetYOffset.dp)
                .then(modifier)
                .requiredHeightIn(min = minButtonHeight)
                .pointerHoverIcon(if (enabled) PointerIcon.Hand else PointerIcon.Default)
                .minimumInteractiveComponentSize()
                .semantics(mergeDescendants = false) { role = Role.Button }
                .surface(
                    shape = shape,
                    backgroundColor = backgroundColor,
                    border = border
                )
                .onGloballyPositioned {
                    with(density) {
                        // onGloballyPositioned reports pixels, and density converts them to Dp for
                        // the placeholder's requiredSize.
                        anchorSize = DpSize(it.size.width.toDp(), it.size.height.toDp())
                    }
                }
                .zIndex(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            WithContentColor(contentColor) {
                Box(
                    modifier = Modifier
                        .clickable(
                            enabled = enabled && currentOption.enabled,
                            indication = null,
                            interactionSource = interactionSource,
                            onClick = currentOption.onClick
                        )
                        .weight(1f, fill = false)
                        .padding(padding),
                    contentAlignment = Alignment.Center,
                    content = {
                        CompositionLocalProvider(LocalTextStyle provides MaterialTheme.typography.body2) {
                            Text(currentOption.text)
                        }
                    }
                )
                // The divider is an empty Box. The 0.5.unit vertical padding applied before the
                // background insets it from the top and bottom edges. The 0.5.dp horizontal
                // padding applied after the background gives a 1dp-wide line of the background
                // color.
                Box(
                    modifier = Modifier
                        .requiredHeightIn(min = minButtonHeight)
                        .padding(vertical = 0.5.unit)
                        .background(borderColor ?: CrystalPalette.General.primaryBorder.current)
                        .padding(horizontal = 0.5.dp)
                )
                Box(
                    modifier = Modifier
                        .clickable(
                            enabled = enabled,
                            indication = null,
                            interactionSource = dropdownInteractionSource,
                            onClick = { expandedState.value = !expandedState.value }
                        )
                        .padding(
                            start = 0.75.unit,
                            top = padding.calculateTopPadding(),
                            end = 0.75.unit,
                            bottom = padding.calculateBottomPadding()
                        ),
                    contentAlignment = Alignment.Center,
                    content = { anchor(currentOption) }
                )
            }
        }

        // With a single option no menu is composed, but the chevron half stays clickable and only
        // toggles expandedState.
        if (options.size > 1) {
            // The Spacer is the menu's anchor and takes the measured size of the whole split
            // button, so the menu lines up with both halves, not just the chevron. The Box stacks
            // it under the Row, and the Row's zIndex(1f) keeps the visible button drawn above it.
            dropdownMenu(expandedState) {
                // Placeholder sized like the whole split button
                Spacer(modifier = Modifier.requiredSize(anchorSize))
            }
        }
    }
}

/**
 * Applies the press offset, minimum size, pointer icon, button role, shape and border. Colours
 * come from colors for the given enabled state.
 */
@Composable
fun ButtonLayout(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    large: Boolean = false,
    border: BorderStroke? = null,
    padding: PaddingValues = if (large) LargePaddingValues else DefaultButtonPaddingValues,
    minHeight: Dp = if (large) LargeButtonMinHeight else DefaultButtonMinHeight,
    shape: CornerBasedShape = DefaultButtonShape,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    content: @Composable RowScope.() -> Unit
) {
    // Both colours are read as State, so a change in enabled updates them on the next composition.
    val containerColor by colors.backgroundColor(enabled)
    val contentColor by colors.contentColor(enabled)
    val isPressed by interactionSource.collectIsPressedAsState()
    // Two separate animations, one per pressed state
    val targetYOffset by if (isPressed) {
        animateFloatAsState(
            targetValue = 1f,
            animationSpec = if (enabled) tween(durationMillis = 100) else snap()
        )
    } else {
        animateFloatAsState(
            targetValue = 0f,
            animationSpec = if (enabled) tween(durationMillis = 100) else snap()
        )
    }
    WithContentColor(contentColor) {
        Box(
            modifier = Modifier
                .offset(y = targetYOffset.dp)
                .then(modifier)
                .requiredHeightIn(min = minHeight)
                .pointerHoverIcon(if (enabled) PointerIcon.Hand else PointerIcon.Default)
                .minimumInteractiveComponentSize()
                .semantics(mergeDescendants = false) { role = Role.Button }
                .surface(
                    shape = shape,
                    backgroundColor = containerColor,
                    border = border
                )
                .clickable(
                    enabled = enabled,
                    indication = null,
                    interactionSource = interactionSource,
                    onClick = onClick
                ),
            propagateMinConstraints = true
        ) {
            // Button wraps its content in a LocalTextStyle provider inside this Row, so
            // contentStyle overrides this button style for those callers.
            ProvideTextStyle(value = MaterialTheme.typography.button) {
                Row(
                    modifier = Modifier
                        .defaultMinSize(
                            minWidth = ButtonDefaults.MinWidth,
                            minHeight = minHeight
                        )
                        .padding(padding),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                    content = content
                )
            }
        }
    }
}

private fun Modifier.surface(
    shape: Shape,
    backgroundColor: Color,
    border: BorderStroke?
) = this
    .then(if (border != null) Modifier.border(border, shape) else Modifier)
    .background(color = backgroundColor, shape = shape)
    .clip(shape)
