/*
 * Collects one section's items in insertion order; SelectItemListBuilder.section fills a fresh
 * instance, then appends the built list.
 */
package org.jetbrains.crystal

class SelectSectionBuilder<T> {
    private val items = mutableListOf<ISelectItem<T>>()

    fun item(item: ISelectItem<T>) {
        items.add(item)
    }

    fun item(
        text: String,
        value: T,
        enabled: Boolean = true,
        readOnly: Boolean = false,
        unsafe: Boolean = false,
        accessibleContent: String? = text,
        testTag: String? = null,
    ) {
        item(
            SelectItem(
                text = text,
                value = value,
                enabled = enabled,
                readOnly = readOnly,
                unsafe = unsafe,
                accessibleContent = accessibleContent,
                testTag = testTag,
            )
        )
    }

    fun items(items: List<ISelectItem<T>>) {
        this.items.addAll(items)
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    fun build(): List<ISelectItem<T>> {
        return items
    }
}
