/*
 * Bundles an icon image key, its accessibility description and composable content into one value.
 */
package org.jetbrains.crystal

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.platform.image.ImageKey

data class ContextHelpIcon(
  val icon: ImageKey,
  val contentDescription: String,
  val content: @Composable () -> Unit,
)
