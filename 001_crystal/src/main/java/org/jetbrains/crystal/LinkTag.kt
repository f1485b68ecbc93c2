package org.jetbrains.crystal

import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.withLink
import org.jetbrains.crystal.theme.LocalLinkStyle

private class LinkTag(
    override val id: String,
    val content: String,
    private val external: Boolean,
    private val onLinkClick: ((String) -> Unit)?,
) : Tag {
    override val name: TagName = TagName.Url

    @Composable
    override fun annotate(builder: AnnotatedString.Builder, isHovered: Boolean) {
        // Content is either "url" or "url|text"
        val parts = content.split('|')
        // Splits on every '|': "a|b|c" yields url "a" and text "b", and "c" is dropped. Empty
        // content gives an empty url.
        val url = parts[0]
        // Without a '|', the url itself is shown as the link text.
        val text = parts.getOrNull(1) ?: url
        val style = LocalLinkStyle.current
        val normalStyle = SpanStyle(
            color = style.color.current,
            textDecoration = style.textDecoration,
        )
        // Hover, focus and press share one style that differs from the normal one only in colour.
        val hoverStyle = SpanStyle(
            color = style.hoverColor.current,
            textDecoration = normalStyle.textDecoration
        )
        val linkStyle = TextLinkStyles(
            style = normalStyle,
            hoveredStyle = hoverStyle,
            focusedStyle = hoverStyle,
            pressedStyle = hoverStyle,
        )
        builder.withLink(
            LinkAnnotation.Url(
                url,
                linkStyle,

                remember(this, url) {
                    // Reports the url to onLinkClick. With no callback the listener does nothing.
                    LinkInteractionListener { onLinkClick?.invoke(url) }
                }
            )
        ) {
            append(text)
            if (external) {
                // A non-breaking space keeps the external-link icon on the same line as the last
                // word.
                append('\u00A0')
                appendInlineContent(
                    if (isHovered) "external-link-hovered" else "external-link"
                )
            }
        }
    }

    companion object
}
