/*
 * Renders an HTML fragment as Compose UI by parsing it with Jsoup and walking the resulting node
 * tree. SimpleHtmlView first stamps every anchor with a sequence id and a hover colour. Container
 * splits children into runs of block and inline nodes and maps block tags to layout composables.
 * Content flattens each inline run through processNodes into one AnnotatedString whose link ranges
 * carry "link" and "linkId" annotations. Pointer positions are mapped back to those annotations to
 * highlight the hovered link and open tapped URLs, while images load asynchronously into a state
 * map keyed by their src.
 */
package org.jetbrains.crystal

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Colors
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jetbrains.app.desktop.compose.LocalWindowDescriptor
import com.jetbrains.app.desktop.compose.unit


import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.jetbrains.crystal.animations.GifAnimation
import org.jetbrains.crystal.decorations.hoverable
import org.jetbrains.crystal.layout.HSpacer
import org.jetbrains.crystal.theme.CrystalPalette
import org.jetbrains.crystal.theme.WithContentColor
import org.jetbrains.crystal.theme.monospaceFontFamily
import org.jetbrains.skia.Codec
import org.jetbrains.skia.Data
import org.jetbrains.skia.Image as SkiaImage
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import org.tinylog.kotlin.Logger
import java.io.IOException

/**
 * The default loader returns an empty array, which loadInlineImage treats as nothing to show, so
 * images stay unrendered unless a real loader is provided.
 */
val LocalExternalResourceLoader =
    compositionLocalOf<ExternalResourceLoader> {
        object : ExternalResourceLoader {
            override suspend fun load(url: String): ByteArray = byteArrayOf()
        }
    }

@Composable
fun SimpleHtmlView(html: String, modifier: Modifier = Modifier) {
    val document = Jsoup.parseBodyFragment(html)

    // Tag every link with an id and its hover colour so processNodes can highlight the hovered one
    with(document.body()) {
        // The colour travels as the decimal string of its ARGB int, which processNodes turns back
        // with toInt; opaque colours give negative numbers, and the leading minus sign parses
        // fine.
        val linkHoverColor = CrystalPalette.Blues.secondaryAccentHover.current.toArgb().toString()

        getElementsByTag("a")
            .onEachIndexed { i, el ->
                el.attr("data-hover-color", linkHoverColor)
                // Ids count from 1 in document order across the whole fragment, so a hovered id
                // matches only one anchor even when links sit in different Content blocks.
                el.attr("data-id", "${i + 1}")
            }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Container(document.body().childNodes())
    }
}

/**
 * Lays out block-level nodes top to bottom, recursing for lists, divs and unknown block tags, and
 * hands each inline run to Content as a single paragraph.
 */
@Composable
fun Container(
    nodes: List<Node>,
    modifier: Modifier = Modifier,
    bodyTextStyle: TextStyle = MaterialTheme.typography.body1
) {

    // Used for pre and code blocks so they keep body1 sizing but switch to the monospace family.
    val monospaceTextStyle = MaterialTheme.typography.body1.copy(
        fontFamily = monospaceFontFamily,
    )

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Inline runs go to Content together so mixed text and inline tags flow as one text block
        // instead of stacking vertically.
        for (ng in groupInlineElements(nodes)) {
            if (!ng.isBlock) {
                Content(ng.nodes, bodyTextStyle)
                continue
            }

            for (node in ng.nodes) {
                if (node is TextNode) {
                    Content(listOf(node), bodyTextStyle)
                    continue
                }

                if (node !is Element) continue

                val childNodes = node.childNodes()
                // Dispatch is by exact tag name; lists only add vertical padding and recurse, so
                // their li children reach the "li" branch on the next level.
                when (node.tagName()) {
                    "p" -> Elements.Paragraph(childNodes, bodyTextStyle)
                    "h1" -> Elements.Header(1, childNodes, MaterialTheme.typography.h1)
                    "h2" -> Elements.Header(2, childNodes, MaterialTheme.typography.h2)
                    "h3" -> Elements.Header(3, childNodes, MaterialTheme.typography.h3)
                    "h4" -> Elements.Header(4, childNodes, MaterialTheme.typography.h4)
                    "h5" -> Elements.Header(5, childNodes, MaterialTheme.typography.h5)
                    "h6" -> Elements.Header(6, childNodes, MaterialTheme.typography.h6)
                    "li" -> Elements.Li(childNodes, bodyTextStyle)
                    "ol", "ul" -> Container(nodes = childNodes, modifier = Modifier.padding(vertical = 0.5.unit))
                    "div" -> Container(nodes = childNodes)
                    "img" -> Elements.Img(node)
                    "pre" -> Content(childNodes, monospaceTextStyle, replaceWhitespace = false)
                    "code" -> Content(childNodes, monospaceTextStyle)
                    "span" -> Content(childNodes, bodyTextStyle)
                    else -> {
                        if (node.isBlock) {
                            Container(nodes = childNodes)
                        } else {
                            Content(listOf(node), bodyTextStyle)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Builds one AnnotatedString from inline nodes and shows it as BasicText, adding hover
 * highlighting, a hand cursor over links and tap-to-open.
 */
@Composable
fun Content(
    nodes: List<Node>,
    style: TextStyle,
    modifier: Modifier = Modifier,
    replaceWhitespace: Boolean = true) {
    if (nodes.isEmpty()) return

    // A lone whitespace text node, such as the newline between two block tags, renders nothing
    // rather than an empty text line.
    if (nodes.size == 1) {
        val node = nodes.first()
        if (node is TextNode && node.text().isBlank()) {
            return
        }
    }

    val density = LocalDensity.current
    val resourceLoader = LocalExternalResourceLoader.current
    val appWindowWidth = LocalWindowDescriptor.current.size.width
    val scope = rememberCoroutineScope()

    // Sizes the link icon from body1: if body1 were 14sp, the placeholder would be 18sp wide and
    // 16sp tall.
    val contentHeight = MaterialTheme.typography.body1.fontSize.value.plus(2).sp
    val contentWidth = contentHeight.value.plus(2).sp
    val contentAlignment = PlaceholderVerticalAlign.Center
    val contentStyle = MaterialTheme.typography.body1

    // Remembered without keys, so the map lives as long as this Content; the two icon entries are
    // fixed and loadInlineImage adds image entries under their src.
    val inlineContent = remember {
        mutableStateMapOf(
            "external-link" to InlineTextContent(
                Placeholder(contentWidth, contentHeight, contentAlignment),
                children = {
                    WithContentColor(
                        CrystalPalette.Blues.secondaryAccent,
                        LocalTextStyle provides contentStyle,
                        content = SimpleHtmlViewIcons.externalLink
                    )
                }
            ),
            "external-link-hovered" to InlineTextContent(
                Placeholder(contentWidth, contentHeight, contentAlignment),
                children = {
                    WithContentColor(
                        CrystalPalette.Blues.secondaryAccentHover,
                        LocalTextStyle provides contentStyle,
                        content = SimpleHtmlViewIcons.hoveredExternalLink
                    )
                }
            ),
        )
    }

    // Changing hoveredLinkId recomposes and rebuilds the text, which is how only the hovered link
    // gets its hover colour and icon.
    var hoveredLinkId: String? by remember { mutableStateOf<String?>(null) }
    var hoveredUrl: String? by remember { mutableStateOf<String?>(null) }
    var cursor: PointerIcon by remember { mutableStateOf(PointerIcon.Default) }
    val typography = MaterialTheme.typography
    val colors = MaterialTheme.colors

    // Returns the src as the inline content id; it is remembered against scope, loader and density
    // so the captured values stay current.
    val addInlineImage = remember(scope, resourceLoader, density) {
        { node: Node, maxWidth: Dp ->
            loadInlineImage(inlineContent, scope, resourceLoader, density, node, maxWidth)
        }
    }

    // Rebuilt on every recomposition because the hovered link id is baked into span colours.
    val text = buildAnnotatedString {
        processNodes(
            this,
            nodes,
            typography,
            colors,
            appWindowWidth,
            addInlineImage,
            hoveredLinkId = hoveredLinkId,
            replaceWhitespace = replaceWhitespace
        )
    }

    // An image-only fragment still counts as non-blank because its bracketed alt text fills the
    // inline content range.
    if (text.isNotBlank()) {
        val uriHandler = LocalUriHandler.current
        // Stays null until the first layout, so taps and hovers before then match nothing.
        var layoutResult by remember { mutableStateOf<TextLayoutResult?>(null) }

        val style = style.copy(color = LocalContentColor.current)
        val modifier = modifier
            .pointerHoverIcon(cursor)
            .pointerInput(text) {
                detectTapGestures { pos ->
                    layoutResult?.let { layoutResult ->
                        getAnnotationAtOffset(text, layoutResult, pos)?.let { annotation ->
                            uriHandler.openUri(annotation.item)
                        }
                    }
                }
            }
            .hoverable(
                onExit = {
                    hoveredLinkId = null
                    hoveredUrl = null
                },
                onMove = { pos ->
                    val linkId = layoutResult?.let { layoutResult ->
                        getAnnotationAtOffset(text, layoutResult, pos, "linkId")
                    }
                    hoveredUrl = layoutResult?.let { layoutResult ->
                        getAnnotationAtOffset(text, layoutResult, pos)
                    }?.item

                    if (linkId == null) {
                        // Clearing the id when the pointer is over plain text makes the previously
                        // hovered link return to the normal colour.
                        hoveredLinkId = null
                        cursor = PointerIcon.Default
                    } else {
                        hoveredLinkId = linkId.item
                        cursor = PointerIcon.Hand
                    }
                }
            )

        // The area adds the hovered link's tooltip and its context menu.
        InlineLinkArea(
            hoveredUrl = remember { { hoveredUrl } },
            hasLinks = text.getStringAnnotations("link", 0, text.length).isNotEmpty(),
        ) {
            BasicText(
                text = text,
                modifier = modifier,
                style = style,
                onTextLayout = { layoutResult = it },
                inlineContent = inlineContent,
            )
        }
    }
}

/**
 * Draws the link icon after a quarter-unit gap, padded 1dp from the top.
 */
@Composable
fun ExternalIconContent() {
    // Shift the icon down by 1dp
    Row(
        modifier = Modifier.padding(top = 1.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        HSpacer(0.25.unit)
        ExternalLinkIcon()
    }
}

/**
 * getOffsetForPosition returns the character nearest the pointer, and the first annotation with
 * the requested tag covering that offset is returned.
 */
private fun getAnnotationAtOffset(
    annotatedString: AnnotatedString,
    layoutResult: TextLayoutResult,
    pos: Offset,
    tag: String = "link"
): AnnotatedString.Range<String>? {
    val offset = layoutResult.getOffsetForPosition(pos)
    return annotatedString.getStringAnnotations(offset, offset)
        .find { it.tag == tag }
}

/**
 * Folds nodes into alternating runs by blockness, e.g. [text, b, p, div, text] becomes
 * inline[text, b], block[p, div], inline[text]; the last group is removed and re-added so it can
 * be extended in place.
 */
private fun groupInlineElements(nodes: List<Node>): List<NodeGroup> =
    nodes.fold(mutableListOf<NodeGroup>()) { acc, node ->
        when (val last = acc.removeLastOrNull()) {
            null -> acc.add(NodeGroup(isBlock(node), mutableListOf(node)))
            else -> when {
                last.isBlock != isBlock(node) -> {
                    acc.add(last)
                    acc.add(NodeGroup(isBlock(node), mutableListOf(node)))
                }

                else -> {
                    last.nodes.add(node)
                    acc.add(last)
                }
            }
        }
        acc
    }

/**
 * Text nodes and any non-Element node always count as inline.
 */
private fun isBlock(node: Node): Boolean = node is Element && node.isBlock

/**
 * Falls back to src when alt is blank, so an img with no alt and src "a.png" yields "[a.png]".
 */
val Node.imgAlt: String
    get() = when {
        this is Element && tagName() == "img" -> {
            val alt = attr("alt").let { if (it.isBlank()) attr("src") else it }
            "[$alt]"
        }
        // Non-img nodes yield "".
        else -> ""
    }

/**
 * Starts at the node itself, so an ol or ul returns itself; otherwise it walks up parents and
 * returns the nearest list, or null at the root.
 */
fun Node.parentList(): Element? {
    var node: Node? = this
    while (node != null) {
        if (node is Element) {
            if (node.tagName() == "ol" || node.tagName() == "ul") {
                return node
            }
        }
        node = node.parent()
    }
    return null
}

/**
 * Appends inline nodes to the builder recursively, pairing every pushed style or annotation with a
 * pop so nested tags cannot leak formatting past their end.
 */
private fun processNodes(
    builder: AnnotatedString.Builder,
    nodes: List<Node>,
    typography: Typography,
    colors: Colors,
    appWindowWidth: Dp,
    addInlineImage: (Node, Dp) -> String,
    hoveredLinkId: String? = null,
    replaceWhitespace: Boolean = true) {

    // Remembers the previous sibling so whitespace trimming can depend on what came before.
    var previousNode: Node? = null

    for (node in nodes) {
        when (node) {
            is TextNode -> {
                // Runs of space, tab, CR or LF collapse to one space, e.g. "a\n  b" becomes "a b".
                // A leading space is dropped at the start of the list, after a br, or after text
                // ending in a space. Recursive calls start with previousNode null, so text opening
                // an inline element is trimmed too.
                val text = when (replaceWhitespace) {
                    true -> node.text()
                        .replace(whitespaces, " ")
                        .let {
                            previousNode?.let { previous ->
                                when {
                                    (previous as? TextNode)?.text()?.endsWith(' ') == true -> it.trimStart()
                                    (previous as? Element)?.tagName() == "br" -> it.trimStart()
                                    else -> it
                                }
                            } ?: it.trimStart()
                        }

                    false -> node.wholeText
                }

                // Whitespace-only text is not appended at all.
                if (text.isNotBlank()) {
                    builder.append(text)
                }
            }
            is Element -> {
                when (node.tagName()) {
                    "strong", "b" -> {
                        builder.pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
                        processNodes(builder, node.childNodes(), typography, colors, appWindowWidth, addInlineImage, hoveredLinkId, replaceWhitespace)
                        builder.pop()
                    }
                    "a" -> {
                        // Only these four schemes make a link; any other href, such as a relative
                        // path or an empty one, skips the anchor together with its content.
                        val url = node.attr("href")
                        val isValidUrl = url.startsWith("https://") ||
                                        url.startsWith("http://") ||
                                        url.startsWith("jetbrains://") ||
                                        url.startsWith("mailto:")

                        if (isValidUrl) {
                            val id = node.attr("data-id")
                            val isHovered = id == hoveredLinkId
                            val linkHoverColor = node.attr("data-hover-color")
                            val color = when {
                                // Parses the decimal ARGB string set by SimpleHtmlView back into a
                                // colour.
                                isHovered -> Color(linkHoverColor.toInt())
                                else -> colors.secondary
                            }

                            builder.pushStyle(SpanStyle(color = color))
                            // Both annotations span the link text and the trailing icon, so
                            // hovering or tapping the icon behaves like the text.
                            builder.pushStringAnnotation("link", url)
                            builder.pushStringAnnotation("linkId", id)

                            processNodes(builder, node.childNodes(), typography, colors, appWindowWidth, addInlineImage, hoveredLinkId, replaceWhitespace)

                            // The icon is appended inside the style and annotation ranges, and its
                            // variant is picked by the same hover test as the text colour.
                            builder.appendInlineContent(
                                if (isHovered) "external-link-hovered" else "external-link"
                            )

                            // Three pops match the style and the two annotations pushed above.
                            builder.pop()
                            builder.pop()
                            builder.pop()
                        }
                    }
                    "i", "em" -> {
                        builder.pushStyle(SpanStyle(fontStyle = FontStyle.Italic))
                        processNodes(builder, node.childNodes(), typography, colors, appWindowWidth, addInlineImage, hoveredLinkId, replaceWhitespace)
                        builder.pop()
                    }
                    "br" -> {
                        // A br also makes the following text drop its leading space.
                        builder.append("\n")
                    }
                    "img" -> {
                        // The image's src doubles as the inline content id; until its entry is
                        // loaded into the map, no content is registered under that id.
                        val id = addInlineImage(node, appWindowWidth)
                        builder.appendInlineContent(id, alternateText = node.imgAlt)
                    }
                    "code" -> {
                        builder.pushStyle(SpanStyle(fontFamily = monospaceFontFamily))
                        processNodes(builder, node.childNodes(), typography, colors, appWindowWidth, addInlineImage, hoveredLinkId, replaceWhitespace)
                        builder.pop()
                    }
                    else -> {
                        // Unknown inline tags contribute only their children, without any styling.
                        processNodes(builder, node.childNodes(), typography, colors, appWindowWidth, addInlineImage, hoveredLinkId, replaceWhitespace)
                    }
                }
            }
        }

        // Updated for every node, including skipped anchors and blank text.
        previousNode = node
    }
}

/**
 * Only http and https sources are fetched; any other src yields an empty array without calling
 * load.
 */
suspend fun ExternalResourceLoader.loadImage(
    node: Node
): ByteArray {
    val imageUrl = node.attr("src")
    if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
        return byteArrayOf()
    }

    return load(imageUrl)
}

/**
 * Returns the src immediately as the inline content id; the actual content appears later, when the
 * launched coroutine writes the map and triggers recomposition.
 */
private fun loadInlineImage(
    inlineContent: SnapshotStateMap<String, InlineTextContent>,
    scope: CoroutineScope,
    resourceLoader: ExternalResourceLoader,
    density: Density,
    img: Node,
    maxWidth: Dp
): String {
    val url = img.attr("src")
    // Once an entry exists for the src, no new load is started for it.
    if (!inlineContent.containsKey(url)) {
        scope.launch {
            // A failed fetch stores nothing for this src.
            val imageBytes = try {
                resourceLoader.loadImage(img)
            } catch (e: IOException) {
                Logger.warn(e, "Failed to load the image {}", url)
                return@launch
            }
            // Empty bytes come from non-http sources or the default loader and leave the image
            // without an entry.
            if (imageBytes.isEmpty()) return@launch

            // Bytes that are no image store nothing either.
            val skiaImage = try {
                SkiaImage.makeFromEncoded(imageBytes)
            } catch (e: IllegalArgumentException) {
                Logger.warn(e, "Failed to decode the image {}", url)
                return@launch
            }
            // Width over height, e.g. 400x200 gives 2.0; it drives the derived width and height
            // below.
            val aspectRatio = skiaImage.width.toFloat() / skiaImage.height

            // Prefers the width attribute, then derives it from height, then falls back to the
            // intrinsic width; height="50" at ratio 2.0 gives 100.
            val actualWidth = with(img) {
                val width = attr("width").toIntOrNull()
                val height = attr("height").toIntOrNull()
                (width ?: if (height != null) (height * aspectRatio).toInt() else skiaImage.width)
            }.dp.coerceAtMost(maxWidth - 8.unit)
            // The height is derived from the final width, not taken from the attribute, so the cap
            // keeps the ratio. For example, 200dp at 2.0 gives 100dp; 400x200 with width="300"
            // height="50" becomes 300x150.
            val actualHeight = actualWidth / aspectRatio

            // Placeholders are sized in sp, so the dp sizes are converted through the current
            // density.
            val placeholder = Placeholder(
                with(density) { actualWidth.toSp() },
                with(density) { actualHeight.toSp() },
                PlaceholderVerticalAlign.TextBottom
            )

            inlineContent[url] = InlineTextContent(placeholder) { alternateText ->
                when {
                    // GIFs are recognised by the src ending only and are drawn frame by frame from
                    // a codec.
                    url.endsWith(".gif") -> {
                        // Scales map source pixels to the target size; a 200px-wide GIF shown at
                        // 100dp with density 2 draws at 200px, giving scaleX 1.0.
                        val scaleX = with(density) { actualWidth.toPx() } / skiaImage.width
                        val scaleY = with(density) { actualHeight.toPx() } / skiaImage.height
                        GifAnimation(
                            codec = remember { Codec.makeFromData(Data.makeFromBytes(imageBytes)) },
                            scaleX = scaleX,
                            scaleY = scaleY,
                            modifier = Modifier.size(actualWidth, actualHeight)
                        )
                    }
                    else -> {
                        // The alternate text, the bracketed alt from imgAlt, becomes the content
                        // description.
                        Image(skiaImage.toComposeImageBitmap(), alternateText)
                    }
                }
            }
        }
    }

    return url
}

/**
 * Matches runs of space, tab, carriage return and line feed, but not other Unicode whitespace.
 */
private val whitespaces = Regex("[ \\t\\r\\n]+")
