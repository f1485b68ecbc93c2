package org.jetbrains.crystal

import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight

private class BoldTag(override val id: String, val content: String) : Tag {

  override val name: TagName = TagName.Bold

  @Composable
  override fun annotate(builder: AnnotatedString.Builder) {
    // Starts from the ambient text style, so size and family match surrounding text; only weight
    // changes.
    val finalStyle = LocalTextStyle.current.copy(
      fontWeight = FontWeight.Bold
    ).toSpanStyle()

    builder.pushStyle(finalStyle)
    builder.append(content)
    // Ends the span so later appends stay unbolded.
    builder.pop()
  }
}
