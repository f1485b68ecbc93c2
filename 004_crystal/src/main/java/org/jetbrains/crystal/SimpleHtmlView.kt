package org.jetbrains.crystal

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jetbrains.app.desktop.compose.LocalWindowDescriptor
import com.jetbrains.app.desktop.compose.unit
import org.jetbrains.crystal.animations.GifAnimation
import org.jetbrains.crystal.theme.monospaceFontFamily
import org.jetbrains.skia.Data
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun SimpleHtmlView(html: String, modifier: Modifier = Modifier) {
  Column(modifier) {
    val doc = Jsoup.parseBodyFragment(html).body()
    Container(doc.childNodes())
  }
}

@Composable
internal fun Container(
  nodes: List<Node>,
  modifier: Modifier = Modifier,
  bodyTextStyle: TextStyle = MaterialTheme.typography.body1,
) {
  val monospaceTextStyle = MaterialTheme.typography.body1.copy(fontFamily = monospaceFontFamily)

  Column(modifier) {
    nodes.groupInlineElements().forEach { group ->
      if (group.isBlock) {
        for (node in group.nodes) {
          when (node) {
            is TextNode -> Content(listOf(node), bodyTextStyle)
            is Element -> {
              val style = bodyTextStyle
              when (node.tagName()) {
                "p" -> Elements.Paragraph(node.childNodes(), style)
                "h1" -> Elements.Header(1, node.childNodes(), MaterialTheme.typography.h1)
                "h2" -> Elements.Header(2, node.childNodes(), MaterialTheme.typography.h2)
                "h3" -> Elements.Header(3, node.childNodes(), MaterialTheme.typography.h3)
                "h4" -> Elements.Header(4, node.childNodes(), MaterialTheme.typography.h4)
                "h5" -> Elements.Header(5, node.childNodes(), MaterialTheme.typography.h5)
                "h6" -> Elements.Header(6, node.childNodes(), MaterialTheme.typography.h6)
                "li" -> Elements.Li(node.childNodes(), style)
                "ol", "ul" -> Container(node.childNodes(), Modifier.padding(vertical = 0.5.unit))
                "div" -> Container(node.childNodes())
                "img" -> Elements.Img(node)
                "pre" -> Content(node.childNodes(), monospaceTextStyle, replaceWhitespace = false)
                "code" -> Content(node.childNodes(), monospaceTextStyle)
                "span" -> Content(node.childNodes(), style)
                else -> {
                  // Unknown block elements are laid out as containers. Unknown inline ones are
                  // rendered as text.
                  if (node.isBlock()) {
                    Container(node.childNodes())
                  }
                  else  {
                    Content(listOf(node), style)
                  }
                }
              }
            }
            else -> { /* no-op */ }
          }
        }
      }
      else {
        Content(group.nodes, bodyTextStyle)
      }
    }
  }
}


val LocalExternalResourceLoader: ProvidableCompositionLocal<ExternalResourceLoader> = compositionLocalOf<ExternalResourceLoader> {
  object : ExternalResourceLoader {
    /**
     * The default loader returns no bytes, so images stay undrawn unless a loader is provided.
     */
    override suspend fun load(url: String): ByteArray = ByteArray(0)
  }
}

private val whitespaces = Regex("[ \\t\\r\\n]+")

@Composable
internal fun Content(
  nodes: List<Node>,
  style: TextStyle,
  modifier: Modifier = Modifier,
  replaceWhitespace: Boolean = true,
) {
  if (nodes.isEmpty()) return
  // A lone blank text node, such as whitespace between blocks, renders nothing instead of an empty
  // row.
  if (nodes.size == 1 && nodes.first().let { it is TextNode && it.text().isBlank() }) return
  val density = LocalDensity.current
  val externalResourceLoader = LocalExternalResourceLoader.current
  // The window width serves as the container width that caps inline images.
  val appWindowWidth = LocalWindowDescriptor.current.size.width
  val scope = rememberCoroutineScope()
  val inlineContent = remember {
    mutableStateMapOf<String, InlineTextContent>(
      "external-link" to externalLinkInlineContent()
    )
  }
  var hoveredUrl by remember { mutableStateOf<String?>(null) }
  val linkTextStyles = linkTextStyles()

  val annotatedString = buildAnnotatedString {
    // Remembered so the callback stays the same across recompositions unless scope, loader or
    // density change.
    processNodes(nodes, MaterialTheme.typography, appWindowWidth, addInlineImage = remember(scope, externalResourceLoader, density) {
      {
        node: Node,
        containerWidth: Dp,
        ->
        loadInlineImage(inlineContent, scope, externalResourceLoader, density, node, containerWidth.value)
      }
    }, linkTextStyles, replaceWhitespace)
  }

  if (annotatedString.isNotBlank()) {
    // Kept in state so the pointer handler maps positions with the latest layout. Before the first
    // layout it is null and no URL is hovered.
    val textLayoutResult = remember { mutableStateOf<TextLayoutResult?>(null) }
    val hasLinks = annotatedString.getLinkAnnotations(0, annotatedString.length).isNotEmpty()

    InlineLinkArea(
      hoveredUrl = remember { { hoveredUrl } },
      enabled = hasLinks,
    ) {
      BasicText(
        text = annotatedString,
        modifier = modifier.trackTextPointer(onPointerEvent = remember(annotatedString) {
          { pos: Offset? ->
            hoveredUrl = pos?.let { position ->
              textLayoutResult.value?.let { layoutResult -> urlAtOffset(annotatedString, layoutResult, position) }
            }
          }
        }),
        style = style.copy(color = LocalContentColor.current),
        onTextLayout = remember { { result: TextLayoutResult -> textLayoutResult.value = result } },
        inlineContent = inlineContent,
      )
    }
  }
}

/**
 * Uses a zero-length range at the character under the pointer and returns the first URL
 * annotation. Other link annotation kinds are ignored.
 */
private fun urlAtOffset(annotatedString: AnnotatedString, layoutResult: TextLayoutResult, pos: Offset): String? {
  val offset = layoutResult.getOffsetForPosition(pos)
  return annotatedString.getLinkAnnotations(
    start = offset,
    end = offset,
  ).mapNotNull { range ->
    range.item.let { it as? LinkAnnotation.Url }?.url
  }.firstOrNull()
}

/**
 * Consecutive nodes with the same block-ness are merged into one group, so inline runs become one
 * text. Example: [text, b, p, div, text] gives [inline(text, b), block(p, div), inline(text)].
 */
private fun List<Node>.groupInlineElements(): List<NodeGroup> =
  fold(mutableListOf<NodeGroup>()) { acc, n ->
    // just merge fit or create new
    when (val last = acc.removeLastOrNull()) {
      null -> acc.add(NodeGroup(n.isBlock(), mutableListOf(n)))
      else -> when (last.isBlock xor n.isBlock()) {
        true -> {
          acc.add(last)
          acc.add(NodeGroup(n.isBlock(), mutableListOf(n)))
        }
        false -> {
          last.nodes += n
          acc.add(last)
        }
      }
    }
    acc
  }

private fun Node.isBlock(): Boolean = this is Element && this.isBlock()

/**
 * Example: an img with blank alt and src "a.png" yields "[a.png]". Non-img nodes yield "".
 */
internal val Node.imgAlt: String
  get() {
    return if (this is Element && tagName() == "img") {
      val alt = attr("alt")
      "[" + (if (alt.isBlank()) attr("src") else alt) + "]"
    }
    else ""
  }

/**
 * The node itself is checked first, then its ancestors. Returns the nearest ol or ul, or null.
 */
internal fun Node.parentList(): Element? {
  var current: Node? = this
  while (current != null) {
    val element = current as? Element
    if (element != null) {
      val tagName = element.tagName()
      if (tagName == "ol" || tagName == "ul") {
        return element
      }
    }
    current = current.parent()
  }
  return null
}

private fun AnnotatedString.Builder.processNodes(
  nodes: List<Node>,
  typography: Typography,
  appWindowWidth: Dp,
  addInlineImage: (Node, Dp) -> String,
  linkTextStyles: TextLinkStyles,
  replaceWhitespace: Boolean = true,
) {
  var previousNode: Node? = null

  for (node in nodes) {
    when (node) {
      is TextNode -> {
        val text = if (replaceWhitespace) {
          whitespaces.replace(node.text(), " ").let {
            // Leading spaces are dropped at the start of a list, after text ending in a space, and
            // after br. Recursive calls start with previousNode null, so text opening an inline
            // element is trimmed too.
            when (previousNode) {
              null -> it.trimStart()
              is TextNode -> if ((previousNode as TextNode).text().endsWith(' ')) it.trimStart() else it
              is Element -> when (previousNode.tagName()) {
                "br" -> it.trimStart()
                else -> it
              }
              else -> it
            }
          }
        }
        else {
          node.wholeText
        }

        // Whitespace-only text is never appended.
        if (text.isNotBlank()) {
          append(text)
        }
      }

      is Element -> when (node.tagName()) {
        "strong", "b" -> {
          withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
            processNodes(node.childNodes(), typography, appWindowWidth, addInlineImage, linkTextStyles)
          }
        }
        "a" -> {
          val url = node.attr("href")
          when {
            // Only these schemes become links. Anchors with any other href are dropped together
            // with their text.
            url.startsWith("https://") || url.startsWith("http://") ||
            url.startsWith("jetbrains://") || url.startsWith("mailto:") -> {
              withLink(LinkAnnotation.Url(url, linkTextStyles)) {
                processNodes(node.childNodes(), typography, appWindowWidth, addInlineImage, linkTextStyles)
                // The icon is appended inside the link so it shares the annotation and is
                // clickable.
                appendExternalLinkIcon()
              }
            }
            else -> { /* no-op */ }
          }
        }
        "i", "em" -> {
          withStyle(SpanStyle(fontStyle = FontStyle.Italic)) {
            processNodes(node.childNodes(), typography, appWindowWidth, addInlineImage, linkTextStyles)
          }
        }
        "br" -> {
          append("\n")
        }
        "img" -> {
          // The id is the src and the alternate text is the bracketed alt or src.
          appendInlineContent(id = addInlineImage(node, appWindowWidth), alternateText = node.imgAlt)
        }
        "code" -> {
          withStyle(SpanStyle(fontFamily = monospaceFontFamily)) {
            processNodes(node.childNodes(), typography, appWindowWidth, addInlineImage, linkTextStyles)
          }
        }
        else -> {
          processNodes(node.childNodes(), typography, appWindowWidth, addInlineImage, linkTextStyles)
        }
      }

      else -> { /* ignore the rest */ }
    }

    previousNode = node
  }
}

internal suspend fun ExternalResourceLoader.loadImage(node: Node): ByteArray {
  val url = node.attr("src")
  return if (url.startsWith("http://") || url.startsWith("https://")) {
    load(url)
  }
  else {
    ByteArray(0)
  }
}

private fun loadInlineImage(
  inlineContent: SnapshotStateMap<String, InlineTextContent>,
  scope: CoroutineScope,
  externalResourceLoader: ExternalResourceLoader,
  density: Density,
  img: Node,
  containerWidth: Float
): String {
  val url = img.attr("src")
  // The src doubles as the inline content id. An entry is added only after the image is decoded,
  // so until then the id has no content and nothing is drawn for it. Writing the state map
  // triggers recomposition with the placeholder.
  if (!inlineContent.contains(url)) {
    scope.launch {
      val imageData = externalResourceLoader.loadImage(img)
      // Empty data, from a non-http src or the default loader, adds no inline content.
      if (imageData.isNotEmpty()) {
        val skijaImage = org.jetbrains.skia.Image.makeFromEncoded(imageData)
        val originalWidth = skijaImage.width
        val originalHeight = skijaImage.height
        val aspectRatio = originalWidth.toFloat() / originalHeight
        val resourceWidth = img.attr("width").toIntOrNull()
        val resourceHeight = img.attr("height").toIntOrNull()
        // Size priority is the width attribute, then the height attribute times the aspect ratio,
        // then the decoded width, capped at the container width minus 8.unit. Example: a 400x200
        // image with height="100" gets width 200.
        val width = (resourceWidth
                     ?: resourceHeight?.let { h -> (h * aspectRatio).toInt() }
                     ?: originalWidth).dp
          .coerceAtMost(containerWidth.dp - 8.unit)
          .value
        // Height always follows the capped width and the aspect ratio, so a height attribute is
        // ignored when width is given. Example: 400x200 with width="300" height="50" becomes
        // 300x150.
        val height = width / aspectRatio
        val placeholder = with(density) {
          Placeholder(
            width.dp.toSp(),
            height.dp.toSp(),
            PlaceholderVerticalAlign.TextBottom
          )
        }

        inlineContent[url] = InlineTextContent(placeholder) {
          // Whether the image animates is decided only by the src suffix, not by the data.
          if (url.endsWith(".gif")) {
            // The scales map decoded pixels onto the on-screen pixel size of the placeholder.
            val scaleX = with(density) { width.dp.toPx() } / originalWidth
            val scaleY = with(density) { height.dp.toPx() } / originalHeight
            GifAnimation(org.jetbrains.skia.Codec.makeFromData(Data.makeFromBytes(imageData)),
                         scaleX, scaleY,
                         modifier = Modifier.size(width.dp, height.dp))
          }
          else {
            Image(skijaImage.toComposeImageBitmap(), it)
          }
        }
      }
    }
  }
  return url
}
