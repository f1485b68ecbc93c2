/*
 * Checks the decoration modifiers in two ways: by capturing the whole root and sampling pixels at
 * dp positions, and by counting callbacks fired through clicks, mouse moves, key presses and
 * emitted interactions. Drawing tests lay out fixed dp boxes so every sampled coordinate can be
 * worked out by hand, then convert it to pixels at the rule's density with px. Tests that depend
 * on time switch off the main clock's auto-advance and step frames or milliseconds explicitly, so
 * a recompose flash or a highlight can be seen mid-animation and again after it ends. The last two
 * tests drive HighlightControllerImpl through its request, claim, unclaim and clear calls and
 * follow its state from Idle to Pending and back.
 */
package org.jetbrains.crystal

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.assertTopPositionInRootIsEqualTo
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.rightClick
import androidx.compose.ui.unit.dp
import org.jetbrains.crystal.decorations.HighlightControllerImpl
import org.jetbrains.crystal.decorations.HighlightControllerInstance
import org.jetbrains.crystal.decorations.HighlightState
import org.jetbrains.crystal.decorations.HighlightTarget
import org.jetbrains.crystal.decorations.LocalHighlightController
import org.jetbrains.crystal.decorations.blurContent
import org.jetbrains.crystal.decorations.blurredBackground
import org.jetbrains.crystal.decorations.clickable
import org.jetbrains.crystal.decorations.focusClearer
import org.jetbrains.crystal.decorations.highlightable
import org.jetbrains.crystal.decorations.horizontalFadingEdge
import org.jetbrains.crystal.decorations.hoverable
import org.jetbrains.crystal.decorations.keyboardActions
import org.jetbrains.crystal.decorations.onSecondaryClick
import org.jetbrains.crystal.decorations.outline
import org.jetbrains.crystal.decorations.outsideShadow
import org.jetbrains.crystal.decorations.recomposeHighlighter
import org.jetbrains.crystal.decorations.rememberFilledIndication
import org.jetbrains.crystal.layout.ScrollableColumn
import org.jetbrains.crystal.theme.ThemeColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class DecorationsTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * The capture starts at the root's top-left corner, so sample coordinates are absolute pixels
     * within the whole test content.
     */
    private fun pixels() = rule.onRoot().captureToImage().toPixelMap()

    /** How dark a pixel is: 0 for white, 1 for black. */
    private fun Color.darkness() = 1f - (red + green + blue) / 3f

    /**
     * At density 2 this turns 60 dp into 120 px, so the sampled positions follow the layout at any
     * test density.
     */
    private fun px(dp: Int) = with(rule.density) { dp.dp.roundToPx() }

    @Test
    fun blurContentSpreadsASharpEdge() {
        rule.setContent {
            // The 20 dp padding puts the black square at 20 to 60 dp and the white one at 60 to
            // 100 dp.
            Box(Modifier.background(Color.White).padding(20.dp)) {
                Row(Modifier.blurContent(4.dp)) {
                    Box(Modifier.size(40.dp).background(Color.Black))
                    Box(Modifier.size(40.dp).background(Color.White))
                }
            }
        }
        val map = pixels()
        // 60 dp is the boundary between the black and the white square.
        val edge = px(60)
        // 40 dp is the vertical middle of both squares: 20 dp of padding plus half of 40 dp.
        val y = px(40)
        // Just right of the edge turns grey, just left of it lighter than black.
        assertTrue(map[edge + px(2), y].darkness() in 0.05f..0.5f)
        assertTrue(map[edge - px(3), y].darkness() in 0.5f..0.95f)
        // Far from the edge stays as drawn.
        assertEquals(1f, map[px(40), y].darkness(), 0.02f)
    }

    @Test
    fun blurredBackgroundBlursWhatIsBehindAndTintsIt() {
        rule.setContent {
            // The backdrop is black on the left half and white on the right, with the edge at 40
            // dp.
            Box(Modifier.size(80.dp)) {
                Row {
                    Box(Modifier.size(40.dp, 80.dp).background(Color.Black))
                    Box(Modifier.size(40.dp, 80.dp).background(Color.White))
                }
                // The frosted box covers 20 to 60 dp on both axes, so the backdrop's edge runs
                // through its middle.
                Box(
                    Modifier.padding(20.dp).size(40.dp)
                        .blurredBackground(RectangleShape, Color.Red.copy(alpha = 0.2f), Color.Transparent, 6f)
                )
            }
        }
        val map = pixels()
        val y = px(40)
        // Inside the frosted box the backdrop's edge is spread and tinted red.
        val right = map[px(42), y]
        // Some of the black is blurred into the white side and the red tint raises red above
        // green; at y = 10 dp, above the box, the white stays exact.
        assertTrue(right.darkness() > 0.05f)
        assertTrue(right.red > right.green)
        // Outside the box the backdrop stays sharp.
        assertEquals(Color.White, map[px(42), px(10)])
    }

    @Test
    fun outsideShadowShowsOutsideTheShapeOnly() {
        rule.setContent {
            Box(Modifier.background(Color.White).padding(30.dp)) {
                // The shape covers 30 to 70 dp on both axes of the white area.
                Box(Modifier.size(40.dp).outsideShadow(RectangleShape, 8.dp, shadowColor = Color.Black))
            }
        }
        val map = pixels()
        // 28 dp is 2 dp left of the shape, well inside the 8 dp shadow.
        assertTrue(map[px(28), px(50)].darkness() > 0.1f)
        // No shadow is painted under the shape: both its centre and a point 2 dp inside its edge
        // stay pure white.
        assertEquals(Color.White, map[px(50), px(50)])
        assertEquals(Color.White, map[px(32), px(50)])
    }

    @Test
    fun horizontalFadingEdgeFadesBothEdges() {
        rule.setContent {
            Box(Modifier.background(Color.White)) {
                // The fade is declared before the black fill in the chain, so it applies to that
                // fill.
                Box(Modifier.size(100.dp, 20.dp).horizontalFadingEdge(20.dp, 20.dp).background(Color.Black))
            }
        }
        val map = pixels()
        val y = px(10)
        val middle = map[px(50), y].darkness()
        // The centre lies 30 dp from either fade, so it stays fully black.
        assertEquals(1f, middle, 0.02f)
        // 2 dp from each end lies inside the 20 dp fade, so it must be at least 0.5 lighter than
        // the centre.
        assertTrue(map[px(2), y].darkness() < middle - 0.5f)
        assertTrue(map[px(98), y].darkness() < middle - 0.5f)
    }

    @Test
    fun outlineDrawsOutsideTheBounds() {
        rule.setContent {
            Box(Modifier.background(Color.White).padding(10.dp)) {
                // The element spans 10 to 30 dp; a 3 dp gap gives an outline rect at 7 to 33 dp,
                // and the 2 dp stroke centred on it covers about 6 to 8 dp.
                Box(Modifier.size(20.dp).outline(Color.Red, RectangleShape, outlineWidth = 2.dp, outlineGap = 3.dp))
            }
        }
        val map = pixels()
        // The stroke is centred on a rect 3dp outside the element's bounds.
        assertEquals(Color.Red, map[px(7), px(20)])
        // 12 dp lies inside the element, which has no fill, so the white backdrop shows through.
        assertEquals(Color.White, map[px(12), px(20)])
    }

    @Test
    fun clickableIsAButtonThatClicksOnlyWhenEnabled() {
        // enabled is composition state, and it is flipped inside runOnIdle so the recomposition
        // lands before the next click.
        var enabled by mutableStateOf(true)
        var clicks = 0
        rule.setContent {
            // A null indication keeps the test about the click and the semantics only.
            Box(Modifier.size(20.dp).testTag("c").clickable(enabled, indication = null) { clicks++ })
        }
        // The modifier exposes the node to semantics as a button.
        rule.onNodeWithTag("c")
            .assert(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))
            .performClick()
        rule.runOnIdle {
            assertEquals(1, clicks)
            enabled = false
        }
        rule.onNodeWithTag("c").performClick()
        rule.runOnIdle { assertEquals(1, clicks) }
    }

    @Test
    fun filledIndicationFillsOnHoverAndExternalFocus() {
        // This state is handed to the indication as focus coming from outside the element.
        val focused = mutableStateOf(false)
        rule.setContent {
            // As the test shows, the first colour is the resting fill and the second is the fill
            // while hovered or focused.
            val indication = rememberFilledIndication(0.dp, ThemeColor(Color.White), ThemeColor(Color.Red), focused)
            Box(Modifier.size(20.dp).testTag("i").clickable(true, indication) {})
        }
        val center = px(10)
        assertEquals(Color.White, pixels()[center, center])
        // A mouse entering the box switches the fill to red, and leaving switches it back.
        rule.onNodeWithTag("i").performMouseInput { enter(this.center) }
        rule.waitForIdle()
        assertEquals(Color.Red, pixels()[center, center])
        rule.onNodeWithTag("i").performMouseInput { exit() }
        rule.waitForIdle()
        assertEquals(Color.White, pixels()[center, center])
        // Setting the external focus state fills the box with no pointer involved.
        focused.value = true
        rule.waitForIdle()
        assertEquals(Color.Red, pixels()[center, center])
    }

    @Test
    fun indicationStaysActiveUntilTheLastOverlappingHoverEnds() {
        // A shared interaction source lets the test emit hover events directly instead of moving a
        // mouse.
        val source = MutableInteractionSource()
        rule.setContent {
            val indication = rememberFilledIndication(0.dp, ThemeColor(Color.White), ThemeColor(Color.Red))
            Box(Modifier.size(20.dp).clickable(true, indication, source) {})
        }
        // Each Enter is its own object, and an Exit is matched to the Enter it names.
        val first = HoverInteraction.Enter()
        val second = HoverInteraction.Enter()
        val center = px(10)
        rule.runOnIdle {
            source.tryEmit(first)
            source.tryEmit(second)
            source.tryEmit(HoverInteraction.Exit(first))
        }
        // One hover is still open after the first exit, so the fill stays red.
        assertEquals(Color.Red, pixels()[center, center])
        rule.runOnIdle { source.tryEmit(HoverInteraction.Exit(second)) }
        // Only when the last open hover ends does the fill return to white.
        assertEquals(Color.White, pixels()[center, center])
    }

    @Test
    fun hoverableReportsEnterMoveAndExit() {
        val events = mutableListOf<String>()
        rule.setContent {
            Box(
                Modifier.size(20.dp).testTag("h").hoverable(
                    onEnter = { events += "enter" },
                    onExit = { events += "exit" },
                    onMove = { events += "move ${it.x.toInt()}" },
                )
            )
        }
        rule.onNodeWithTag("h").performMouseInput {
            // Offsets are in pixels within the node; the test only needs them to lie inside it.
            enter(Offset(2f, 2f))
            moveTo(Offset(5f, 5f))
            exit()
        }
        rule.runOnIdle {
            assertEquals("enter", events.first())
            // Several move events may arrive, so the test asks only that one reports x = 5 and
            // that enter and exit bracket them.
            assertTrue("move 5" in events)
            assertEquals("exit", events.last())
        }
    }

    @Test
    fun onSecondaryClickRunsOnRightClickOnly() {
        var enabled by mutableStateOf(true)
        var clicks = 0
        rule.setContent {
            Box(Modifier.size(20.dp).testTag("s").onSecondaryClick(enabled) { clicks++ })
        }
        // A primary click must not count; only the right click adds to clicks.
        rule.onNodeWithTag("s").performMouseInput { click() }
        rule.onNodeWithTag("s").performMouseInput { rightClick() }
        rule.runOnIdle {
            assertEquals(1, clicks)
            enabled = false
        }
        // Once disabled, a right click no longer runs the action.
        rule.onNodeWithTag("s").performMouseInput { rightClick() }
        rule.runOnIdle { assertEquals(1, clicks) }
    }

    @Test
    fun keyboardActionsTakeFocusAndRunOnEnterAndEscape() {
        val keys = mutableListOf<String>()
        rule.setContent {
            // The modifier both takes key input and maps Enter and Escape to their own callbacks.
            Box(Modifier.size(20.dp).testTag("k").keyboardActions(onEnter = { keys += "enter" }, onEscape = { keys += "escape" }))
        }
        rule.onNodeWithTag("k").performKeyInput {
            pressKey(Key.Enter)
            pressKey(Key.Escape)
        }
        // The callbacks run in the order the keys were pressed.
        rule.runOnIdle { assertEquals(listOf("enter", "escape"), keys) }
    }

    @Test
    fun focusClearerClearsFocusOnTap() {
        var focused = false
        val requester = FocusRequester()
        rule.setContent {
            Column(Modifier.size(100.dp).testTag("area").focusClearer()) {
                // focused mirrors the box's focus through onFocusChanged.
                Box(Modifier.size(20.dp).focusRequester(requester).onFocusChanged { focused = it.isFocused }.focusable())
            }
        }
        // Focus is requested in one idle pass and checked in the next, after the focus change has
        // been delivered.
        rule.runOnIdle { requester.requestFocus() }
        rule.runOnIdle { assertTrue(focused) }
        // The click lands in the column away from the focusable box, and focusClearer drops the
        // focus.
        rule.onNodeWithTag("area").performMouseInput { click(Offset(80f, 80f)) }
        rule.runOnIdle { assertFalse(focused) }
    }

    @Test
    fun recomposeHighlighterFramesARecomposedElementForAWhile() {
        // count is read during composition, so incrementing it recomposes the inner box; since it
        // never goes negative, the fill stays white.
        var count by mutableStateOf(0)
        // With auto-advance off, frames and time move only when the test steps the clock.
        rule.mainClock.autoAdvance = false
        rule.setContent {
            Box(Modifier.background(Color.White).padding(10.dp)) {
                Box(Modifier.size(20.dp).recomposeHighlighter().background(if (count < 0) Color.Black else Color.White))
            }
        }
        rule.mainClock.advanceTimeByFrame()
        val edge = px(10)
        // The sample is the box's left edge (10 dp) at its vertical middle (20 dp), where a frame
        // would be drawn.
        assertEquals(Color.White, pixels()[edge, px(20)])
        // The change takes effect only on the next frame, which the test steps explicitly.
        count++
        rule.mainClock.advanceTimeByFrame()
        // Right after the recomposition a frame with a strong blue component is drawn at the edge.
        assertTrue(pixels()[edge, px(20)].blue > 0.5f)
        // After 3.1 s the frame is gone and the edge is white again.
        rule.mainClock.advanceTimeBy(3100)
        assertEquals(Color.White, pixels()[edge, px(20)])
        // The element can be hashed, e.g. by a modifier chain.
        Modifier.recomposeHighlighter().hashCode()
    }

    /**
     * Being a data class, a fresh SearchResult(7) equals the one the row was given, so a request
     * matches by index.
     */
    private data class SearchResult(val index: Int) : HighlightTarget

    /**
     * The controller only needs some instance to be built with; this one has no members.
     */
    private object TestInstance : HighlightControllerInstance

    @Test
    fun highlightScrollsTheTargetIntoViewAndFlashes() {
        val controller = HighlightControllerImpl(TestInstance)
        val scrollState = ScrollState(0)
        rule.mainClock.autoAdvance = false
        rule.setContent {
            CompositionLocalProvider(LocalHighlightController provides controller) {
                // Ten 50 dp rows make 500 dp of content in a 100 dp viewport, so row 7, starting
                // at 350 dp, is out of view.
                ScrollableColumn(Modifier.size(100.dp).background(Color.White), scrollState = scrollState) {
                    repeat(10) { i ->
                        Box(
                            Modifier.fillMaxWidth().height(50.dp).testTag("row$i")
                                .highlightable(SearchResult(i), ThemeColor(Color.Red), RectangleShape, durationMillis = 1000, delayMillis = 0)
                        )
                    }
                }
            }
        }
        rule.mainClock.advanceTimeByFrame()
        rule.onNodeWithTag("row7").assertIsNotDisplayed()
        rule.runOnIdle { controller.request(SearchResult(7)) }
        // 400 ms after the request the list has scrolled and the row is flashing red.
        rule.mainClock.advanceTimeBy(400)
        assertTrue(scrollState.value > 0)
        rule.onNodeWithTag("row7").assertIsDisplayed()
        val flash = rule.onNodeWithTag("row7").captureToImage().toPixelMap()[px(5), px(5)]
        assertTrue(flash.red > flash.green + 0.2f)
        // The highlight stays Pending until its 1000 ms flash runs out, and then the state returns
        // to Idle.
        assertTrue(controller.state.value is HighlightState.Pending)
        rule.mainClock.advanceTimeBy(1000)
        // Row 7's middle is at 375 dp, so centring it needs a scroll of 325 dp, leaving its top at
        // 350 - 325 = 25 dp.
        assertEquals(HighlightState.Idle, controller.state.value)
        // Centred: the 50 dp row stands 25 dp below the 100 dp viewport's top.
        rule.onNodeWithTag("row7").assertTopPositionInRootIsEqualTo(25.dp)
    }

    @Test
    fun highlightControllerClaimsEachRequestOnceAndIgnoresStaleTokens() {
        val controller = HighlightControllerImpl(TestInstance)
        // A request moves the state to Pending with an event carrying the target and a token.
        controller.request(SearchResult(1))
        val first = (controller.state.value as HighlightState.Pending).event.token
        // A token can be claimed once, fails a second claim, and can be claimed again after
        // unclaim.
        assertTrue(controller.claim(first))
        assertFalse(controller.claim(first))
        controller.unclaim(first)
        assertTrue(controller.claim(first))

        // Tokens come from System.nanoTime(), so the next request gets a later one.
        Thread.sleep(1)
        controller.request(SearchResult(2))
        val second = (controller.state.value as HighlightState.Pending).event
        assertEquals(SearchResult(2), second.id)
        // A newer request replaces the pending event, so the older token can no longer claim it.
        assertFalse(controller.claim(first))
        // Clearing with a stale token leaves the current pending event as it is, unclaimed.
        controller.clear(first)
        assertEquals(HighlightState.Pending(second, claimed = false), controller.state.value)
        // Clearing with the current token returns the controller to Idle.
        controller.clear(second.token)
        assertEquals(HighlightState.Idle, controller.state.value)
    }
}
