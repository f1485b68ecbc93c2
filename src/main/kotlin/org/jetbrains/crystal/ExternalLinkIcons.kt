/*
 * Two composable lambdas draw the external-link icon to fill its slot, shifted one dp left and
 * half a dp down, and tinted from the current link style. The String argument is ignored.
 */
package org.jetbrains.crystal

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.platform.images.GenericImageKeys
import org.jetbrains.crystal.theme.LocalLinkStyle

/**
 * Icons to display after link markers
 */
internal val externalLinkIcon: @Composable (String) -> Unit = { _: String ->
    Icon(
      GenericImageKeys.externalLink,
      modifier = Modifier
        .fillMaxSize()
        .offset((-1).dp, 0.5.dp),
      tint = LocalLinkStyle.current.color.current
    )
  }

/**
 * Same as externalLinkIcon except for the tint, which comes from the link style's hoverColor, so
 * the two differ only in color.
 */
internal val hoveredExternalLinkIcon: @Composable (String) -> Unit = { _: String ->
    Icon(
      GenericImageKeys.externalLink,
      modifier = Modifier
        .fillMaxSize()
        .offset((-1).dp, 0.5.dp),
      tint = LocalLinkStyle.current.hoverColor.current
    )
  }
