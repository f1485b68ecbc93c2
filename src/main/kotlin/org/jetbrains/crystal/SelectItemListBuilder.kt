/*
 * Collects ISelectItem entries in insertion order, either directly or as sections from
 * SelectSectionBuilder. build returns the internal mutable list itself, so any later calls on the
 * builder still change that list.
 */
package org.jetbrains.crystal

class SelectItemListBuilder<T> {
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
     * An empty section adds nothing, not even a title. A separator goes in only after earlier
     * items, so sections A then B give A's items, separator, title B, then B's items.
     */
    fun section(title: String? = null, body: SelectSectionBuilder<T>.() -> Unit) {
        val builder = SelectSectionBuilder<T>()
        builder.body()
        val sectionItems = builder.build()
        if (sectionItems.isNotEmpty()) {
            if (items.isNotEmpty()) {
                item(SelectSeparator)
            }
            if (title != null) {
                item(SelectSectionTitle(title))
            }
            items(sectionItems)
        }
    }

    fun build(): List<ISelectItem<T>> {
        return items
    }
}
