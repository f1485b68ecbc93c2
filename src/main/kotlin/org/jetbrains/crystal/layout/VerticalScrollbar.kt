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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.zIndex
import com.jetbrains.app.desktop.compose.unit
import org.jetbrains.crystal.theme.CrystalPalette

/**
 * Horizontal padding 0.25 units, vertical padding 0.75 units.
 */
public val DefaultScrollbarPadding: PaddingValues = PaddingValues(0.25.unit, 0.75.unit)
public val DefaultScrollbarThickness: Dp = 0.75.unit

@Composable
public fun VerticalScrollbar(
  visible: Boolean,
  scrollbarAdapter: ScrollbarAdapter,
  modifier: Modifier = Modifier,
  zIndex: Float = 2f,
  minAlpha: Float = 0f,
  paddings: PaddingValues = DefaultScrollbarPadding
) {
  // minAlpha must lie in [0, 1), otherwise this throws IllegalArgumentException; at 1 the hidden
  // and visible states would look identical.
  // minAlpha outside [0, 1) throws IllegalArgumentException; at 1 the visible flag would change
  // nothing.
  require(minAlpha >= 0 && minAlpha < 1)

  // Fades the scrollbar between full opacity and minAlpha depending on visibility
  // Fades linearly over 40 ms between full opacity and minAlpha; the result scales both style
  // alphas, so with minAlpha 0.5 a hidden bar shows 0.15 unhovered and 0.275 hovered.
  val alpha by animateFloatAsState(if (visible) 1f else minAlpha, animationSpec = tween(40, easing = LinearEasing))
  // Both thumb colors are scaled by the animated alpha, so the hover colour stays brighter. For
  // example, at minAlpha 0.4 a hidden bar has hover alpha 0.22 and unhover alpha 0.12.
  // Padding comes before fillMaxHeight, so the bar fills only the height left inside the
  // padding.
  VerticalScrollbar(
    adapter = scrollbarAdapter,
    modifier = modifier
      .zIndex(zIndex)
      .padding(paddings)
      .fillMaxHeight(),
      style = LocalScrollbarStyle.current.copy(
      hoverColor = CrystalPalette.General.primaryText.current.copy(alpha = 0.55f * alpha),
      unhoverColor = CrystalPalette.General.primaryText.current.copy(alpha = 0.3f * alpha),
      thickness = DefaultScrollbarThickness,
    )
  )
}
