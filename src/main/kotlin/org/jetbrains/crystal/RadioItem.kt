/*
 * Holds one radio option: a value, an enabled flag, an optional composable description and
 * composable content. Equality and hashing cover all four properties, so lambdas count too.
 */
package org.jetbrains.crystal

import androidx.compose.runtime.Composable

class RadioItem<T>(
    val value: T,
    val enabled: Boolean = true,
    val description: @Composable (() -> Unit)? = null,
    val content: @Composable () -> Unit
) {
    override fun toString(): String =
        "RadioItem(value=$value, enabled=$enabled, description=$description, content=$content)"

    /**
     * Combines the fields with multiplier 31; for example, a null value with enabled true gives 0
     * * 31 + 1231 = 1231 before the lambdas are mixed in.
     */
    override fun hashCode(): Int {
        var result = value?.hashCode() ?: 0
        result = result * 31 + enabled.hashCode()
        result = result * 31 + (description?.hashCode() ?: 0)
        result = result * 31 + content.hashCode()
        return result
    }

    /**
     * The lambdas are compared with their own equals, so two items rendering identically can still
     * differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RadioItem<*>) return false
        if (value != other.value) return false
        if (enabled != other.enabled) return false
        if (description != other.description) return false
        if (content != other.content) return false
        return true
    }
}
