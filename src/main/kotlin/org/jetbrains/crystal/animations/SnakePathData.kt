/*
 * Holds a path with its start point, end point and start tangent, and prints, hashes and compares
 * instances by all four values.
 */
package org.jetbrains.crystal.animations

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path

/**
 * Holds a path together with its start and end points and its start tangent.
 */
internal class SnakePathData(
    val path: Path,
    private val startPoint: Offset,
    private val endPoint: Offset,
    private val startTangent: Offset,
) {
    override fun toString(): String {
        return "SnakePathData(" +
                "path=$path, " +
                "startPoint=$startPoint, " +
                "endPoint=$endPoint, " +
                "startTangent=$startTangent)"
    }

    override fun hashCode(): Int {
        // Folds in each field's hash with the multiplier 31, in the same field order that equals
        // compares them, so equal instances always give equal hashes.
        var result = path.hashCode()
        result = 31 * result + startPoint.hashCode()
        result = 31 * result + endPoint.hashCode()
        result = 31 * result + startTangent.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SnakePathData) return false
        // Checks exactly the fields that hashCode uses.
        return path == other.path &&
                startPoint == other.startPoint &&
                endPoint == other.endPoint &&
                startTangent == other.startTangent
    }
}
