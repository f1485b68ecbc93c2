package org.jetbrains.crystal

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import com.jetbrains.app.desktop.compose.unit
import org.jetbrains.crystal.layout.HSpacer
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node

/**
 * The block elements of a SimpleHtmlView, as Container lays them out.
 */
object Elements {
    /** A p: its inline content as one text. */
    @Composable
    fun Paragraph(nodes: List<Node>, style: TextStyle) {
        Content(nodes, style, Modifier.padding(vertical = 0.5.unit))
    }

    /** An h1 to h6: [level] is its number and [style] the level's text style. */
    @Composable
    fun Header(level: Int, nodes: List<Node>, style: TextStyle) {
        Content(nodes, style, Modifier.padding(vertical = 0.5.unit))
    }

    /**
     * A li: the list's marker, "•" in a ul and "1.", "2.", … in an ol, then the item's content,
     * which may hold blocks such as a nested list.
     */
    @Composable
    fun Li(nodes: List<Node>, style: TextStyle) {
        val item = nodes.firstOrNull()?.parent() as? Element
        val marker = when (item?.parentList()?.tagName()) {
            "ol" -> "${item.elementSiblingIndex() + 1}."
            else -> "•"
        }
        Row {
            Text(marker, style = style)
            HSpacer(0.5.unit)
            Container(nodes, bodyTextStyle = style)
        }
    }

    /** An img standing as a block: the image, loaded like an inline one. */
    @Composable
    fun Img(node: Node) {
        Content(listOf(node), MaterialTheme.typography.body1)
    }
}
