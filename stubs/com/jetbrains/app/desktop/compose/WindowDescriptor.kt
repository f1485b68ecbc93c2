/*
 * Stand-in for the host application platform's window descriptor (com.jetbrains.app.desktop.compose),
 * which no registry serves. The host provides LocalWindowDescriptor from its window; the default is
 * a finite size for code shown outside such a host.
 */
package com.jetbrains.app.desktop.compose

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

/** What the library reads of the window it is shown in. */
class WindowDescriptor(val size: DpSize)

val LocalWindowDescriptor = staticCompositionLocalOf { WindowDescriptor(DpSize(800.dp, 600.dp)) }
