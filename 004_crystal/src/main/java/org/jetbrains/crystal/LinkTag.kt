package org.jetbrains.crystal

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.withLink

private class LinkTag(
    override val id: String,
    override val content: String,
    val external: Boolean,
    private val onLinkClick: ((String) -> Unit)?,
) : Tag {
    private val name = TagName.Url
    val target = content.substringBefore('|')
    /**
     * "a|b" gives target a and text b; with no '|' both are the whole content; anything after a
     * second '|' is dropped.
     */
    private val text = content.split('|').getOrElse(1) { target }

    @Composable
    override fun annotate(builder: AnnotatedString.Builder) {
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
            append(text)

            // Inside the link, so the icon is clickable and shares its listener.
            if (external) {
                appendExternalLinkIcon()
            }
        }
    }
}
