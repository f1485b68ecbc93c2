/*
 * Provides external-link icon lambdas for the normal and hovered states; both render the same
 * ExternalIconContent.
 */
package org.jetbrains.crystal

import androidx.compose.runtime.Composable

internal object SimpleHtmlViewIcons {
  internal val externalLink: @Composable () -> Unit = {
    ExternalIconContent()
  }

  internal val hoveredExternalLink: @Composable () -> Unit = {
    ExternalIconContent()
  }
}
