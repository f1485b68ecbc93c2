/*
 * Draws a clickable text link that runs an optional callback and opens its url through the
 * platform URI handler, with a url tooltip, an optional leading icon, a trailing external-link
 * icon and a secondary-click context menu. Link works out one color and alpha and provides them as
 * the content color and alpha, so the icons inside, ExternalLinkIcon included, are tinted to match
 * the text. Hover and focus are read from the same interaction source that the clickable modifier
 * feeds.
 */
package org.jetbrains.crystal

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jetbrains.app.desktop.compose.getUnit
import com.jetbrains.toolbox.platform.image.ImageKey
import com.jetbrains.toolbox.platform.images.GenericImageKeys
import org.jetbrains.crystal.decorations.cursor
import org.jetbrains.crystal.decorations.onSecondaryClick
import org.jetbrains.crystal.layout.HSpacer
import org.jetbrains.crystal.theme.CrystalPalette
import org.jetbrains.crystal.theme.LinkStyle
import org.jetbrains.crystal.theme.LocalLinkStyle

/**
 * By default, external is true whenever url is non-empty. A disabled link ignores clicks and shows
 * no tooltip, and its secondary click does nothing.
 */
@Composable
fun Link(
    text: String,
    modifier: Modifier = Modifier,
    url: String? = null,
    enabled: Boolean = true,
    leadingIcon: ImageKey? = null,
    leadingIconSize: Dp = Dp.Unspecified,
    leadingIconSpacer: Dp = 1.getUnit(),
    leadingIconModifier: Modifier = Modifier,
    leadingIconTint: Color = Color.Unspecified,
    external: Boolean = !url.isNullOrEmpty(),
    style: LinkStyle = LocalLinkStyle.current,
    onClick: (() -> Unit)? = null,
) {
    val uriHandler = LocalUriHandler.current
    val menuItems = linkMenuItems(url)
    // Set to true by a secondary click and handed to LinkContextMenu, which reads it to show the
    // menu.
    val menuExpanded = remember { mutableStateOf(false) }

    // Shared with clickable below; without it isHovered and isFocused would never change.
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()
    val isFocused by interactionSource.collectIsFocusedAsState()

    // When disabled, the palette's primary text color replaces the style's link color.
    val targetColor = when {
        !enabled -> CrystalPalette.General.primaryText.current
        else -> style.color.current
    }

    // Instant if disabled
    val finalColor by animateColorAsState(targetColor, tween<Color>(100).takeIf { enabled } ?: snap())
    // A disabled link is drawn at a fixed 0.5 opacity, while an enabled one keeps its color's own
    // alpha.
    val finalAlpha = if (enabled) targetColor.alpha else 0.5f

    CompositionLocalProvider(
        LocalContentColor provides finalColor,
        LocalContentAlpha provides finalAlpha) {
        // The tooltip shows the url only for an enabled link with a non-empty url; otherwise null
        // is passed.
        TooltipArea(url?.takeIf { enabled && it.isNotEmpty() }) {
            Row(
                modifier = modifier.cursor(PointerIcon.Hand, enabled).clickable(
                    interactionSource = interactionSource, indication = null, enabled = enabled,
                    role = Role.Button, onClick = remember(onClick, url, uriHandler) {
                                                                             {
                                                                                 // If both are given, the callback runs first and
                                                                                 // then the url is opened. The lambda is remembered
                                                                                 // on onClick, url and uriHandler, so it is rebuilt
                                                                                 // when any of them changes.
                                                                                 onClick?.invoke()
                                                                                 url?.let { uriHandler.openUri(it) }
                                                                             }
                                                                         }).onSecondaryClick(
                    enabled = enabled && menuItems.isNotEmpty(), onClick = remember { { menuExpanded.value = true } }),
                verticalAlignment = Alignment.CenterVertically
                ) {

                Row(verticalAlignment = Alignment.CenterVertically) {
                    leadingIcon?.also {
                        // Dp.Unspecified is NaN, so an unset size falls back to the font size's
                        // number as dp, for example 13.sp gives 13.dp.
                        val finalLeadingIconSize = leadingIconSize.takeIf { !it.value.isNaN() }
                                                   ?: LocalTextStyle.current.fontSize.value.dp
                        // Without an explicit tint, the icon uses the provided content color and
                        // alpha, which follow the link's enabled state.
                        Icon(it, contentDescription = null, size = finalLeadingIconSize, modifier = leadingIconModifier, tint = leadingIconTint.takeOrElse { LocalContentColor.current.copy(LocalContentAlpha.current) })
                        HSpacer(leadingIconSpacer)
                    }
                    // Hover or focus swaps in the hover decoration only while the link is enabled.
                    Text(text = text, color = finalColor.copy(alpha = finalAlpha),
                         textDecoration = if (enabled && (isHovered || isFocused)) style.hoverTextDecoration
                                          else style.textDecoration)
                    if (external) {
                        HSpacer(0.25.getUnit())
                        ExternalLinkIcon()
                    }
                }
            }

            //Menu
            LinkContextMenu(menuExpanded, menuItems, enabled)
        }
    }
}

@Composable
fun ExternalLinkIcon(modifier: Modifier = Modifier, contentDescription: String? = null) {
    // The icon takes the current font size's number as dp and is moved down 1 dp; its tint comes
    // from the surrounding content color and alpha.
    Icon(GenericImageKeys.externalLink, contentDescription = contentDescription,
         size = LocalTextStyle.current.fontSize.value.dp, modifier = modifier.padding(top = 1.dp),
         tint = LocalContentColor.current.copy(alpha = LocalContentAlpha.current))
}
