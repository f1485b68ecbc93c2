package org.jetbrains.crystal.theme

import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidedValue
import androidx.compose.ui.graphics.Color

/**
 * The theme colour is resolved in the current composition before it is provided.
 */
@Composable
public fun WithContentColor(color: ThemeColor, vararg alsoWith: ProvidedValue<*>, content: @Composable () -> Unit) {
  WithContentColor(color.current, alsoWith = *alsoWith, content = content)
}

@Composable
public fun WithContentColor(color: Color, vararg alsoWith: ProvidedValue<*>, content: @Composable () -> Unit) {
  // Content alpha is taken from the colour itself, so Material text and icons keep the colour's
  // own opacity instead of applying a default alpha.
  CompositionLocalProvider(
    LocalContentColor provides color,
    LocalContentAlpha provides color.alpha,
    *alsoWith,
    content = content,
  )
}
