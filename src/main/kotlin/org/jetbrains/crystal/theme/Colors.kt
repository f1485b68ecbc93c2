package org.jetbrains.crystal.theme

import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidedValue
import androidx.compose.ui.graphics.Color

/**
 * Sets the colors for text and icons within the [content] composable.
 *
 * [color] will be used as [LocalContentColor] while its alpha will be used as [LocalContentAlpha].
 *
 * The theme colour is resolved in the current composition before it is provided.
 */
@Composable
public fun WithContentColor(color: ThemeColor, vararg alsoWith: ProvidedValue<*>, content: @Composable () -> Unit) {
  WithContentColor(color.current, alsoWith = *alsoWith, content = content)
}

/**
 * Sets the colors for text and icons within the [content] composable.
 *
 * [color] will be used as [LocalContentColor] while its alpha will be used as [LocalContentAlpha].
 */
@Composable
public fun WithContentColor(color: Color, vararg alsoWith: ProvidedValue<*>, content: @Composable () -> Unit) {
  // Content alpha is taken from the colour itself, so Material text and icons keep the colour's
  // own opacity instead of applying a default alpha.
  // Content alpha is taken from the color itself, so LocalContentAlpha and LocalContentColor
  // agree. Values in alsoWith are provided in the same scope.
  CompositionLocalProvider(
    LocalContentColor provides color,
    LocalContentAlpha provides color.alpha,
    *alsoWith,
    content = content,
  )
}
