package org.jetbrains.crystal

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.em

/**
 * Size defaults to 1 em, so the icon scales with the surrounding text's font size.
 */
public class InlineIcon(
    public val id: String,
    public val size: TextUnit = 1.em,
    public val align: PlaceholderVerticalAlign = PlaceholderVerticalAlign.TextCenter,
    public val content: @Composable (Modifier) -> Unit
)
