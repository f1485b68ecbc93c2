package org.jetbrains.crystal

import androidx.compose.runtime.Composable

/**
 * Two separate shared lambdas, both showing the external icon.
 */
internal object `ComposableSingletons$SimpleHtmlViewKt` {
  internal val `lambda$631896554`: @Composable () -> Unit = {
    ExternalIconContent()
  }

  internal val `lambda$271436843`: @Composable () -> Unit = {
    ExternalIconContent()
  }
}
