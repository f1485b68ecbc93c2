/*
 * Appends a tag's content to an annotated string in bold, taking its style from the ambient text
 * style; the hover flag does not change the output.
 */
package org.jetbrains.crystal

import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight

/** The Bold tag. */
internal class BoldTag(
  override val id: String,
  override val content: String,
) : Tag {
  override val name: TagName = TagName.Bold

  @Composable
  override fun annotate(builder: AnnotatedString.Builder, isHovered: Boolean) {
    // Copying the current style keeps its font, size and color and overrides only the weight;
    // popping after the append keeps later text unbolded.
    val finalStyle = LocalTextStyle.current.copy(fontWeight = FontWeight.Bold).toSpanStyle()
    builder.pushStyle(finalStyle)
    builder.append(content)
    builder.pop()
  }
}
