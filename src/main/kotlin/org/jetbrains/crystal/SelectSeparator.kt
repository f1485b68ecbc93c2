/*
 * Provides one shared divider entry for select lists, also typed as a Separator; it is disabled
 * and read-only, and its tooltip, accessible text and test tag are all null.
 */
package org.jetbrains.crystal

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable

object SelectSeparator : ISelectItem<Nothing>, Separator {
    override val enabled: Boolean = false
    override val readOnly: Boolean = true
    override val unsafe: Boolean = false
    override val tooltip: Nothing? = null
    override val accessibleContent: Nothing? = null
    override val testTag: Nothing? = null
    override val content: @Composable (Boolean) -> Unit = { Divider() }
}
