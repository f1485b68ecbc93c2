package org.jetbrains.crystal

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.em
import org.jetbrains.crystal.theme.LinkStyle
import org.jetbrains.crystal.theme.LocalLinkStyle

@Composable
fun linkTextStyles(style: LinkStyle = LocalLinkStyle.current): TextLinkStyles {
    val resting = SpanStyle(
        color = style.color.current,
        textDecoration = style.textDecoration,
    )
    // Hovered, focused and pressed links share one style, differing from the resting one in colour
    // and decoration.
    val active = resting.copy(color = style.hoverColor.current, textDecoration = style.hoverTextDecoration)
    return TextLinkStyles(
        style = resting,
        focusedStyle = active,
        hoveredStyle = active,
        pressedStyle = active,
    )
}

/**
 * The external-link icon in the link colour, or in the hover colour when [hovered]; given to the
 * text under the id that [appendExternalLinkIcon] appends.
 */
internal fun externalLinkInlineContent(hovered: Boolean = false) = InlineTextContent(
    placeholder = Placeholder(
        width = ExternalLinkIconSize,
        height = ExternalLinkIconSize,
        placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter,
    ),
    children = if (hovered) hoveredExternalLinkIcon else externalLinkIcon,
)

internal fun AnnotatedString.Builder.appendExternalLinkIcon(hovered: Boolean = false) {
    // Keep the link underline off the icon
    withStyle(
        SpanStyle(
            textDecoration = TextDecoration.None,
        ),
    ) {
        // Add a non-breaking space to ensure the icon remains with the content
        append('\u00A0')
        // This id must match the key under which externalLinkInlineContent is given to the text,
        // or no icon is drawn.
        appendInlineContent(id = if (hovered) "external-link-hovered" else "external-link")
    }
}

@Composable
internal fun rememberLinkListener(
    target: String,
    onLinkClick: ((String) -> Unit)?,
): LinkInteractionListener {
    // Read through state so the listener, rebuilt only when target changes, always calls the
    // latest callback.
    val currentOnLinkClick by rememberUpdatedState(onLinkClick)

    return remember(target) {
        LinkInteractionListener {
            // A null callback makes the click do nothing.
            currentOnLinkClick?.invoke(target)
        }
    }
}

/**
 * In em, so the icon scales with the text: at 16sp it is 19.2sp square.
 */
private val ExternalLinkIconSize = 1.2.em
