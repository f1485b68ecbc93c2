/*
 * Stand-in for the host application platform's layout units (com.jetbrains.app.desktop.compose),
 * which no registry serves. Written from the library's callers: one unit is 8 dp, and every form
 * below gives the same Dp for the same number. Plain functions, since callers read them in
 * top-level initialisers.
 */
@file:JvmName("Units")

package com.jetbrains.app.desktop.compose

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The size of one layout unit. */
private const val UnitDp = 8

/** [n] units as Dp. */
fun getUnit(n: Number): Dp = (n.toDouble() * UnitDp).dp

/** This number of units as Dp. */
@JvmName("getUnitOf")
fun Number.getUnit(): Dp = getUnit(this)

val Int.unit: Dp
    @JvmName("intUnit") get() = getUnit(this)

val Double.unit: Dp
    @JvmName("doubleUnit") get() = getUnit(this)
