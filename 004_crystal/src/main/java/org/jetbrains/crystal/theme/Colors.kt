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
 */
@Composable
fun WithContentColor(color: ThemeColor, vararg alsoWith: ProvidedValue<*>, content: @Composable () -> Unit) =
        WithContentColor(color.current, alsoWith = alsoWith, content)

/**
 * Sets the colors for text and icons within the [content] composable.
 *
 * [color] will be used as [LocalContentColor] while its alpha will be used as [LocalContentAlpha].
 */
@Composable
fun WithContentColor(color: Color, vararg alsoWith: ProvidedValue<*>, content: @Composable () -> Unit) =
        CompositionLocalProvider(LocalContentColor provides color, LocalContentAlpha provides color.alpha, *alsoWith, content = content)
