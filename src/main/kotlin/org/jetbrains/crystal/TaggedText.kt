package org.jetbrains.crystal

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign

private val InlineIconModifier = Modifier.fillMaxSize()

/**
 * Renders text that may contain tags, such as links and inline icons. The tags are listed at
 * [Tag.fromRawName]; "\[" keeps a bracket as plain text.
 *
 * @param text Tagged text that needs to be processed and rendered
 * @param inlineIcons Icons that can be used inline in the tagged text, by their id
 * @param onLinkClick Link click handler
 */
@Composable
fun TaggedText(
    text: String,
    modifier: Modifier = Modifier,
    textAlign: TextAlign? = null,
    inlineIcons: List<InlineIcon> = emptyList(),
    onLinkClick: ((String) -> Unit)? = null,
) {
    // extractNextTag reads this[0], so an empty string would throw; the do-while below always
    // makes at least one call.
    if (text.isEmpty()) {
        Text("")
        return
    }

    // An empty id means nothing is hovered; generated ids are never empty.
    val hoveredTagId = remember { mutableStateOf<String>("") }
    val textLayout = remember { mutableStateOf<TextLayoutResult?>(null) }
    val currentOnLinkClick = rememberUpdatedState(onLinkClick)

    // Parse tags first
    val parsedText = buildList {
        var currentText = text
        var tagIdSeed = 0
        // Each call consumes at least one character, so the loop ends. Every piece gets a distinct id
        // such as "tag_0".
        do {
            // Ids run "tag_0", "tag_1" and so on, unique within one parse. They are the "tagId"
            // annotation values that hover lookup maps back to hrefs.
            val tagId = tagIdSeed++.asTagId()
            currentText = currentText.extractNextTag(tagId, this, currentOnLinkClick.value)
        } while (currentText.isNotEmpty())
    }

    // Build AnnotatedString with the annotations of every tag
    // This is rebuilt on each composition so a hover change restyles only the hovered tag.
    val taggedText = buildAnnotatedString {
        parsedText.forEach { tag -> append(tag.toAnnotatedString(tag.id == hoveredTagId.value)) }
    }

    // Only external links with a non-empty target get a hover href. If none exist, the link area
    // is disabled.
    val hrefMap = parsedText
        .mapNotNull { tag ->
            if (tag !is LinkTag || !tag.external) return@mapNotNull null
            if (tag.target.isEmpty()) return@mapNotNull null
            tag.id to tag.target
        }
        .toMap()

    // With Map plus, the right side wins, so this entry replaces any inline icon that uses the
    // same id, as does the hovered one.
    val inlineContent = inlineIcons.associate { it.id to it.asInlineTextContent() } +
        ("external-link" to externalLinkInlineContent()) +
        ("external-link-hovered" to externalLinkInlineContent(hovered = true))

    // Reads hoveredTagId when invoked, so it returns the latest hover without being re-created.
    val hoveredHref = remember(hrefMap) {
        {
            hrefMap[hoveredTagId.value]
        }
    }

    InlineLinkArea(
        hoveredUrl = hoveredHref,
        hasLinks = hrefMap.isNotEmpty(),
    ) {
        val onHovered = remember(taggedText) {
            { pos: Offset? ->
                // Moves before the first layout are ignored.
                val layoutResult = textLayout.value
                val hoveredId = if (pos == null || layoutResult == null) {
                    ""
                } else {
                    // No annotation at the pointer yields "", which clears the hover. No "tag_"
                    // key equals "".
                    taggedText.getAnnotationAtOffset(layoutResult, pos, "tagId")?.item ?: ""
                }
                hoveredTagId.value = hoveredId
            }
        }
        Text(
            text = taggedText,
            modifier = modifier.trackTextPointer(onHovered),
            textAlign = textAlign,
            inlineContent = inlineContent,
            onTextLayout = remember { { layoutResult: TextLayoutResult -> textLayout.value = layoutResult } }
        )
    }
}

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
    inlineIcons: Map<String, @Composable (Modifier) -> Unit>
) {
    // InlineIcon's defaults give each icon a square placeholder, 1em, centred on the text line.
    TaggedText(text, modifier, textAlign, inlineIcons.map { (id, icon) -> InlineIcon(id, content = icon) }, onLinkClick)
}

private fun InlineIcon.asInlineTextContent(): InlineTextContent =
    InlineTextContent(
        placeholder = Placeholder(
            width = size,
            height = size,
            placeholderVerticalAlign = align,
        ),
        children = {
            content(InlineIconModifier)
        },
    )

private fun Int.asTagId(): String = "tag_" + this

private fun String.extractNextTag(
    nextTagId: String,
    tagStorage: MutableList<Tag>,
    onLinkClick: ((String) -> Unit)?,
): String {
    if (this[0] == '[') {
        val rawTagName = substringAfter("[").substringBefore("]")
        // Content ends at the first matching "[/name]", so the same tag cannot nest inside itself.
        val tagContent = this
            .substringAfter("[$rawTagName]")
            .substringBefore("[/$rawTagName]")
        tagStorage.add(Tag.fromRawName(rawTagName, nextTagId, tagContent, onLinkClick))
        // Skips the opening and closing tags plus content: "[b]" is name+2 chars and "[/b]" is
        // name+3. For "[b]hi[/b]rest" that is 2*1+5+2 = 9, leaving "rest".
        return substring(2 * rawTagName.length + 5 + tagContent.length)
    }
    var tagContent = substringBefore('[')
    var searchSubstring = substring(tagContent.length)
    // Collect additional context in case of escaped brackets, like 'text\[text2\]text3[a]'
    while (tagContent.endsWith('\\') && searchSubstring.isNotEmpty()) {
        // The '[' follows a backslash, so it is literal text and not a tag opener.
        searchSubstring = searchSubstring.substring(1) // Skip '['
        val next = searchSubstring.substringBefore('[')
        tagContent += "[" + next
        searchSubstring = searchSubstring.substring(next.length)
    }
    // Escapes are unwrapped only after lengths are settled, so the stored text can be shorter
    // than what was consumed.
    tagStorage.add(TextTag(nextTagId, tagContent.replace("\\[", "[").replace("\\]", "]")))
    // Uses the length before unescaping, so the cut lines up with the original text even when
    // backslashes were dropped from the stored text.
    return substring(tagContent.length)
}

private fun AnnotatedString.getAnnotationAtOffset(
    layoutResult: TextLayoutResult,
    pos: Offset,
    annotationTag: String
): AnnotatedString.Range<String>? {
    val offset = layoutResult.getOffsetForPosition(pos)
    return getStringAnnotations(start = offset, end = offset)
        .firstOrNull { it.tag == annotationTag }
}
