package org.jetbrains.crystal

import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import org.jetbrains.crystal.theme.CrystalPalette

/**
 * Plain Text whose color defaults to the palette's secondary text color. Every other argument
 * passes through unchanged.
 *
 * Text with the palette's secondary colour as default. Int.MAX_VALUE with Clip means no line limit
 * unless the caller sets one.
 */
@Composable
fun SecondaryText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = CrystalPalette.General.secondaryText.current,
    style: TextStyle = LocalTextStyle.current,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null
) {
    // An explicit color takes precedence over style's color, so style's color applies only if
    // Color.Unspecified is passed.
    Text(
        text = text,
        modifier = modifier,
        color = color,
        textAlign = textAlign,
        overflow = overflow,
        maxLines = maxLines,
        onTextLayout = onTextLayout,
        style = style,
    )
}
