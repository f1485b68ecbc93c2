/*
 * A single-line text input in two layers. The outer Input keeps its own editing state, which
 * resets whenever the caller's text changes. It reports edits through onInput, either at once or
 * after a delay run as a cancellable coroutine job, and reports onChange on plain Enter or loss of
 * focus. Both callbacks fire only when the local value differs from the caller's. The inner Input
 * draws a BasicTextField with animated theme colors, a bottom indicator line, a floating label, a
 * placeholder and optional trailing content. Every height and offset there derives from the font
 * size through a spacer of fontSize / 2.4.
 */
package org.jetbrains.crystal

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateIntOffsetAsState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.jetbrains.app.desktop.compose.getUnit
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.crystal.animations.fastTween
import org.jetbrains.crystal.layout.HSpacer
import org.jetbrains.crystal.theme.CrystalPalette

/**
 * The default of 0 makes onInput fire on every edit with no delay; providing a larger value delays
 * onInput for every Input below that provider that keeps the default.
 */
val LocalOnInputEventDelay: ProvidableCompositionLocal<Long> = compositionLocalOf { 0 }

@Composable
fun Input(
  value: TextFieldValue,
  modifier: Modifier = Modifier,
  onInputEventDelay: Long = LocalOnInputEventDelay.current,
  /**
   * Fires [onInputEventDelay] milliseconds after the last edit (immediately if the delay is 0),
   * and when the user presses "Enter".
   */
  onInput: ((TextFieldValue) -> Unit)? = null,
  /**
   * Fires when the user presses "Enter" or this composable loses focus
   */
  onChange: ((TextFieldValue) -> Unit)? = null,
  enabled: Boolean = true,
  readOnly: Boolean = false,
  label: String? = null,
  placeholder: String? = null,
  isError: Boolean = false,
  textStyle: TextStyle = LocalTextStyle.current,
  visualTransformation: VisualTransformation = VisualTransformation.None,
  keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
  keyboardActions: KeyboardActions = KeyboardActions.Default,
  contentAlignment: Alignment.Horizontal = Alignment.Start,
  trailingContent: (@Composable () -> Unit)? = null,
) {
  // A negative delay throws IllegalArgumentException during composition rather than being clamped
  // to zero.
  require(onInputEventDelay >= 0) { "inputEventDelay must be non-negative" }

  // The remembered lambdas below read these delegated states when they run, so they see the latest
  // value and callbacks without being rebuilt.
  val currentValue by rememberUpdatedState(value)
  val currentOnInput by rememberUpdatedState(onInput)
  // TextFieldValue equality also compares selection and composition, so a cursor move alone counts
  // as a change and reaches onInput.
  val fireOnInputEvent = remember { { oldValue: TextFieldValue, newValue: TextFieldValue -> if (oldValue != newValue) currentOnInput?.invoke(newValue) }}

  val currentOnChange by rememberUpdatedState(onChange)
  val fireOnChangeEvent = remember { { oldValue: TextFieldValue, newValue: TextFieldValue -> if (oldValue != newValue) currentOnChange?.invoke(newValue) }}


  //region State management to listen for events
  val localScope = rememberCoroutineScope()
  // Holds the pending delayed onInput job, shared by onNewValue, which replaces it on each edit,
  // and onKeyEvent, which cancels it on Enter.
  val job = remember { mutableStateOf<Job?>(null) }
  // Keyed on the caller's text only: if the caller passes "ab" and then "abc", the local state
  // restarts from "abc", but a caller change to selection alone keeps the user's local state.
  val textFieldValueState = remember(value.text) { mutableStateOf(value) }
  //endregion

  //region Transforms used to listen for events and pass in modifiers to BasicTextField
  val onFocusChanged = remember(currentValue, textFieldValueState) { {
    // On losing focus, onChange fires only if the user's local value differs from what the caller
    // last passed in.
    state: FocusState ->
    if (!state.hasFocus) fireOnChangeEvent(currentValue, textFieldValueState.value)
  } }

  // Returns true only for plain Enter, which consumes the event. Enter with any modifier passes
  // through untouched. Only the key press counts; its release passes through as well.
  val onKeyEvent = remember(value, textFieldValueState) { {
    keyEvent: KeyEvent ->
    keyEvent.type == KeyEventType.KeyDown &&
    (keyEvent.key == Key.Enter && !keyEvent.isAltPressed && !keyEvent.isCtrlPressed && !keyEvent.isMetaPressed && !keyEvent.isShiftPressed).also {
      if (it) {
        // onChange fires first. The pending delayed job is cancelled before onInput fires
        // directly, so the same edit is not reported a second time when the delay runs out.
        fireOnChangeEvent(value, textFieldValueState.value)
        job.value?.cancel()
        fireOnInputEvent(value, textFieldValueState.value)
      }
    }
  } }

  // With a delay of 300 ms, edits at 0 ms and 100 ms cancel the first job, and a single onInput
  // with the second value fires at about 400 ms. It compares against the caller's value at the
  // moment it fires.
  val onNewValue = remember(onInputEventDelay, currentValue, localScope, textFieldValueState) { { newValue: TextFieldValue ->
    if (onInputEventDelay == 0L) {
      // With no delay, onInput runs synchronously, before the local state below is updated.
      fireOnInputEvent(currentValue, newValue)
    } else {
      // cancel any pending delayed event before scheduling a new one
      job.value?.cancel()
      job.value = localScope.launch {
        delay(onInputEventDelay)
        fireOnInputEvent(currentValue, newValue)
      }
    }
    // The local state holds the edit even if the caller never feeds it back, so typing is not lost
    // between callbacks.
    textFieldValueState.value = newValue
  } }
  //endregion

  Input(
    value = textFieldValueState.value,
    modifier = modifier
      .onFocusChanged(onFocusChanged)
      .onKeyEvent(onKeyEvent),
    onValueChange = onNewValue,
    enabled,
    readOnly,
    label,
    placeholder,
    isError,
    textStyle,
    visualTransformation,
    keyboardOptions,
    keyboardActions,
    contentAlignment,
    trailingContent,
  )
}


/**
 * The stateless variant: the caller owns the value and must pass back what onValueChange delivers
 * for the text to change.
 */
@Composable
fun Input(
  value: TextFieldValue,
  modifier: Modifier = Modifier,
  onValueChange: (TextFieldValue) -> Unit,
  enabled: Boolean = true,
  readOnly: Boolean = false,
  label: String? = null,
  placeholder: String? = null,
  isError: Boolean = false,
  textStyle: TextStyle = LocalTextStyle.current,
  visualTransformation: VisualTransformation = VisualTransformation.None,
  keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
  keyboardActions: KeyboardActions = KeyboardActions.Default,
  contentAlignment: Alignment.Horizontal = Alignment.Start,
  trailingContent: (@Composable () -> Unit)? = null,
) {
  val currentValue by rememberUpdatedState(value)
  // Spacer in dp derived from the font size value; for example, 12 sp gives 5. It sizes the
  // paddings, the label offset and the minimum height.
  val spacer = textStyle.fontSize.value / 2.4f
  // With font size 12 and a label, the minimum height is 5 + 12 + 5 + 12 + 5 = 39 dp; without a
  // label it is 22 dp.
  val actualTextFieldHeight = computeInputHeight(textStyle, label, spacer)
  val boxAlignment = when(contentAlignment) { Alignment.CenterHorizontally -> Alignment.BottomCenter; else -> Alignment.BottomStart }

  //region TextField styling from TextFieldDefaults (and more)
  val interactionSource = remember { MutableInteractionSource() }
  // Focus drives the indicator color, its stroke width and whether the label floats up.
  val isFocused by interactionSource.collectIsFocusedAsState()

  val colors: TextFieldColors = TextFieldDefaults.textFieldColors(
    textColor = CrystalPalette.General.primaryText.current,
    placeholderColor = CrystalPalette.General.tertiaryText.current,
    unfocusedIndicatorColor = CrystalPalette.General.primaryBorder.current,
  )
  val textColor = animateColorAsState(colors.textColor(enabled).value, fastTween())
  // An error forces the status red; otherwise the theme label color is taken with its error flag
  // fixed to false.
  val labelColor = animateColorAsState(if (isError) CrystalPalette.Statuses.redText.current else colors.labelColor(enabled, false, interactionSource).value, fastTween())
  val placeholderColor = animateColorAsState(colors.placeholderColor(enabled).value, fastTween())
  // Priority runs from disabled, to error, to focused, to the default border. A disabled field
  // with an error therefore shows the faded border, not red.
  val indicatorColor = animateColorAsState(
    when {
      !enabled -> CrystalPalette.General.primaryBorder.current.copy(ContentAlpha.disabled)
      isError -> CrystalPalette.Statuses.redText.current
      isFocused -> CrystalPalette.Blues.primaryAccent.current
      else -> CrystalPalette.General.primaryBorder.current
    },
    fastTween(),
  )
  // Stroke width in dp, turned into pixels by multiplying by density when drawn.
  val indicatorStrokeWidth = if (isFocused) 2.0f else 1.0f
  //endregion

  //region Text measuring stuff to support extra content (i.e. placeholder text)
  val textMeasurer = rememberTextMeasurer()
  val textDescent = remember(textStyle, textMeasurer) {
    // Descent in pixels: the measured line height of a space minus its first baseline. It is
    // recomputed only when the style or measurer changes.
    textMeasurer.measure(" ", textStyle).run { size.height - firstBaseline }.toFloat()
  }
  //endregion

  val alignedTextStyle = if (contentAlignment == Alignment.CenterHorizontally) textStyle.copy(textAlign = TextAlign.Center) else textStyle
  val modifier = modifier
    .layout { measurable, constraints ->
      // report a first baseline that leaves room for the bottom padding and the text descent below it
      val firstBaseline: Int
      // Measured before the vertical padding is applied, so placeable.height includes both 2 dp
      // paddings.
      val placeable = measurable.measure(constraints)
      run {
        val bottomPadding = 2.0f
        // The 2 dp matches the vertical padding below, and spacer matches the Row's bottom padding
        // in the decoration box.
        val bottomPaddingPx = (bottomPadding + spacer).dp.toPx()
        val distanceBetweenBaselineAndBottom = bottomPaddingPx + textDescent
        // At density 1 with a spacer of 5, a descent of 4 and a height of 43, the baseline lands
        // at 43 - 7 - 4 = 32. Rows aligned by baseline then line up with the typed text.
        firstBaseline = (placeable.height - distanceBetweenBaselineAndBottom).roundToInt()
      }

      layout(width = placeable.width, height = placeable.height, alignmentLines = mapOf(FirstBaseline to firstBaseline)) {
        placeable.place(0, 0)
      }
    }
    .pointerHoverIcon(PointerIcon.Text)
    .padding(vertical = 2.dp)
    .drawBehind {
      // indicator line along the bottom edge
      val strokeWidth = indicatorStrokeWidth * density
      // The line is centered half a stroke below the padded content. A 2 dp focused stroke spans
      // exactly the 2 dp bottom padding.
      val lineY = size.height + strokeWidth / 2

      drawLine(
        color = indicatorColor.value,
        start = Offset(x = 0f, y = lineY),
        end = Offset(x = size.width, y = lineY),
        strokeWidth = strokeWidth,
      )
    }
    .sizeIn(minWidth = TextFieldDefaults.MinWidth, minHeight = actualTextFieldHeight)
  // Only the typed text takes the animated text color; the label and placeholder use
  // alignedTextStyle with their own colors.
  val textStyle = alignedTextStyle.copy(color = textColor.value)
  // The cursor follows the indicator color, so it turns accent-colored on focus and red on error.
  val cursorBrush: Brush = SolidColor(indicatorColor.value)

  // Drops callbacks where BasicTextField reports a value equal to the current one, so
  // onValueChange sees only real changes.
  val onNewValue = remember(currentValue, onValueChange) { { newValue: TextFieldValue -> if (currentValue != newValue) onValueChange(newValue) }}

  BasicTextField(
    value = value,
    modifier = modifier,
    onValueChange = onNewValue,
    enabled = enabled,
    readOnly = readOnly,
    textStyle = textStyle,
    keyboardOptions = keyboardOptions,
    keyboardActions = keyboardActions,
    singleLine = true,
    visualTransformation = visualTransformation,
    interactionSource = interactionSource,
    cursorBrush = cursorBrush,
    // offsets below label to account for getting the baseline in place
    decorationBox = @Composable { innerTextField ->
      Row(
        Modifier.padding(bottom = spacer.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Bottom,
      ) {
        // The box fills the leftover width except for Start alignment, where it takes only the
        // width its content needs.
        Box(
          Modifier.weight(1f, fill = contentAlignment != Alignment.Start),
          contentAlignment = boxAlignment,
        ) {
          if (label != null) {
            //region Handle label measurements/animations
            val labelOffset: IntOffset by animateIntOffsetAsState(
              when {
                // The label floats up when the field is focused, holds text, or has a placeholder
                // to show, so they never overlap. Font size 12 with spacer 5 moves it up 17 dp.
                isFocused || currentValue.text.isNotEmpty() || !placeholder.isNullOrEmpty() -> IntOffset(0, -(textStyle.fontSize.value + spacer).toInt()) // use height of main text field plus a bit of padding
                else -> IntOffset.Zero
              },
              fastTween(),
            )

            Text(
              text = label,
              modifier = Modifier.offset(x = labelOffset.x.dp, y = labelOffset.y.dp),
              color = labelColor.value,
              style = alignedTextStyle,
            )
            //endregion
          }

          // The placeholder shows only while the caller's text is empty, and stays visible while
          // focused.
          if (currentValue.text.isEmpty() && !placeholder.isNullOrEmpty()) {
            Text(
              text = placeholder,
              color = placeholderColor.value,
              style = alignedTextStyle,
            )
          }

          // zero-width single space keeps the line height when there's no label or text content
          Text(
            text = " ",
            modifier = Modifier.width(getUnit(0)),
            style = alignedTextStyle,
          )
          // Drawn last in the Box, so the editable text sits above the label and placeholder.
          innerTextField()
        }

        if (trailingContent != null) {
          // The spacer appears only with trailing content, so a field without it keeps the full
          // width.
          HSpacer(getUnit(0.25))
          trailingContent()
        }
      }
    }
  )
}

/**
 * Minimum height of the field: the optional label line, the text line and the spacing around them.
 */
private fun computeInputHeight(textStyle: TextStyle, label: String?, gridSpacer: Float): Dp {
  // The font size's numeric value is used directly as a dp height.
  val textFieldHeight = textStyle.fontSize.value
  val height = (if (label == null) 0f else gridSpacer + textFieldHeight) +
    gridSpacer +
    textFieldHeight +
    gridSpacer

  return height.dp
}
