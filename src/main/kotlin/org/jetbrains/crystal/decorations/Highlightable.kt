/*
 * Flashes a tinted background behind an element when the shared HighlightController publishes a
 * pending event whose id matches this element's target, and can first scroll the element into
 * view. The modifier collects the controller's state, claims the event's token, scrolls, waits,
 * then animates a progress value up and back down. A finally block either clears or unclaims the
 * token. The background alpha is the theme color's alpha scaled by that progress.
 */
package org.jetbrains.crystal.decorations

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.toSize
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import org.jetbrains.crystal.IslandShape
import org.jetbrains.crystal.layout.LocalVerticalScrollableRect
import org.jetbrains.crystal.theme.CrystalPalette
import org.jetbrains.crystal.theme.ThemeColor

/**
 * An ancestor must provide a controller; reading this local without one throws.
 */
val LocalHighlightController = compositionLocalOf<HighlightController> {
  error("CompositionLocal HighlightController not present")
}

private val DefaultHighlightColor = CrystalPalette.General.searchTextSelection
private val DefaultHighlightShape = IslandShape

@OptIn(ExperimentalFoundationApi::class)
fun Modifier.highlightable(
  target: HighlightTarget,
  color: ThemeColor = DefaultHighlightColor,
  shape: Shape = DefaultHighlightShape,
  durationMillis: Int = 2000,
  delayMillis: Int = 300,
  autoscroll: Boolean = true,
): Modifier = composed {
  val controller = LocalHighlightController.current
  val scrollableRect by rememberUpdatedState(LocalVerticalScrollableRect.current)
  val relocationRequester = remember { BringIntoViewRequester() }
  // Rect.Zero means the element has not been positioned yet; the wait loop below polls until
  // onGloballyPositioned replaces it.
  val rectState = remember { mutableStateOf(Rect.Zero) }
  val progress = remember { Animatable(0f) }

  val autoscrollModifier = if (autoscroll) this
    .onGloballyPositioned { rectState.value = it.size.toSize().toRect() }
    .bringIntoViewRequester(relocationRequester)
  else this

  // collectLatest cancels a running highlight when a different matching event arrives, so the
  // finally block runs for the interrupted token.
  LaunchedEffect(controller, target, autoscroll) {
    controller.state
      .map { state ->
        (state as? HighlightState.Pending)?.event?.takeIf { it.id == target }
      }
      .distinctUntilChanged()
      .collectLatest { event ->
        if (event == null) return@collectLatest

        // Marks whether the flash has started: cancellation before this point hands the token back
        // with unclaim, and cancellation after it clears the token.
        var committed = false
        // If the controller refuses the claim, this element does nothing for the event.
        if (!controller.claim(event.token)) return@collectLatest
        try {
          if (autoscroll) {
            // Wait until the element has been laid out.
            while (rectState.value == Rect.Zero) delay(16)

            // The padding centers the element in the viewport: a 600 px viewport and a 200 px
            // element give 200 px above and below. An element as tall as the viewport or taller
            // gets no padding.
            val verticalPaddingPx = if (scrollableRect.height <= rectState.value.height) 0f else
              (scrollableRect.height - rectState.value.height) / 2f

            relocationRequester.bringIntoView(
              rect = rectState.value.copy(
                top = rectState.value.top - verticalPaddingPx,
                bottom = rectState.value.bottom + verticalPaddingPx,
              )
            )
          }

          progress.stop()
          if (delayMillis > 0) delay(delayMillis.toLong())

          progress.snapTo(0f)
          committed = true

          // With the defaults of 2000 ms, the color rises over 100 ms and then fades over 1900 ms.
          progress.animateTo(
            1f,
            tween((durationMillis * 0.05f).toInt(), delayMillis = 0, easing = LinearEasing)
          )
          progress.animateTo(
            0f,
            tween((durationMillis * 0.95f).toInt(), delayMillis = 0, easing = LinearEasing)
          )
        } finally {
          if (committed) controller.clear(event.token) else controller.unclaim(event.token)
        }
      }
  }

  val currentColor = color.current
  // At a color alpha of 0.5 and a progress of 0.4, the drawn alpha is 0.2.
  autoscrollModifier.background(
    currentColor.copy(alpha = (currentColor.alpha * progress.value).coerceIn(0f, 1f)),
    shape
  )
}

/**
 * Tokens are read from the JVM's monotonic nanosecond clock.
 */
internal fun nextToken() = System.nanoTime()
