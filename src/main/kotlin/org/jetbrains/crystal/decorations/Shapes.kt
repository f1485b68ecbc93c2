package org.jetbrains.crystal.decorations

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.graphics.Shape

/**
 * A circle; the inner square of a round element, side size/√2, fits inside it.
 */
val roundShape: Shape = CircleShape
