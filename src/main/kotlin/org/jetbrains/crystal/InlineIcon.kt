/*
 * Describes an icon that can sit inside text, with its id, placeholder size, vertical alignment
 * and composable content, and defines the icon tag that turns its inner text into an inline
 * content reference while building an AnnotatedString.
 */
package org.jetbrains.crystal

import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.em

public class InlineIcon(
    public val id: String,
    public val size: TextUnit = 1.em,
    public val align: PlaceholderVerticalAlign = PlaceholderVerticalAlign.TextCenter,
    public val content: @Composable (Modifier) -> Unit
)

/** The `[icon]id[/icon]` tag: places the inline icon whose id is the content. */
internal class InlineIconTag(override val id: String, override val content: String) : Tag {
    override val name: TagName = TagName.Icon

    @Composable
    override fun annotate(builder: AnnotatedString.Builder, isHovered: Boolean) {
        // The tag's inner text becomes the inline content key. Compose only draws an icon here if
        // the text's inline content map has an entry under that same key.
        builder.appendInlineContent(content)
    }
}
