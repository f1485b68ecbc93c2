package org.jetbrains.crystal

/**
 * An item of a select list carrying values of type [T]; [SelectItem] carries one, while
 * [SelectSectionTitle] and [SelectSeparator] carry none and fit a list of any [T].
 */
interface ISelectItem<out T> : DropdownItem
