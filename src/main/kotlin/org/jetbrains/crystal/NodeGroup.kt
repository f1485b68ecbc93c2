/*
 * Pairs a mutable list of jsoup nodes with an isBlock flag.
 */
package org.jetbrains.crystal

import org.jsoup.nodes.Node

class NodeGroup(
    val isBlock: Boolean,
    val nodes: MutableList<Node>
)
