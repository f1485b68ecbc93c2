/*
 * Draws an avatar tile: a diagonal two-color gradient clipped to the given shape, with the name's
 * initials centered on top. Avatar gets the color pair from AvatarPalette, or one flat color when
 * disabled, and the text from Avatars.initials. The text sits in an inner square box a square root
 * of two smaller than the tile and auto-sizes to fit it.
 */
package org.jetbrains.crystal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jetbrains.app.desktop.compose.getUnit

import kotlin.math.roundToInt
import kotlin.math.sqrt

import org.jetbrains.crystal.decorations.roundShape
import org.jetbrains.crystal.theme.CrystalPalette
import org.jetbrains.crystal.theme.monospaceFontFamily

val DefaultAvatarSize: Dp = getUnit(6)

@Composable
fun Avatar(
    name: String,
    modifier: Modifier = Modifier,
    seed: String = name,
    fontFamily: FontFamily? = monospaceFontFamily,
    customTextColor: Color? = null,
    size: Dp = DefaultAvatarSize,
    shape: Shape = roundShape,
    disabled: Boolean = false
) {
    // Disabled avatars repeat one color at both ends, so the gradient renders flat; otherwise the
    // pair comes from seed, which defaults to name.
    val (gradientStart, gradientEnd) = if (disabled) {
        CrystalPalette.General.primaryBackground.let { it to it }
    } else {
        AvatarPalette.gradient(seed)
    }

    val initials = Avatars.initials(name)
    // An explicit customTextColor wins whether or not the avatar is disabled.
    val textColor = customTextColor
        ?: if (disabled) CrystalPalette.General.primaryBorder.current
        else CrystalPalette.Grays.white100

    // Infinite offsets resolve to the drawn bounds, so the gradient runs from the bottom-left
    // corner to the top-right.
    Box(
        modifier
            .background(
                brush = Brush.linearGradient(
                    listOf(gradientStart.current, gradientEnd.current),
                    start = Offset(0f, Float.POSITIVE_INFINITY),
                    end = Offset(Float.POSITIVE_INFINITY, 0f),
                ),
                shape = shape
            )
            .requiredSize(size),
        contentAlignment = Alignment.Center
    ) {
        // Inner square that fits inside the rounded avatar shape
        val childSize = (size / sqrt(2f)).value.roundToInt()
        // For size 48.dp, 48 / 1.414 ≈ 33.94 rounds to a 34.dp square; rounding to whole dp can
        // make it slightly larger than the exact inscribed square.
        Box(
            modifier = Modifier
                .requiredSize(childSize.dp),
            contentAlignment = Alignment.Center
        ) {
            // Font size steps up from 1.sp to the tile size in sp, keeping the largest that fits
            // on one line; anything still too wide is clipped, not wrapped.
            BasicText(
                text = initials,
                style = TextStyle(
                    color = textColor,
                    fontWeight = FontWeight.Normal,
                    letterSpacing = (-0.14).sp,
                    fontFamily = fontFamily
                ),
                overflow = TextOverflow.Clip,
                softWrap = false,
                maxLines = 1,
                autoSize = TextAutoSize.StepBased(1.sp, size.value.sp)
            )
        }
    }
}

/**
 * Splitting only on single spaces leaves empty pieces for repeated, leading or trailing spaces,
 * which the filter drops: "  ada  lovelace " gives "AL", and a blank name gives an empty string.
 */
object Avatars {
    /**
     * The initials an [Avatar] shows: the first letter of each word of [name], upper-cased.
     */
    fun initials(name: String): String =
        name.split(' ').filter { it.isNotEmpty() }.joinToString("") { it.first().uppercase() }
}
