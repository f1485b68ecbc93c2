/*
 * Builds a family of desktop buttons on Compose Material: primary, text and outlined secondary
 * buttons, a button with a trailing chevron, and a two-part split button. In the split button, the
 * main part runs the selected option and the side part toggles a dropdown. Button and
 * SplitButton2Layout read hover, press and focus from an interaction source they remember, pick a
 * theme color for that state and animate it. Button hands colors, border and padding to
 * ButtonLayout, while the split button draws its own Row. The same source is passed to the
 * clickable, so the collected states follow real input. Both layouts call Modifier.surface to draw
 * border, background and clip in one fixed order.
 */
package org.jetbrains.crystal

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.Text
import androidx.compose.material.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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

/**
 * Sizes here use the imported unit extension, so changing one value rescales every style that
 * reads it.
 */
val DefaultButtonShape = RoundedCornerShape(0.5.unit)
/**
 * Horizontal then vertical padding; SplitButton reads the start, top and bottom parts back out and
 * replaces only the end.
 */
val DefaultButtonPaddingValues = PaddingValues(1.5.unit, 0.5.unit)
/**
 * Chosen whenever large is true, both as the Button default and unconditionally inside
 * SplitButton2Layout.
 */
private val LargePaddingValues = PaddingValues(3.unit, 1.unit)

/**
 * Applied through requiredHeightIn, so a caller's smaller height constraint is overridden rather
 * than obeyed.
 */
val DefaultButtonMinHeight = 3.unit
val LargeButtonMinHeight = 4.unit

/**
 * ThemeColor values are resolved with .current during composition; PrimaryContentColor below is a
 * plain Color and is used directly.
 */
private val PrimaryBackgroundColor: ThemeColor = CrystalPalette.Blues.primaryAccent
private val PrimaryHoveredBackgroundColor: ThemeColor = CrystalPalette.Blues.primaryAccentHover
val PrimaryContentColor: Color = CrystalPalette.Grays.white93

/**
 * Transparent idle backgrounds for the secondary and text styles, so only hover, press or focus
 * paints a fill.
 */
private val SecondaryBackgroundColor: Color = Color.Transparent
private val SecondaryHoveredBackgroundColor: ThemeColor =
    ThemeColor(CrystalPalette.Grays.black6, CrystalPalette.Grays.white7)
val SecondaryContentColor: ThemeColor =
    ThemeColor(CrystalPalette.Grays.black90, CrystalPalette.Grays.white93)
/**
 * Used for the 1dp outline and, in SplitButton2Layout, for the divider between its two parts.
 */
private val SecondaryBorderColor: ThemeColor =
    ThemeColor(CrystalPalette.Grays.black20, CrystalPalette.Grays.white26)

private val TextBackgroundColor: Color = Color.Transparent
private val TextHoveredBackgroundColor: ThemeColor =
    ThemeColor(CrystalPalette.Grays.black6, CrystalPalette.Grays.white7)
private val TextContentColor: ThemeColor = CrystalPalette.General.primaryText
/**
 * Replaces the content color of text and secondary buttons when danger is set; the primary style
 * never reads danger.
 */
private val DangerContentColor: ThemeColor = CrystalPalette.Statuses.redText

/**
 * Wraps the string in Text and forwards every other argument, in order, to the content overload
 * below; onClick comes last so a trailing lambda binds to it.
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
    padding: PaddingValues = if (large) {
        LargePaddingValues
    } else {
        DefaultButtonPaddingValues
    },
    shape: CornerBasedShape = DefaultButtonShape,
    contentStyle: TextStyle = MaterialTheme.typography.body2,
    colors: ButtonColors? = null,
    onClick: () -> Unit
) = Button(
    onClick, modifier, enabled, primary, text, danger, large, padding, shape, contentStyle, colors
) {
    Text(textContent)
}

/**
 * Picks a style with primary checked before text, and falls back to the outlined secondary style
 * when both are false. A non-null colors argument replaces the computed ButtonColors, but the
 * background animation is still set up. The padding default is derived from large, so an explicit
 * padding detaches it from large, while large still sets the minimum height in ButtonLayout.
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
    padding: PaddingValues = if (large) {
        LargePaddingValues
    } else {
        DefaultButtonPaddingValues
    },
    shape: CornerBasedShape = DefaultButtonShape,
    contentStyle: TextStyle = MaterialTheme.typography.body2,
    colors: ButtonColors? = null,
    content: @Composable () -> Unit
) {
    // Remembered once and passed to ButtonLayout, whose clickable feeds it, so the three states
    // below track the same clicks and pointer moves.
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()
    val isPressed by interactionSource.collectIsPressedAsState()
    val isFocused by interactionSource.collectIsFocusedAsState()

    if (primary) {
        val backgroundColor = when {
            // When enabled turns false, the spec below is snap, so the drop to half alpha is
            // immediate; re-enabling fades back over 100 ms.
            // A disabled primary background keeps its hue at half its alpha, e.g. 1.0 becomes
            // 0.5.
            !enabled -> PrimaryBackgroundColor.current.let { it.copy(alpha = it.alpha * 0.5f) }
            // Hover, press and focus share one highlight; it is reached only while enabled,
            // because the disabled case is matched first.
            isHovered || isPressed || isFocused -> PrimaryHoveredBackgroundColor.current
            else -> PrimaryBackgroundColor.current
        }

        val backgroundColorAnimation by animateColorAsState(
            backgroundColor,
            if (enabled) {
                tween(durationMillis = 100)
            } else {
                snap()
            }
        )

        // Disabled text keeps PrimaryContentColor's hue at half its alpha; a caller-supplied
        // colors object skips all of this.
        val buttonColors = colors ?: ButtonDefaults.buttonColors(
            backgroundColor = backgroundColorAnimation,
            contentColor = PrimaryContentColor,
            disabledBackgroundColor = backgroundColorAnimation,
            disabledContentColor = PrimaryContentColor.copy(alpha = PrimaryContentColor.alpha * 0.5f)
        )

        ButtonLayout(
            onClick,
            modifier,
            enabled,
            large,
            padding = padding,
            shape = shape,
            colors = buttonColors,
            interactionSource = interactionSource,
        ) {
            // This provider sits inside ButtonLayout's ProvideTextStyle, so contentStyle replaces
            // the button typography outright instead of merging with it.
            CompositionLocalProvider(LocalTextStyle provides contentStyle) {
                content()
            }
        }
    } else if (text) {
        // The text style has no disabled background of its own: when disabled and not highlighted
        // it stays transparent, and the spec below becomes snap.
        val backgroundColor = when {
            isHovered || isPressed || isFocused -> TextHoveredBackgroundColor.current

            else -> TextBackgroundColor
        }

        val backgroundColorAnimation by animateColorAsState(
            backgroundColor,
            if (enabled) {
                tween(durationMillis = 100)
            } else {
                snap()
            }
        )

        // Both variants pass only background and content colors; disabled content is the chosen
        // color at half alpha, for example alpha 1.0 becomes 0.5.
        val buttonColors = colors ?: if (danger) {
            ButtonDefaults.textButtonColors(
                backgroundColor = backgroundColorAnimation,
                contentColor = DangerContentColor.current,
                disabledContentColor = DangerContentColor.current.let { it.copy(alpha = it.alpha * 0.5f) }
            )
        } else {
            ButtonDefaults.textButtonColors(
                backgroundColor = backgroundColorAnimation,
                contentColor = TextContentColor.current,
                disabledContentColor = TextContentColor.current.let { it.copy(alpha = it.alpha * 0.5f) }
            )
        }

        ButtonLayout(
            onClick,
            modifier,
            enabled,
            large,
            padding = padding,
            shape = shape,
            colors = buttonColors,
            interactionSource = interactionSource,
        ) {
            CompositionLocalProvider(LocalTextStyle provides contentStyle) {
                content()
            }
        }
    } else {
        // Same highlight rule as the text style but with the secondary hover fill; the outline
        // below carries the disabled state.
        val backgroundColor = when {
            isHovered || isPressed || isFocused -> SecondaryHoveredBackgroundColor.current
            else -> SecondaryBackgroundColor
        }

        val backgroundColorAnimation by animateColorAsState(
            backgroundColor,
            if (enabled) {
                tween(durationMillis = 100)
            } else {
                snap()
            }
        )

        // Multiplies the border color's own alpha, so a disabled outline keeps its hue but is half
        // as opaque.
        val borderColorAlpha = if (enabled) {
            1f
        } else {
            0.5f
        }

        val border = BorderStroke(
            width = 1.dp,
            SecondaryBorderColor.current.let { it.copy(alpha = it.alpha * borderColorAlpha) }
        )

        // Danger swaps only the content colors; the border stays SecondaryBorderColor either way.
        val buttonColors = colors ?: if (danger) {
            ButtonDefaults.outlinedButtonColors(
                backgroundColor = backgroundColorAnimation,
                contentColor = DangerContentColor.current,
                disabledContentColor = DangerContentColor.current.let { it.copy(alpha = it.alpha * 0.5f) }
            )
        } else {
            ButtonDefaults.outlinedButtonColors(
                backgroundColor = backgroundColorAnimation,
                contentColor = SecondaryContentColor.current,
                disabledContentColor = SecondaryContentColor.current.let { it.copy(alpha = it.alpha * 0.5f) }
            )
        }

        // Only this branch passes a border; the other styles leave it null, so Modifier.surface
        // draws no outline for them.
        ButtonLayout(
            onClick,
            modifier,
            enabled,
            large,
            border = border,
            padding = padding,
            shape = shape,
            colors = buttonColors,
            interactionSource = interactionSource,
        ) {
            CompositionLocalProvider(LocalTextStyle provides contentStyle) {
                content()
            }
        }
    }
}

/**
 * A single click target: the content and a downward chevron share one clickable that calls
 * onClick. It goes through the non-primary, non-text path of Button, so it is always outlined and
 * never uses danger.
 */
@Composable
fun SplitButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable () -> Unit
) {
    val layoutDirection = LocalLayoutDirection.current

    // The end padding is reduced to 1 unit to balance the trailing chevron. The start side is
    // resolved with the layout direction so right-to-left layouts pad the correct edge; top and
    // bottom need no direction.
    // The end padding is reduced from the default 1.5.unit to 1.unit to make room for the chevron.
    // The start padding is resolved with the layout direction so right-to-left layouts keep the
    // correct side.
    Button(
        onClick,
        modifier,
        enabled,
        primary = false,
        padding = PaddingValues(
            start = DefaultButtonPaddingValues.calculateStartPadding(layoutDirection),
            top = DefaultButtonPaddingValues.calculateTopPadding(),
            end = 1.unit,
            bottom = DefaultButtonPaddingValues.calculateBottomPadding()
        ),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(0.5.unit)
        ) {
            content()

            // chevronRight turned 90 degrees clockwise so it points down; the Row keeps 0.5.unit
            // between it and the content.
            Icon(
                GenericImageKeys.chevronRight,
                size = 2.unit,
                modifier = Modifier.rotate(90f),
            )
        }
    }
}

/**
 * Builds a Menu listing every option by its text and hands it to SplitButton2Layout. Picking a
 * menu item only reports its index through onSelectionChange; the caller must feed that index back
 * as selectedIndex before the label and click action change. Each item's enabled flag comes from
 * its option, and the whole menu follows the button's enabled flag.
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
    onSelectionChange: (Int) -> Unit = {},
) {
    // splitButtonOptionIcon is drawn inside the dropdown toggle for the selected option.
    SplitButton2Layout(
        options = options,
        modifier = modifier,
        enabled = enabled,
        primary = primary,
        large = large,
        selectedIndex = selectedIndex,
        shape = shape,
        dropdownMenu = { expandedState, anchorContent ->
            val menuItems = options.mapIndexed { index, option ->
                MenuItem(
                    text = option.text,
                    enabled = option.enabled,
                    testTag = option.testTag,
                    onClick = {
                        onSelectionChange(index)
                    },
                )
            }

            Menu(
                items = menuItems,
                expandedState = expandedState,
                enabled = enabled,
                anchor = anchorContent
            )
        },
        anchor = splitButtonOptionIcon
    )
}

/**
 * Lays out a main part, a 1dp divider and a dropdown toggle in one primary or outlined Row. The
 * supplied dropdownMenu is placed beside it, with a Spacer the size of that Row as its anchor. The
 * caller decides what the menu shows and how selection changes; this function owns only the
 * expanded flag and the measured size.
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
    // Throws IllegalArgumentException for an empty list, which keeps options.first() below from
    // failing.
    require(options.isNotEmpty()) {
        "SplitButton2 requires at least one option"
    }

    val density = LocalDensity.current
    // Unlike ButtonLayout, height and padding here are fixed by large and cannot be overridden by
    // the caller.
    val minHeight = if (large) LargeButtonMinHeight else DefaultButtonMinHeight
    val padding = if (large) LargePaddingValues else DefaultButtonPaddingValues
    // Starts at zero width and the minimum height and is reset when large changes; the real size
    // arrives after the first layout through onGloballyPositioned.
    var anchorSize by remember(large) {
        mutableStateOf(DpSize(0.dp, minHeight))
    }
    // Shared with dropdownMenu, which reads it and may set it; the toggle part flips it on each
    // click.
    val expandedState = remember {
        mutableStateOf(false)
    }
    // Out-of-range indexes, including negative ones, fall back to the first option: with three
    // options, selectedIndex 5 or -1 both show options[0].
    val currentOption = options.getOrNull(selectedIndex) ?: options.first()
    val interactionSource = remember { MutableInteractionSource() }
    // A separate source for the toggle, so its clicks do not count as presses of the main part;
    // both still feed the shared highlight below.
    val dropdownInteractionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()
    val isPressed by interactionSource.collectIsPressedAsState()
    val isFocused by interactionSource.collectIsFocusedAsState()
    val isDropdownHovered by dropdownInteractionSource.collectIsHoveredAsState()
    val isDropdownPressed by dropdownInteractionSource.collectIsPressedAsState()
    // Hover or press on either part lights the whole Row; focus is collected only from the main
    // part's source.
    val isAnyHovered = isHovered || isDropdownHovered
    val isAnyPressed = isPressed || isDropdownPressed
    // Follows the primary and secondary background rules of Button using the combined states;
    // there is no text style here.
    val backgroundColor by if (primary) {
        val primaryBackgroundColor = when {
            !enabled -> PrimaryBackgroundColor.current.let { it.copy(alpha = it.alpha * 0.5f) }
            isAnyHovered || isAnyPressed || isFocused -> PrimaryHoveredBackgroundColor.current
            else -> PrimaryBackgroundColor.current
        }

        animateColorAsState(
            primaryBackgroundColor,
            if (enabled) {
                tween(durationMillis = 100)
            } else {
                snap()
            }
        )
    } else {
        val secondaryBackgroundColor = when {
            isAnyHovered || isAnyPressed || isFocused -> SecondaryHoveredBackgroundColor.current
            else -> SecondaryBackgroundColor
        }

        animateColorAsState(
            secondaryBackgroundColor,
            if (enabled) {
                tween(durationMillis = 100)
            } else {
                snap()
            }
        )
    }
    // The content color is not animated, so it changes on the next composition after enabled
    // changes.
    val contentColor = if (primary) {
        if (enabled) {
            PrimaryContentColor
        } else {
            PrimaryContentColor.copy(alpha = PrimaryContentColor.alpha * 0.5f)
        }
    } else {
        if (enabled) {
            SecondaryContentColor.current
        } else {
            SecondaryContentColor.current.let { it.copy(alpha = it.alpha * 0.5f) }
        }
    }
    // Null for primary, which then gets no outline; the divider then falls back to the general
    // primary border color.
    val borderColor = if (!primary) {
        SecondaryBorderColor.current.let {
            it.copy(
                alpha = it.alpha * (if (enabled) {
                    1f
                } else {
                    0.5f
                })
            )
        }
    } else null
    val border = borderColor?.let { BorderStroke(width = 1.dp, color = it) }
    // Pushes the button down by 1dp while either part is pressed
    // Two separate animations, one per pressed state
    val pressPushOffset by if (isAnyPressed) {
        animateFloatAsState(
            1f,
            if (enabled) {
                tween(durationMillis = 100)
            } else {
                snap()
            },
        )
    } else {
        animateFloatAsState(
            0f,
            if (enabled) {
                tween(durationMillis = 100)
            } else {
                snap()
            },
        )
    }

    // The outer Box stacks the Row and the menu anchor in the same place.
    Box {
        // offset comes before the caller's modifier, so the whole Row, the caller's modifiers
        // included, moves down while pressed; zIndex(1f) keeps it drawn above the later anchor
        // Spacer.
        Row(
            modifier = Modifier
                .offset(y = pressPushOffset.dp)
                .then(modifier)
                .requiredHeightIn(min = minHeight)
                .pointerHoverIcon(if (enabled) PointerIcon.Hand else PointerIcon.Default)
                .minimumInteractiveComponentSize()
                .semantics { role = Role.Button }
                .surface(shape, backgroundColor, border)
                .onGloballyPositioned { coordinates ->
                    with(density) {
                        // Converts the measured pixel size to dp with the current density, for
                        // example 120 by 24 pixels at density 2 becomes 60 by 12 dp.
                        anchorSize = DpSize(
                            width = coordinates.size.width.toDp(),
                            height = coordinates.size.height.toDp()
                        )
                    }
                }
                .zIndex(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Provides the content color to the option text and to whatever anchor draws in the
            // toggle.
            WithContentColor(contentColor) {
                // Runs the selected option's onClick directly and is disabled when either the
                // button or that option is disabled; weight with fill false lets it shrink inside
                // the Row without being stretched.
                Box(
                    modifier = Modifier
                        .clickable(
                            enabled && currentOption.enabled,
                            null,
                            interactionSource,
                            currentOption.onClick,
                        )
                        .weight(1f, fill = false)
                        .padding(padding),
                    contentAlignment = Alignment.Center
                ) {
                    // The label always uses body2 here, since this layout takes no contentStyle.
                    CompositionLocalProvider(LocalTextStyle provides MaterialTheme.typography.body2) {
                        Text(
                            text = currentOption.text,
                        )
                    }
                }

                // Vertical divider between the selected option and the dropdown toggle
                // The divider is an empty Box. The 0.5.unit vertical padding applied before the
                // background insets it from the top and bottom edges. The 0.5.dp horizontal
                // padding applied after the background gives a 1dp-wide line of the background
                // color.
                Box(
                    modifier = Modifier
                        .requiredHeightIn(min = minHeight)
                        .padding(vertical = 0.5.unit)
                        .background(borderColor ?: CrystalPalette.General.primaryBorder.current)
                        .padding(horizontal = 0.5.dp)
                )

                // Enabled by the button flag alone, so the menu still opens when the selected
                // option is disabled; the horizontal padding is a fixed 0.75.unit while top and
                // bottom follow the main padding.
                Box(
                    modifier = Modifier
                        .clickable(
                            enabled,
                            null,
                            dropdownInteractionSource,
                        ) {
                            expandedState.value = !expandedState.value
                        }
                        .padding(
                            start = 0.75.unit,
                            top = padding.calculateTopPadding(),
                            end = 0.75.unit,
                            bottom = padding.calculateBottomPadding()
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    anchor(currentOption)
                }
            }
        }

        // With a single option no menu is composed, so toggling expandedState shows nothing.
        if (options.size > 1) {
            dropdownMenu(expandedState) {
                // An invisible box with the Row's measured size, given to dropdownMenu as the
                // anchor so the menu lines up with the whole button.
                Spacer(
                    modifier = Modifier.requiredSize(anchorSize)
                )
            }
        }
    }
}

/**
 * Draws one button from colors that are already chosen. It reads the background and content colors
 * from ButtonColors for the enabled flag, pushes the button down while pressed, and lays the
 * content out in a centered Row. Callers that collect states from their own interaction source
 * must pass it in, because the default here is a fresh source that nothing else observes.
 */
@Composable
fun ButtonLayout(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    large: Boolean = false,
    border: BorderStroke? = null,
    padding: PaddingValues = if (large) {
        LargePaddingValues
    } else {
        DefaultButtonPaddingValues
    },
    minHeight: Dp = if (large) {
        LargeButtonMinHeight
    } else {
        DefaultButtonMinHeight
    },
    shape: CornerBasedShape = DefaultButtonShape,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    content: @Composable RowScope.() -> Unit
) {
    // For primary buttons both the enabled and the disabled backgrounds are the same animated
    // color, so the disabled dimming comes from the half-alpha branch above, not from
    // ButtonColors.
    // Both colours are read as State, so a change in enabled updates them on the next composition.
    val backgroundColor by colors.backgroundColor(enabled)
    val contentColor by colors.contentColor(enabled)

    // Only press is read here; hover and focus styling reaches this layout only through colors.
    val isPressed by interactionSource.collectIsPressedAsState()

    // Pushes the button down by 1dp while pressed
    // Two separate animations, one per pressed state
    val pressPushOffset by if (isPressed) {
        animateFloatAsState(
            1f,
            if (enabled) {
                tween(durationMillis = 100)
            } else {
                snap()
            },
        )
    } else {
        animateFloatAsState(
            0f,
            if (enabled) {
                tween(durationMillis = 100)
            } else {
                snap()
            },
        )
    }

    // Wraps the whole Box, so icons and text inside pick up the content color.
    WithContentColor(contentColor) {
        // offset comes first, so the caller's modifiers move with the press; the surface is drawn
        // before the clickable, and propagateMinConstraints passes the Box's minimum width and
        // height on to the Row.
        Box(
            modifier = Modifier
                .offset(y = pressPushOffset.dp)
                .then(modifier)
                .requiredHeightIn(min = minHeight)
                .pointerHoverIcon(if (enabled) PointerIcon.Hand else PointerIcon.Default)
                .minimumInteractiveComponentSize()
                .semantics { role = Role.Button }
                .surface(shape, backgroundColor, border)
                .clickable(
                    enabled,
                    null,
                    interactionSource,
                    onClick,
                ),
            propagateMinConstraints = true,
        ) {
            // Merges MaterialTheme.typography.button into the current LocalTextStyle for content
            // that sets no style of its own.
            ProvideTextStyle(MaterialTheme.typography.button) {
                // defaultMinSize sits outside padding, so the Material minimum width and the
                // chosen height include the padding; it takes effect only where the incoming
                // minimum is zero.
                Row(
                    modifier = Modifier
                        .defaultMinSize(
                            minWidth = ButtonDefaults.MinWidth,
                            minHeight = minHeight
                        )
                        .padding(padding),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    content()
                }
            }
        }
    }
}

/**
 * The border comes first in the chain, so it wraps the background and is painted over it. The clip
 * comes last and affects only what follows: the clickable and the content. A null border adds an
 * empty Modifier and leaves the chain unchanged.
 */
private fun Modifier.surface(
    shape: Shape,
    backgroundColor: Color,
    border: BorderStroke?
) = then(border?.let { Modifier.border(it, shape) } ?: Modifier)
    .background(backgroundColor, shape)
    .clip(shape)
