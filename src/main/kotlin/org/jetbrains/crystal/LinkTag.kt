/*
 * Writes a url tag into an annotated string as a styled, clickable link whose listener passes the
 * target to onLinkClick, adding the external-link icon inside the link when external.
 */
package org.jetbrains.crystal

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.withLink

internal class LinkTag(
    override val id: String,
    override val content: String,
    val external: Boolean,
    private val onLinkClick: ((String) -> Unit)?,
) : Tag {
    override val name: TagName = TagName.Url
    // Content is either "url" or "url|text"; empty content gives an empty url.
    val target = content.substringBefore('|')
    /**
     * For "a|b|c" the text is "b"; for "a" it falls back to the target "a".
     */
    private val text = content.split('|').getOrElse(1) { target }

    @Composable
    override fun annotate(builder: AnnotatedString.Builder, isHovered: Boolean) {
        builder.withLink(
            LinkAnnotation.Url(
                url = target,
                styles = linkTextStyles(),
                linkInteractionListener = rememberLinkListener(
                    target = target,
                    onLinkClick = onLinkClick,
                ),
            ),
        ) {
            append(this@LinkTag.text)

            // The icon id depends on isHovered, so the text needs inline content for both ids.
            if (external) {
                appendExternalLinkIcon(isHovered)
            }
        }
    }
}
