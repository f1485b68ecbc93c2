package org.jetbrains.crystal.decorations

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.compositeOver
import org.jetbrains.crystal.IslandShape

/**
 * Modifier that renders a blurred surface behind the content of the layer it is attached to.
 */
fun Modifier.blurredBackground(
    shape: Shape = IslandShape,
    color: Color = Color.Transparent,
    blendColor: Color = Color.Transparent,
    blurRadius: Float = 24f,
): Modifier = this.clip(shape)
    .then(
        BlurredBackgroundElement(
            fill = color.compositeOver(blendColor),
            blurRadius = blurRadius,
        )
    )
