/*
 * Lists the two grid slot kinds, Content and DropTarget.
 */
package org.jetbrains.crystal.dragAndDrop

internal enum class GridSlot {
    Content,
    DropTarget
}
