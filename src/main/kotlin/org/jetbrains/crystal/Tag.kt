package org.jetbrains.crystal

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString

/**
 * A piece of the text given to TaggedText: either `[name]content[/name]` or the plain text
 * between such tags.
 */
internal interface Tag {
    /** Unique within one text; the "tagId" annotation carries it, so hover finds the tag again. */
    val id: String

    /** What kind of tag this is; null for plain text. */
    val name: TagName?

    val content: String

    /** Appends the tag's styled text to [builder]; [isHovered] is true while the pointer is on it. */
    @Composable
    fun annotate(builder: AnnotatedString.Builder, isHovered: Boolean)

    companion object {
        /**
         * Makes the tag for `[rawName]content[/rawName]`. The raw names are `b` (bold), `url` (a
         * link), `exturl` (an external link, which ends in the external-link icon), `pre`
         * (preformatted text) and `icon` (the inline icon whose id is the content, e.g.
         * `[icon]warning[/icon]`). A link's content is "target" or "target|text". Any other name
         * keeps its content as plain text.
         */
        fun fromRawName(
            rawName: String,
            id: String,
            content: String,
            onLinkClick: ((String) -> Unit)?,
        ): Tag = when (rawName) {
            "b" -> BoldTag(id, content)
            "url" -> LinkTag(id, content, external = false, onLinkClick)
            "exturl" -> LinkTag(id, content, external = true, onLinkClick)
            "pre" -> PreformattedTag(id, content)
            "icon" -> InlineIconTag(id, content)
            else -> TextTag(id, content)
        }
    }
}

/** The kinds of tags that TaggedText understands. */
internal enum class TagName {
    Bold,
    Url,
    Preformatted,
    Icon,
}

/** Plain text between tags. */
internal class TextTag(override val id: String, override val content: String) : Tag {
    override val name: TagName? = null

    @Composable
    override fun annotate(builder: AnnotatedString.Builder, isHovered: Boolean) {
        builder.append(content)
    }
}

/** The tag's text, marked with the "tagId" annotation so hover can find the tag. */
@Composable
internal fun Tag.toAnnotatedString(isHovered: Boolean = false): AnnotatedString = buildAnnotatedString {
    pushStringAnnotation("tagId", id)
    annotate(this, isHovered)
    pop()
}
