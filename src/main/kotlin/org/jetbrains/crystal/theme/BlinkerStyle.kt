/*
 * BlinkerStyle holds two theme colours and a size, and compares, hashes and prints by those three
 * values the way a data class would, while its internal constructor keeps creation inside the
 * module.
 */
package org.jetbrains.crystal.theme

import androidx.compose.ui.unit.Dp

class BlinkerStyle internal constructor(
  val transparentColor: ThemeColor,
  val opaqueColor: ThemeColor,
  val size: Dp,
) {
  override fun toString(): String {
    return "BlinkerStyle(transparentColor=$transparentColor, opaqueColor=$opaqueColor, size=$size)"
  }

  /**
   * Mixes the same three fields that equals compares, so equal styles always hash alike.
   */
  override fun hashCode(): Int {
    var result = transparentColor.hashCode()
    result = 31 * result + opaqueColor.hashCode()
    result = 31 * result + size.hashCode()
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BlinkerStyle) return false

    if (transparentColor != other.transparentColor) return false
    if (opaqueColor != other.opaqueColor) return false
    if (size != other.size) return false

    return true
  }
}
