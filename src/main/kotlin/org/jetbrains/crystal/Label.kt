/*
 * Draws text labels in the body1 typography style and dims them to half the surrounding content
 * alpha when disabled. The String overload and ClickableLabel both build an AnnotatedString and
 * pass it to the AnnotatedString overload, which is the only one that calls Text.
 */
package org.jetbrains.crystal

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withLink

@Composable
fun Label(text: String, modifier: Modifier = Modifier, enabled: Boolean = true) =
    Label(AnnotatedString(text), modifier, enabled)

@Composable
fun Label(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    inlineContent: Map<String, InlineTextContent> = mapOf()
) {
    val color = if (enabled) {
        LocalContentColor.current
    } else {
        // Multiplies the existing alpha rather than replacing it, so a content color at alpha 0.8
        // becomes 0.4 when disabled.
        LocalContentColor.current.copy(alpha = LocalContentColor.current.alpha * 0.5f)
    }
    Text(
        text = text,
        modifier = modifier,
        style = MaterialTheme.typography.body1,
        color = color,
        inlineContent = inlineContent,
    )
}

@Composable
fun ClickableLabel(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    val labelWithLink = buildAnnotatedString {
        // When disabled, the text is appended without a link annotation, so clicks do nothing. The
        // dimming comes from passing enabled on to Label.
        if (enabled)
            withLink(LinkAnnotation.Clickable(
                "clickableText",
                styles = TextLinkStyles(),
                linkInteractionListener = remember(onClick) {
                    // Keyed on onClick, so the listener is rebuilt only when a different lambda is
                    // passed.
                    LinkInteractionListener { onClick() }
                }
            )) {
                append(text)
            }
        else append(text)
    }
    Label(labelWithLink, modifier, enabled)
}
