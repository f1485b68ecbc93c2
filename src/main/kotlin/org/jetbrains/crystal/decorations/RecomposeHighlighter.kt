package org.jetbrains.crystal.decorations

import androidx.compose.ui.Modifier

/**
 * Modifier to highlight recompositions at runtime by flashing the layout briefly.
 *
 * ## Sample usage:
 * ```kotlin
 * myComposable() {
 *      Modifier.recomposeHighlighter().padding(8.dp)
 * }
 * ```
 */
fun Modifier.recomposeHighlighter(): Modifier = this.then(RecomposeHighlighterElement())
