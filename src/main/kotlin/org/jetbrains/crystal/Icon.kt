package org.jetbrains.crystal

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.jetbrains.app.desktop.compose.getUnit
import com.jetbrains.toolbox.platform.image.ImageKey
import com.jetbrains.toolbox.platform.ui.images.UiImage
import com.jetbrains.toolbox.platform.ui.images.getUiImage
import org.jetbrains.crystal.animations.fastTween
import org.jetbrains.crystal.decorations.hoverable
import org.jetbrains.crystal.theme.CrystalPalette
import org.jetbrains.crystal.theme.ThemeColor

val DefaultIconContainerSize = getUnit(3)

val LargeIconContainerSize = getUnit(4)

val DefaultIconSize = getUnit(2)

/**
 * Composable that loads and displays the icon for an [ImageKey].
 *
 * @param key The [ImageKey] of the icon to display.
 * @param contentDescription Text used by accessibility services to describe what this icon represents.
 * @param size The size of the icon.
 * @param containerSize The size of the icon container.
 * @param modifier Modifier to be applied to the icon itself.
 * @param containerModifier Modifier to be applied to the icon's container.
 * @param tint The tint color of the icon.
 */
@Composable
fun Icon(
    key: ImageKey,
    contentDescription: String? = null,
    size: Dp = DefaultIconSize,
    modifier: Modifier = Modifier,
    tint: Color = CrystalPalette.General.primaryIcon.current,
    containerSize: Dp = Dp.Unspecified,
    containerModifier: Modifier = Modifier,
) {
    // Resolves the key to a UiImage, then uses the same rendering path as direct images.
    Icon(
        image = getUiImage(key),
        contentDescription = contentDescription,
        size = size,
        modifier = modifier,
        tint = tint,
        containerSize = containerSize,
        containerModifier = containerModifier
    )
}

/**
 * Composable that renders a [UiImage].
 *
 * @param image The [UiImage] to display.
 * @param contentDescription Text used by accessibility services to describe what this icon represents.
 * @param size The size of the icon.
 * @param containerSize The size of the icon container.
 * @param modifier Modifier to be applied to the icon itself.
 * @param containerModifier Modifier to be applied to the icon's container.
 * @param tint The tint color of the icon.
 */
@Composable
fun Icon(
    image: UiImage,
    contentDescription: String? = null,
    size: Dp = DefaultIconSize,
    modifier: Modifier = Modifier,
    tint: Color = CrystalPalette.General.primaryIcon.current,
    containerSize: Dp = Dp.Unspecified,
    containerModifier: Modifier = Modifier,
) {
    // The extra Box is skipped only when the container would add nothing: the container modifier
    // is exactly the empty Modifier (any chain, even a no-op one, compares unequal) and the
    // container size is unspecified or equal to the icon size. Otherwise the icon is wrapped and
    // centered.
    if (containerModifier == Modifier && (containerSize == Dp.Unspecified || containerSize == size)) {
        IconImage(image, contentDescription, size, modifier, tint)
    } else {
        Box(
            modifier = Modifier
                .size(containerSize)
                .then(containerModifier),
            contentAlignment = Alignment.Center
        ) {
            IconImage(image, contentDescription, size, modifier, tint)
        }
    }
}

@Composable
private fun IconImage(
    image: UiImage,
    contentDescription: String?,
    size: Dp,
    modifier: Modifier,
    tint: Color,
) {
    val sourceImage = image.resolveImage()
    val painter = sourceImage.painter()

    // The tint is applied only to images that allow it.
    val effectiveTint = if (sourceImage.allowTint) tint else Color.Unspecified

    // The size is applied before the caller's modifier, so any size set in that modifier must fit
    // within these bounds.
    Icon(
        painter = painter,
        contentDescription = contentDescription,
        modifier = Modifier
            .size(size)
            .then(modifier),
        tint = effectiveTint
    )
}

/**
 * Displays an icon that changes colors when hovered.
 *
 * @param key The [ImageKey] of the icon to display.
 * @param contentDescription Text used by accessibility services to describe what this icon represents.
 * @param size The size of the icon container.
 * @param imageSize The size of the icon image.
 * @param modifier Modifier to be applied to the icon's container.
 * @param imageModifier Modifier to be applied to the underlying image.
 * @param tint The tint color of the icon.
 * @param hoverTint The icon's new tint when hovered.
 */
@Composable
fun HoverableIcon(
    key: ImageKey,
    modifier: Modifier = Modifier,
    imageModifier: Modifier = Modifier,
    size: Dp = Dp.Unspecified,
    imageSize: Dp = DefaultIconSize,
    contentDescription: String? = null,
    tint: ThemeColor = CrystalPalette.General.secondaryIcon,
    hoverTint: ThemeColor = CrystalPalette.General.primaryIcon
) {
    var isHovered by remember { mutableStateOf(false) }
    // Hovering animates the tint between the two theme colors instead of switching it at once. The
    // tint is still dropped for images that disallow tinting.
    val finalColor by animateColorAsState(
        targetValue = if (isHovered) hoverTint.current else tint.current,
        animationSpec = fastTween()
    )
    // The container modifier passed here is never the empty Modifier, so this icon is always
    // wrapped in a Box, even with the default unspecified size. The hover region is that Box, not
    // just the image.
    Icon(
        key = key,
        contentDescription = contentDescription,
        size = imageSize,
        modifier = imageModifier,
        tint = finalColor,
        containerSize = size,
        containerModifier = Modifier
            .hoverable(
                onEnter = { isHovered = true },
                onExit = { isHovered = false })
            .then(modifier),
    )
}
