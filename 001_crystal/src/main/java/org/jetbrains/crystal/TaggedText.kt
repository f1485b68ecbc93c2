package org.jetbrains.crystal

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import com.jetbrains.toolbox.platform.images.GenericImageKeys
import org.jetbrains.crystal.theme.localLinkStyle

/**
 * Renders text that may contain tags, such as links and inline icons.
 *
 * @param text Tagged text that needs to be processed and rendered
 * @param onLinkClick Link click handler
 * @param inlineIcons Icons by name that can be used inline in the tagged text
 */
@Composable
fun TaggedText(
    text: String,
    modifier: Modifier = Modifier,
    textAlign: TextAlign? = null,
    onLinkClick: ((url: String) -> Unit)? = null,
    inlineIcons: Map<String, @Composable (Modifier) -> Unit> = emptyMap()
) {
    // extractNextTag reads the first character, so empty text must not reach the loop.
    if (text.isEmpty()) {
        Text("")
        return
    }

    val linkStyle = localLinkStyle.current

    var remainingText = text
    var nextId = 0
    val extractedTags = mutableListOf<Tag>()
    // An empty id means nothing is hovered; generated ids are never empty.
    var hoveredTagId by remember { mutableStateOf("") }
    var textLayout by remember { mutableStateOf<TextLayoutResult?>(null) }
    val currentOnLinkClick by rememberUpdatedState(onLinkClick)

    // Each call consumes at least one character, so the loop ends. Every piece gets a distinct id
    // such as "tag_0".
    do {
        remainingText = extractNextTag(remainingText, nextId.getTagId(), extractedTags, currentOnLinkClick)
        nextId++
    } while (remainingText.isNotEmpty())
    // This is rebuilt on each composition so a hover change restyles only the hovered tag.
    var taggedText = buildAnnotatedString {
        for (tag in extractedTags) {
            append(tag.toAnnotatedString(tag.id == hoveredTagId))
        }
    }

    val inlineIconModifier = Modifier.fillMaxSize()
    val externalLinkIconModifier = Modifier.fillMaxSize()
        .offset(x = (-1).dp, y = 0.5.dp)

    // This is built on the first composition only, so later inlineIcons values are not used.
    val inlineContent = remember {
        mutableStateMapOf(
            *inlineIcons.mapValues { entry -> IconContent { entry.value(inlineIconModifier) } }.toList()
                .toTypedArray(),
            "external-link" to IconContent(size = 1.2.em) {
                ExternalLinkIcon(
                    color = linkStyle.color.current,
                    modifier = externalLinkIconModifier
                )
            },
            "external-link-hovered" to IconContent(size = 1.2.em) {
                ExternalLinkIcon(
                    color = linkStyle.hoverColor.current,
                    modifier = externalLinkIconModifier
                )
            }
        )
    }

    Text(
        text = taggedText,
        modifier = Modifier
            .onPointerEvent(PointerEventType.Move) {
                // Moves before the first layout are ignored.
                textLayout?.let { layoutResult ->
                    val positionOnText = it.changes.first().position
                    val newHoveredTagId = taggedText.getAnnotationAtOffset(
                        layoutResult = layoutResult,
                        pos = positionOnText,
                        annotationTag = "tagId"
                    )
                    // A pointer over no tag clears the hover.
                    hoveredTagId = newHoveredTagId?.item ?: ""
                }
            }
            .then(modifier),
        textAlign = textAlign,
        onTextLayout = { textLayout = it },
        inlineContent = inlineContent,
    )
}

@Composable
private fun ExternalLinkIcon(color: Color, modifier: Modifier = Modifier) {
    Icon(GenericImageKeys.externalLink, null, modifier = modifier, tint = color)
}

/**
 * Square placeholder, 1em by default, centred on the text line.
 */
private fun IconContent(size: TextUnit = 1.em, icon: @Composable () -> Unit): InlineTextContent {
    return InlineTextContent(
        placeholder = Placeholder(
            size,
            size,
            PlaceholderVerticalAlign.TextCenter
        )
    ) { icon() }
}

private fun Int.getTagId(): String = "tag_$this"

private fun extractNextTag(
    taggedString: String,
    nextTagId: String,
    tagStorage: MutableList<Tag>,
    onLinkClick: ((url: String) -> Unit)?
): String {
    if (taggedString[0] == '[') {
        val rawTagName = taggedString.substringAfter("[").substringBefore("]")
        // Content ends at the first matching "[/name]", so the same tag cannot nest inside itself.
        val tagContent = taggedString
            .substringAfter("[$rawTagName]")
            .substringBefore("[/$rawTagName]")
        tagStorage.add(Tag.fromRawName(rawTagName, nextTagId, tagContent, onLinkClick))
        // The opening "[name]" is name + 2 chars and the closing "[/name]" is name + 3, so
        // "[b]hi[/b]rest" consumes 1*2 + 5 + 2 = 9 chars and leaves "rest".
        return taggedString.substring(rawTagName.length * 2 + 5 + tagContent.length)
    } else {
        var tagContent = taggedString.substringBefore('[')
        var tempString = taggedString.substring(tagContent.length)
        // A '[' preceded by a backslash is escaped and belongs to the plain text
        while (tagContent.endsWith('\\') && tempString.isNotEmpty()) {
            tempString = tempString.substring(1)
            val additionalContent = tempString.substringBefore('[')
            tagContent += "[$additionalContent"
            tempString = tempString.substring(additionalContent.length)
        }
        // Escapes are unwrapped only after lengths are settled, so the stored text can be shorter
        // than what was consumed.
        tagStorage.add(TextTag(nextTagId, tagContent.replace("\\[", "[").replace("\\]","]")))
        // tagContent still holds its backslashes here, so its length matches the raw characters
        // consumed. "a\[b]c" stores "a[b]c" and returns "".
        return taggedString.substring(tagContent.length)
    }
}

private fun AnnotatedString.getAnnotationAtOffset(
    layoutResult: TextLayoutResult,
    pos: Offset,
    annotationTag: String,
): AnnotatedString.Range<String>? {
    val offset = layoutResult.getOffsetForPosition(pos)
    return getStringAnnotations(offset, offset).firstOrNull { it.tag == annotationTag }
}
