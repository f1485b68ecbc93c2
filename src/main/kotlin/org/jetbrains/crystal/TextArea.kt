/*
 * A multi-line text input that shows an optional label above a bordered, fixed-height scrolling
 * box holding a BasicTextField. The caller owns the TextFieldValue and gets each edit through
 * onValueChange. Colors come from Material text-field defaults with palette overrides, and changes
 * are animated with fastTween. One interaction source is shared by the label color, border color
 * and field, so they can follow the field's focus. The box height comes from line height and line
 * count, and one scroll state links the field to the scrollbar.
 */
package org.jetbrains.crystal

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.rememberTextFieldVerticalScrollState
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.PaddingValues
import com.jetbrains.app.desktop.compose.unit
import org.jetbrains.crystal.animations.fastTween
import org.jetbrains.crystal.layout.SpacedColumn
import org.jetbrains.crystal.layout.VerticalScrollable
import org.jetbrains.crystal.theme.CrystalPalette

@Composable
fun TextArea(
    state: TextFieldValue,
    modifier: Modifier = Modifier,
    inputModifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: String? = null,
    placeholder: String? = null,
    isError: Boolean = false,
    textStyle: TextStyle = LocalTextStyle.current,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    lines: Int = 5,
    onValueChange: (TextFieldValue) -> Unit
) {
    // The field below reports its focus interactions here, so labelColor and indicatorColor can
    // react to them; remember keeps the same source across recompositions.
    val interactionSource = remember { MutableInteractionSource() }

    // Only text, unfocused border and placeholder colors are overridden; every other slot keeps
    // the Material default.
    val colors = TextFieldDefaults.textFieldColors(
        textColor = CrystalPalette.General.primaryText.current,
        unfocusedIndicatorColor = CrystalPalette.General.primaryBorder.current,
        placeholderColor = CrystalPalette.General.tertiaryText.current,
    )

    // Each color change fades in over fastTween instead of switching at once.
    val textColor = animateColorAsState(colors.textColor(enabled).value, fastTween())
    val labelColor = animateColorAsState(colors.labelColor(enabled, isError, interactionSource).value, fastTween())
    val placeholderColor = animateColorAsState(colors.placeholderColor(enabled).value, fastTween())
    // Not animated, unlike the three colors above; it sets both the border and the cursor brush.
    val indicatorColor = colors.indicatorColor(enabled, isError, interactionSource)

    // Tall enough for `lines` lines of text plus the vertical padding above and below.
    val lineHeightDp: Dp = with(LocalDensity.current) { textStyle.lineHeight.toDp() }
    // With a 20dp line height and the default 5 lines, this gives 100dp plus twice
    // TextAreaVerticalPadding. The decoration box adds that same padding above and below the text.
    val scrollableContainerHeight = (lineHeightDp * lines) + (TextAreaVerticalPadding * 2)

    // The same state goes to the adapter and to BasicTextField, so the scrollbar follows the
    // field's own scrolling.
    val scrollState = rememberTextFieldVerticalScrollState()
    val scrollbarAdapter = rememberScrollbarAdapter(scrollState)

    SpacedColumn(
        space = 0.5.unit,
        modifier = modifier,
        content = {
            if (label != null) {
                // softWrap = false keeps the label on a single line.
                Text(
                    text = label,
                    color = labelColor.value,
                    softWrap = false,
                    style = textStyle,
                )
            }

            VerticalScrollable(
                scrollbarAdapter = scrollbarAdapter,
                modifier = Modifier
                    .border(1.dp, indicatorColor.value, RoundedCornerShape(TextAreaCornerRadius))
                    .height(scrollableContainerHeight)
                    .fillMaxWidth(),
                scrollbarPadding = PaddingValues(horizontal = 0.25.unit, vertical = 1.unit),
                minScrollbarAlpha = 0.4f
            ) {
                // inputModifier styles the field itself, while modifier styles the outer column.
                // Only capitalization and keyboard type are taken from the caller's
                // keyboardOptions; the IME action is always None.
                BasicTextField(
                    value = state,
                    onValueChange = onValueChange,
                    modifier = inputModifier
                        .pointerHoverIcon(PointerIcon.Text)
                        .fillMaxSize(),
                    enabled = enabled,
                    readOnly = readOnly,
                    textStyle = textStyle.copy(color = textColor.value),
                    interactionSource = interactionSource,
                    cursorBrush = SolidColor(indicatorColor.value),
                    keyboardOptions = KeyboardOptions(
                        capitalization = keyboardOptions.capitalization,
                        keyboardType = keyboardOptions.keyboardType,
                        imeAction = ImeAction.None,
                    ),
                    decorationBox = { innerTextField ->
                        Box(
                            modifier = Modifier.padding(
                                horizontal = TextAreaHorizontalPadding,
                                vertical = TextAreaVerticalPadding,
                            )
                        ) {
                            // The placeholder appears only while the text is empty and the
                            // placeholder is neither null nor empty.
                            if (state.text.isEmpty()) {
                                if (!placeholder.isNullOrEmpty()) {
                                    Text(text = placeholder, color = placeholderColor.value, style = textStyle)
                                }
                            }
                            // This is called even while the placeholder shows, so both share the
                            // padded Box and the cursor stays usable.
                            innerTextField()
                        }
                    },
                    scrollState = scrollState
                )
            }
        }
    )
}

/**
 * The vertical padding is counted twice in the container height, so changing it also changes how
 * tall the box is.
 */
private val TextAreaHorizontalPadding = 1.unit
private val TextAreaVerticalPadding = 0.75.unit
private val TextAreaCornerRadius = 1.unit
