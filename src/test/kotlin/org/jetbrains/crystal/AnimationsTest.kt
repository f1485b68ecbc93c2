/*
 * Tests the animation helpers under a paused test clock. Each test sets autoAdvance to false and
 * moves time by hand, so it can check state partway through an animation. The tests cover
 * FadeInOut callbacks and its value form, FastFadeInOut finishing before the default fade, and
 * animatePaddingAsState reaching its target. The last test checks that SkottieAnimation plays and
 * loops by sampling one pixel.
 */
package org.jetbrains.crystal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import org.jetbrains.crystal.animations.FadeInOut
import org.jetbrains.crystal.animations.FastFadeInOut
import org.jetbrains.crystal.animations.SkottieAnimation
import org.jetbrains.crystal.animations.animatePaddingAsState
import org.jetbrains.skia.skottie.Animation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class AnimationsTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun fadeInOutReportsStartAndEndOfEachRun() {
        var visible by mutableStateOf(false)
        val events = mutableListOf<String>()
        // With autoAdvance off, no frame runs until the test advances the clock, so each assertion
        // sees an exact point in time.
        rule.mainClock.autoAdvance = false
        rule.setContent {
            FadeInOut(
                visible,
                onAnimationStart = { events += "start $it" },
                onAnimationEnd = { events += "end $it" },
            ) { Text("faded") }
        }
        // One frame settles the first composition; while hidden, the content is not in the tree at
        // all.
        rule.mainClock.advanceTimeByFrame()
        rule.onNodeWithText("faded").assertDoesNotExist()
        // The first composition is idle and reports nothing.
        assertEquals(emptyList<String>(), events)

        visible = true
        // About 100 ms into the enter, the content exists and only the start callback has fired,
        // receiving false because it reports visibility from before the animation.
        rule.mainClock.advanceTimeBy(100)
        rule.onNodeWithText("faded").assertExists()
        assertEquals(listOf("start false"), events)
        // By 400 ms in total the enter has finished, and the end callback receives true, the
        // visibility after the animation.
        rule.mainClock.advanceTimeBy(300)
        assertEquals(listOf("start false", "end true"), events)

        visible = false
        // The exit reports the reverse pair: start with true, end with false. After it, the
        // content leaves the tree.
        rule.mainClock.advanceTimeBy(400)
        rule.onNodeWithText("faded").assertDoesNotExist()
        assertEquals(listOf("start false", "end true", "start true", "end false"), events)
    }

    @Test
    fun fastFadeEndsBeforeTheDefaultOne() {
        var visible by mutableStateOf(false)
        val ended = mutableListOf<String>()
        rule.mainClock.autoAdvance = false
        rule.setContent {
            FadeInOut(visible, onAnimationEnd = { ended += "default" }) { Text("default") }
            FastFadeInOut(visible, onAnimationEnd = { ended += "fast" }) { Text("fast") }
        }
        rule.mainClock.advanceTimeByFrame()
        visible = true
        // At 180 ms only the fast fade has ended, so the default fade must take longer than that.
        rule.mainClock.advanceTimeBy(180)
        assertEquals(listOf("fast"), ended)
        // At 380 ms in total the default fade has ended too, and the order of the list shows which
        // finished first.
        rule.mainClock.advanceTimeBy(200)
        assertEquals(listOf("fast", "default"), ended)
    }

    @Test
    fun fadeInOutOfAValueKeepsShowingItWhileFadingOut() {
        var value by mutableStateOf<String?>("first")
        rule.mainClock.autoAdvance = false
        rule.setContent {
            FadeInOut(value) { Text(it) }
        }
        rule.mainClock.advanceTimeByFrame()
        rule.onNodeWithText("first").assertExists()
        value = null
        // Setting the value to null starts the fade-out, but the last non-null value is still
        // composed while it fades.
        rule.mainClock.advanceTimeBy(100)
        rule.onNodeWithText("first").assertExists()
        rule.mainClock.advanceTimeBy(300)
        rule.onNodeWithText("first").assertDoesNotExist()
    }

    @Test
    fun animatePaddingAsStateMovesEverySideToTheTarget() {
        var target by mutableStateOf(PaddingValues(0.dp))
        // The value is captured on every recomposition, so after each clock advance it holds that
        // frame's padding.
        lateinit var padding: PaddingValues
        rule.mainClock.autoAdvance = false
        rule.setContent {
            padding = animatePaddingAsState(target).value
        }
        rule.mainClock.advanceTimeByFrame()
        target = PaddingValues(start = 8.dp, top = 16.dp, end = 24.dp, bottom = 32.dp)
        // After 64 ms the top padding lies strictly between 0 and 16 dp, so the change is animated
        // rather than applied at once.
        rule.mainClock.advanceTimeBy(64)
        val top = padding.calculateTopPadding()
        assertTrue(top > 0.dp && top < 16.dp)
        rule.mainClock.advanceTimeBy(2000)
        // Ltr maps start to left and end to right, so each of the four sides is checked against
        // its own target.
        assertEquals(8.dp, padding.calculateLeftPadding(LayoutDirection.Ltr))
        assertEquals(16.dp, padding.calculateTopPadding())
        assertEquals(24.dp, padding.calculateRightPadding(LayoutDirection.Ltr))
        assertEquals(32.dp, padding.calculateBottomPadding())
    }

    @Test
    fun skottieAnimationPlaysAndLoops() {
        // A red solid whose opacity rises from 0 to 100% over one second.
        val animation = Animation.makeFromString(
            """{"v":"5.7.0","fr":30,"ip":0,"op":30,"w":10,"h":10,"layers":[{"ty":1,"ind":1,"ip":0,"op":30,"st":0,
            "sw":10,"sh":10,"sc":"#ff0000","ks":{"o":{"a":1,"k":[{"t":0,"s":[0],"i":{"x":[1],"y":[1]},
            "o":{"x":[0],"y":[0]}},{"t":30,"s":[100]}]}}}]}"""
        )
        rule.mainClock.autoAdvance = false
        rule.setContent {
            Box(Modifier.background(Color.White)) {
                SkottieAnimation(animation, modifier = Modifier.size(20.dp))
            }
        }
        // Red minus green is 0 for the white background and 1 for opaque red, so it measures how
        // much of the red layer shows at pixel (10, 10).
        fun redness() = rule.onRoot().captureToImage().toPixelMap()[10, 10].let { it.red - it.green }

        rule.mainClock.advanceTimeByFrame()
        assertTrue(redness() < 0.1f)
        rule.mainClock.advanceTimeBy(600)
        val playing = redness()
        assertTrue(playing > 0.3f)
        // Past the end it starts again from transparent.
        rule.mainClock.advanceTimeBy(600)
        // At 1.2 s the one-second animation has restarted, so the pixel is clearly less red than
        // at 600 ms.
        assertTrue(redness() < playing - 0.2f)
    }
}
