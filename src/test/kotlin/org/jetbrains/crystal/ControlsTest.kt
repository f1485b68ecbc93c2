/*
 * Renders the library's avatar, button, split button, label, secondary text and icon composables
 * under a Compose test rule, then drives them with clicks, touch and mouse moves and checks both
 * the callbacks they run and the colours they paint. Each test calls show once to put its content
 * on a white MaterialTheme box, finds nodes by test tag or text, and waits with runOnIdle before
 * asserting on counters. Colour checks capture a tagged node with image, read a pixel such as the
 * one center returns, and compare it through assertNear, which allows small per-channel drift from
 * antialiasing and blending.
 */
package org.jetbrains.crystal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import com.jetbrains.toolbox.platform.images.GenericImageKeys
import kotlin.math.abs
import org.jetbrains.crystal.theme.CrystalPalette
import org.jetbrains.crystal.theme.ThemeColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

/** Avatar, buttons, split buttons, labels, secondary text and icons. */
class ControlsTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * The white backdrop is what every expected translucent colour is composited over, e.g. a
     * half-alpha accent blended onto white.
     */
    private fun show(content: @Composable () -> Unit) = rule.setContent {
        MaterialTheme { Box(Modifier.background(Color.White)) { content() } }
    }

    /**
     * onNodeWithTag fails unless exactly one node carries the tag, so tags are unique within each
     * test.
     */
    private fun image(tag: String): ImageBitmap = rule.onNodeWithTag(tag).captureToImage()

    /**
     * Integer division picks the middle pixel, e.g. (20, 20) in a 40 x 40 capture.
     */
    private fun ImageBitmap.center(): Color = toPixelMap()[width / 2, height / 2]

    @Test
    fun avatarShowsInitialsOnItsGradientAndIsFlatWhenDisabled() {
        show {
            Column {
                Avatar("ada lovelace", Modifier.testTag("on"))
                Avatar("Bob", Modifier.testTag("off"), disabled = true)
            }
        }
        // Initials come from the first letters of the words, upper-cased: "ada lovelace" shows
        // "AL".
        rule.onNodeWithText("AL").assertExists()
        // Sample the left and right of the round shape, outside the initials' box.
        fun ends(tag: String) = image(tag).toPixelMap().let { it[it.width / 10, it.height / 2] to it[it.width * 9 / 10, it.height / 2] }
        // A gradient makes the two ends of the enabled avatar differ, while the flat disabled fill
        // makes both samples equal.
        val (onStart, onEnd) = ends("on")
        val (offStart, offEnd) = ends("off")
        assertNotEquals(onStart, onEnd)
        assertEquals(offStart, offEnd)
    }

    @Test
    fun avatarInitialsAndPaletteSelectionRules() {
        // Leading, trailing and repeated spaces are ignored when splitting the name into words.
        assertEquals("AL", Avatars.initials("  ada   lovelace "))
        // A seed whose hash is negative still picks an entry; no seed picks the first.
        val seed = generateSequence(0) { it + 1 }.map { "s$it" }.first { it.hashCode() % AvatarPalette.gradients.size != 0 && it.hashCode() < 0 }
        // Kotlin's % keeps the dividend's sign, e.g. -7 % 5 is -2, so the chosen seed gives a
        // negative remainder and the pick must still land inside gradients.
        assertTrue(AvatarPalette.gradient(seed) in AvatarPalette.gradients)
        assertEquals(AvatarPalette.gradients.first(), AvatarPalette.gradient(null))
    }

    @Test
    fun buttonClicksAndADisabledButtonIsDimmedAndIgnoresClicks() {
        // Each button adds a different weight, so the total of 101 shows that the first and third
        // ran and the disabled one did not.
        var clicks = 0
        show {
            Column {
                Button(onClick = { clicks++ }, Modifier.testTag("on"), primary = true) {}
                Button(onClick = { clicks += 10 }, Modifier.testTag("off"), enabled = false, primary = true) {}
                // The text-only danger button is found by its label rather than by a tag.
                Button("Save", danger = true, text = true) { clicks += 100 }
            }
        }
        rule.onNodeWithTag("on").performClick()
        rule.onNodeWithTag("off").performClick()
        rule.onNodeWithText("Save").performClick()
        rule.runOnIdle { assertEquals(101, clicks) }
        // The light variant is expected because the test backdrop is white.
        val accent = CrystalPalette.Blues.primaryAccent.light
        assertNear(accent, image("on").center())
        // Half alpha over white moves each channel halfway to 1, e.g. a channel of 0.2 becomes
        // 0.6.
        assertNear(accent.copy(alpha = 0.5f).compositeOver(Color.White), image("off").center())
    }

    @Test
    fun splitButtonClickRunsOnClick() {
        var clicks = 0
        // Clicking the button's content runs onClick exactly once.
        show { SplitButton(onClick = { clicks++ }) { Text("Run") } }
        rule.onNodeWithText("Run").performClick()
        rule.runOnIdle { assertEquals(1, clicks) }
    }

    @Test
    fun splitButton2RunsTheSelectedOptionAndItsChevronOpensTheMenu() {
        val ran = mutableListOf<String>()
        val picked = mutableListOf<Int>()
        show {
            SplitButton2(
                listOf(SplitButtonOption("First") { ran += "First" }, SplitButtonOption("Second") { ran += "Second" }),
                Modifier.testTag("split"),
                onSelectionChange = { picked += it },
            )
        }
        // Clicking the label runs the selected option, which is the first one when no index is
        // given, and the menu stays closed.
        rule.onNodeWithText("First").performClick()
        rule.onNodeWithText("Second").assertDoesNotExist()
        // The chevron half is the end of the button.
        rule.onNodeWithTag("split").performTouchInput { click(Offset(width - 10f, height / 2f)) }
        // Picking from the menu reports index 1 through onSelectionChange but does not run that
        // option's action, so ran still holds only "First".
        rule.onNodeWithText("Second").performClick()
        rule.runOnIdle {
            assertEquals(listOf("First"), ran)
            assertEquals(listOf(1), picked)
        }
    }

    @Test
    fun splitButton2FallsBackFromAnOutOfRangeIndexAndRefusesNoOptions() {
        var ran = 0
        // The options are composition state, so reassigning them recomposes SplitButton2.
        var options by mutableStateOf(listOf(SplitButtonOption("Only") { ran++ }))
        // An index past the end of a one-option list still runs that option.
        show { SplitButton2(options, selectedIndex = 3) }
        rule.onNodeWithText("Only").performClick()
        rule.runOnIdle { assertEquals(1, ran) }
        options = emptyList()
        // With no options the recomposition throws, and the exception surfaces from waitForIdle,
        // where runCatching captures it.
        assertTrue(runCatching { rule.waitForIdle() }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun clickableLabelCallsOnClickAndDisabledLabelsAreDimmedAndInert() {
        // Weights of 1 and 10 tell which label's click reached the counter.
        var clicks = 0
        show {
            // Both labels are drawn in the provided red content colour.
            CompositionLocalProvider(LocalContentColor provides Color.Red) {
                Column {
                    ClickableLabel("IIIIII", Modifier.testTag("on")) { clicks++ }
                    ClickableLabel("IIIIII", Modifier.testTag("off"), enabled = false) { clicks += 10 }
                }
            }
        }
        rule.onNodeWithTag("on").performClick()
        rule.onNodeWithTag("off").performClick()
        rule.runOnIdle { assertEquals(1, clicks) }
        // The most saturated glyph pixel: full red when enabled, half-alpha red over white when not.
        fun leastGreen(tag: String) = image(tag).toPixelMap().let { m ->
            (0 until m.width).minOf { x -> (0 until m.height).minOf { y -> m[x, y].green } }
        }
        // Pure red has a green of 0; half-alpha red over white has a green near 0.5, and both
        // thresholds leave room for antialiased edges.
        assertTrue(leastGreen("on") < 0.3f)
        assertTrue(leastGreen("off") > 0.45f)
    }

    @Test
    fun secondaryTextUsesTheSecondaryColour() {
        // A 40 sp size gives strokes wide enough for some pixels to be fully covered by the
        // colour.
        show { SecondaryText("IIII", Modifier.testTag("text"), style = TextStyle(fontSize = 40.sp)) }
        // The darkest pixel is a glyph pixel fully covered by the text colour.
        val darkest = image("text").toPixelMap().let { m ->
            (0 until m.width).flatMap { x -> (0 until m.height).map { y -> m[x, y] } }.minBy { it.red + it.green + it.blue }
        }
        // The palette colour is composited over white, as it would look on the test backdrop if it
        // carries alpha.
        assertNear(CrystalPalette.General.secondaryText.light.compositeOver(Color.White), darkest)
    }

    @Test
    fun iconPaintsTheKeysImageAndHoverableIconChangesTintOnHover() {
        show {
            Column {
                // Color.Unspecified leaves the image in its own colours instead of tinting it.
                Icon(GenericImageKeys.contextHelp, modifier = Modifier.testTag("own"), tint = Color.Unspecified)
                Icon(GenericImageKeys.contextHelp, modifier = Modifier.testTag("tinted"), tint = Color.Red)
                HoverableIcon(
                    GenericImageKeys.externalLink,
                    Modifier.testTag("hover"),
                    tint = ThemeColor(Color.Green),
                    hoverTint = ThemeColor(Color.Blue),
                )
            }
        }
        // The placeholder art is a disc in its own colour, clear at the corners.
        val own = image("own")
        assertNear(Color(20, 160, 160), own.center())
        assertNear(Color.White, own.toPixelMap()[0, 0])
        // A tint repaints the disc in the tint colour.
        assertNear(Color.Red, image("tinted").center())
        assertNear(Color.Green, image("hover").center())
        // Moving the pointer onto the icon's centre switches it from the green tint to the blue
        // hover tint once the frame settles.
        rule.onNodeWithTag("hover").performMouseInput { moveTo(center) }
        rule.waitForIdle()
        assertNear(Color.Blue, image("hover").center())
    }
}

/**
 * Each of the four channels, on a 0 to 1 scale, must differ by less than 0.03: 0.50 against 0.52
 * passes, 0.50 against 0.54 fails.
 */
internal fun isNear(expected: Color, actual: Color) =
    abs(expected.red - actual.red) < 0.03f && abs(expected.green - actual.green) < 0.03f &&
        abs(expected.blue - actual.blue) < 0.03f && abs(expected.alpha - actual.alpha) < 0.03f

/**
 * The failure message prints both colours so a mismatch can be read off directly.
 */
internal fun assertNear(expected: Color, actual: Color) = assertTrue("expected $expected, was $actual", isNear(expected, actual))
