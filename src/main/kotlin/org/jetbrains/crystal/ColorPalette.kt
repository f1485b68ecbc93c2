/*
 * Maps an optional seed string to one gradient pair, so equal seeds pick the same entry of an
 * unchanged list.
 */
package org.jetbrains.crystal

import kotlin.math.abs
import org.jetbrains.crystal.theme.ThemeColor

interface ColorPalette {
  val gradients: List<Pair<ThemeColor, ThemeColor>>

  fun gradient(seed: String?): Pair<ThemeColor, ThemeColor> = select(gradients, seed)

  companion object {
    fun <T> select(storage: List<T>, seed: String?): T {
      // A null seed picks index 0; abs makes the remainder a valid index; empty storage throws.
      val keyCode = seed?.let { abs(it.hashCode() % storage.size) } ?: 0
      return storage[keyCode]
    }
  }
}
