/*
 * Appends a preformatted tag's text to an annotated string, styled as the current text style
 * recolored with the palette's secondary text color.
 */
package org.jetbrains.crystal

import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import org.jetbrains.crystal.theme.CrystalPalette

internal class PreformattedTag(override val id: String, override val content: String) : Tag {
    override val name = TagName.Preformatted

    @Composable
    override fun annotate(builder: AnnotatedString.Builder, isHovered: Boolean) {
        val finalStyle = LocalTextStyle.current.copy(
            color = CrystalPalette.General.secondaryText.current,
        ).toSpanStyle()
        // Pushing before and popping after the append limits this style to the content, leaving
        // later appends unstyled.
        builder.pushStyle(finalStyle)
        builder.append(content)
        builder.pop()
    }
}
