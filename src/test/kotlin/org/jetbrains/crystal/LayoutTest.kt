/*
 * Exercises layout composables under a Compose test rule: scrollable columns and their scrollbars,
 * collapsible sections, spacers, edge blinkers, badge alignment and a reorderable grid. Each test
 * sets its content once, drives it with mouse or touch input or by changing snapshot state, then
 * checks semantics bounds or pixels read from a captured root image. px converts dp to whole
 * pixels with the rule's density, and darkness turns a captured pixel into a darkness value, so
 * the tests that call it paint a white background. dragItem presses a node and moves it in four
 * steps with a layout pass after each, and callers end the gesture with up().
 */
package org.jetbrains.crystal

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.modifier.modifierLocalConsumer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertHeightIsEqualTo
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.assertLeftPositionInRootIsEqualTo
import androidx.compose.ui.test.assertTopPositionInRootIsEqualTo
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.runBlocking
import org.jetbrains.crystal.dragAndDrop.ReorderableGrid
import org.jetbrains.crystal.dragAndDrop.reorderable
import org.jetbrains.crystal.layout.BadgeAlignment
import org.jetbrains.crystal.layout.CollapsibleColumn
import org.jetbrains.crystal.layout.EndBlinker
import org.jetbrains.crystal.layout.H
import org.jetbrains.crystal.layout.HSpacer
import org.jetbrains.crystal.layout.ModifierLocalScrollableContext
import org.jetbrains.crystal.layout.ScrollableColumn
import org.jetbrains.crystal.layout.ScrollableContext
import org.jetbrains.crystal.layout.StartBlinker
import org.jetbrains.crystal.layout.V
import org.jetbrains.crystal.layout.VSpacer
import org.jetbrains.crystal.layout.VerticalScrollable
import org.jetbrains.crystal.layout.VerticalScrollbar
import org.jetbrains.crystal.theme.CrystalPalette
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class LayoutTest {
    /**
     * The rule hosts one composition per test, and setContent may be called only once per test, so
     * each test builds its whole tree in a single call.
     */
    @get:Rule
    val rule = createComposeRule()

    /**
     * Pixel coordinates and captured images share this conversion, so checks stay correct at any
     * test density; at density 2, for example, px(95) is 190.
     */
    private fun px(dp: Int) = with(rule.density) { dp.dp.roundToPx() }

    /** How dark a pixel of the root is: 0 for white, 1 for black. */
    private fun darkness(x: Int, y: Int) =
        rule.onRoot().captureToImage().toPixelMap()[x, y].let { 1f - (it.red + it.green + it.blue) / 3f }

    @Test
    fun scrollableColumnScrollsByWheelAndShowsItsScrollbarOnHover() {
        // Starting at 0 puts the thumb at the top of its track, which is where thumbY samples.
        val state = ScrollState(0)
        rule.setContent {
            ScrollableColumn(
                Modifier.size(100.dp).background(Color.White).testTag("column"),
                padding = PaddingValues(0.dp),
                scrollState = state,
            ) {
                // Ten 50 dp boxes make 500 dp of content in a 100 dp viewport, so there is 400 dp
                // to scroll.
                repeat(10) { Box(Modifier.fillMaxWidth().height(50.dp)) }
            }
        }
        // The thumb sits at the top of the 6 dp bar, 2 dp from the end edge.
        val thumbX = px(95)
        // Ten dp down lies inside the thumb while the scroll offset is still zero.
        val thumbY = px(10)
        // Before any hover the sampled pixel is plain white within 0.01, so the bar is not drawn
        // while the pointer is away.
        assertEquals(0f, darkness(thumbX, thumbY), 0.01f)

        // Moving the pointer onto the column is a hover, which should make the bar appear;
        // waitForIdle lets that change settle before the next capture.
        rule.onNodeWithTag("column").performMouseInput { moveTo(center) }
        rule.waitForIdle()
        assertTrue(darkness(thumbX, thumbY) > 0.1f)

        rule.onNodeWithTag("column").performMouseInput { scroll(3f) }
        rule.waitForIdle()
        // Only some movement is asserted, not an exact offset, because the pixels scrolled per
        // wheel unit are not fixed by this test.
        assertTrue(state.value > 0)
    }

    @Test
    fun scrollableColumnHandsItsContentAScrollContextOnlyWhileScrolling() {
        val state = ScrollState(0)
        // Snapshot state, so setting it to false later recomposes the column with scrolling
        // disabled.
        var scrolling by mutableStateOf(true)
        // Written by the consumer below each time the modifier local changes, so it also records
        // null once nothing is provided.
        var context: ScrollableContext? = null
        rule.setContent {
            ScrollableColumn(
                Modifier.size(100.dp),
                padding = PaddingValues(0.dp),
                scrollState = state,
                scrollingEnabled = scrolling,
            ) {
                // The consumer block reruns whenever the ModifierLocal value changes, keeping
                // context equal to the current value.
                Box(Modifier.fillMaxWidth().height(500.dp).modifierLocalConsumer {
                    context = ModifierLocalScrollableContext.current
                })
            }
        }
        rule.runOnIdle {
            // The context reports the 100 dp viewport, not the 500 dp content it scrolls.
            assertEquals(IntSize(px(100), px(100)), context!!.size)
            // scrollBy suspends, hence runBlocking; it returns the amount consumed, all 30 px here
            // because there is far more room than that.
            assertEquals(30f, runBlocking { context!!.scrollBy(30f) })
        }
        // A separate idle pass lets the scroll land before the offset is read; state.value is in
        // pixels, so it matches the 30 px scrolled.
        rule.runOnIdle { assertEquals(30, state.value) }

        scrolling = false
        // With scrolling disabled the column stops providing a context, and the consumer sees
        // null.
        rule.runOnIdle { assertNull(context) }
    }

    @Test
    fun hiddenScrollbarKeepsMinAlpha() {
        val state = ScrollState(0)
        rule.setContent {
            VerticalScrollable(
                rememberScrollbarAdapter(state),
                Modifier.size(100.dp).background(Color.White),
                minScrollbarAlpha = 0.5f,
            ) {
                // The 500 dp child inside a 100 dp box gives the scrollbar something to scroll, so
                // a thumb exists even without hover.
                Column(Modifier.verticalScroll(state)) { Box(Modifier.size(10.dp, 500.dp)) }
            }
        }
        // Not hovered, the thumb is still drawn at half alpha.
        assertTrue(darkness(px(95), px(10)) > 0.05f)
    }

    /**
     * The test passes only if composing the scrollbar with minAlpha of 1 throws
     * IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException::class)
    fun scrollbarRejectsMinAlphaOne() {
        rule.setContent {
            VerticalScrollbar(true, rememberScrollbarAdapter(ScrollState(0)), minAlpha = 1f)
        }
    }

    @Test
    fun collapsibleColumnHeaderClickHidesAndShowsItsContent() {
        // The test owns the expanded flag: a header click toggles it through onHeaderClick, and
        // the new value flows back in as expanded.
        var expanded by mutableStateOf(true)
        rule.setContent {
            CollapsibleColumn(
                titleContent = { Text("Title") },
                accessibleContent = "Section",
                expanded = expanded,
                onHeaderClick = { expanded = !expanded },
                collapsedContent = { Text("Summary") },
            ) {
                Text("Body")
            }
        }
        // While expanded, collapsedContent is not in the tree at all.
        rule.onNodeWithText("Summary").assertDoesNotExist()

        // The header is found by its content description, which is the accessibleContent passed
        // above.
        rule.onNodeWithContentDescription("Section").performClick()
        rule.waitForIdle()
        // Collapsing removes the body from the tree rather than only hiding it, and shows the
        // summary in its place.
        rule.onNodeWithText("Body").assertDoesNotExist()
        rule.onNodeWithText("Summary").assertExists()

        rule.onNodeWithContentDescription("Section").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Body").assertExists()
        rule.onNodeWithText("Summary").assertDoesNotExist()
    }

    @Test
    fun disabledCollapsibleColumnHeaderIgnoresClicks() {
        // A plain counter is enough, since it is read in runOnIdle after the click has been
        // processed.
        var clicks = 0
        rule.setContent {
            CollapsibleColumn(
                titleContent = { Text("Title") },
                accessibleContent = "Section",
                enabled = false,
                onHeaderClick = { clicks++ },
            ) {
                Text("Body")
            }
        }
        rule.onNodeWithContentDescription("Section").performClick()
        // Zero clicks proves the disabled header swallowed the click instead of calling
        // onHeaderClick.
        rule.runOnIdle { assertEquals(0, clicks) }
    }

    @Test
    fun expandedCollapsibleColumnIsBroughtIntoView() {
        val state = ScrollState(0)
        var expanded by mutableStateOf(false)
        rule.setContent {
            ScrollableColumn(Modifier.size(100.dp), padding = PaddingValues(0.dp), scrollState = state) {
                // The 150 dp spacer puts the section below the 100 dp viewport, so its body starts
                // out of view.
                Spacer(Modifier.height(150.dp))
                CollapsibleColumn(
                    titleContent = { Text("Title") },
                    accessibleContent = "Section",
                    expanded = expanded,
                ) {
                    Box(Modifier.size(40.dp).testTag("body"))
                }
            }
        }
        // Composing a collapsed section alone does not scroll the column.
        rule.runOnIdle { assertEquals(0, state.value) }

        expanded = true
        rule.waitForIdle()
        // Expanding scrolls the parent column by some amount so the 40 dp body becomes visible;
        // the exact offset is not checked.
        assertTrue(state.value > 0)
        rule.onNodeWithTag("body").assertIsDisplayed()
    }

    @Test
    fun spacersTakeOnlyTheirOwnDimension() {
        rule.setContent {
            Box {
                Row(Modifier.testTag("row")) {
                    // Spacers in a Row set only their width, so the row is 12 + 8 = 20 dp wide and
                    // 0 dp tall.
                    HSpacer(12.dp)
                    H.Spacer(8.dp)
                }
                Column(Modifier.testTag("column")) {
                    // In a Column only height is set, so the column is 10 + 6 = 16 dp tall and 0
                    // dp wide.
                    VSpacer(10.dp)
                    V.Spacer(6.dp)
                }
            }
        }
        rule.onNodeWithTag("row").assertWidthIsEqualTo(20.dp).assertHeightIsEqualTo(0.dp)
        rule.onNodeWithTag("column").assertHeightIsEqualTo(16.dp).assertWidthIsEqualTo(0.dp)
    }

    @Test
    fun blinkersFadeFromTheEdgesInward() {
        var opaque = Color.Unspecified
        rule.setContent {
            // The theme colour can only be read during composition, so it is copied out to compare
            // against pixels later.
            opaque = CrystalPalette.Blinkers.opaque.current
            // A black background has red 0, so any red read below comes from a blinker; 10 dp
            // tall, so y of 5 dp is the middle row.
            Box(Modifier.size(100.dp, 10.dp).background(Color.Black)) {
                StartBlinker()
                // A 10 dp end blinker covers 90 to 100 dp, while the start blinker keeps its
                // default width.
                EndBlinker(width = 10.dp)
            }
        }
        val pixels = rule.onRoot().captureToImage().toPixelMap()
        // Only the red channel is sampled, along the middle row.
        fun red(dp: Int) = pixels[px(dp), px(5)].red
        // Opaque at each outer edge, fading towards the middle, which stays uncovered.
        assertEquals(opaque.red, red(0), 0.05f)
        // Ten dp in, the start blinker is still present but fainter than at the edge.
        assertTrue(red(10) < red(0) && red(10) > 0.2f)
        assertEquals(0f, red(50), 0.01f)
        // At 89 dp, just before the end blinker starts at 90, the black background still shows.
        assertEquals(0f, red(89), 0.01f)
        assertTrue(red(95) > 0.2f)
        // The edge pixel at 99 dp gets a looser 0.1 tolerance than the pixel at 0.
        assertEquals(opaque.red, red(99), 0.1f)
    }

    @Test
    fun badgeAlignmentMapsToTheMatchingCorner() {
        // The comparison depends on the declaration order of the BadgeAlignment entries matching
        // this corner order.
        assertEquals(
            listOf(Alignment.TopStart, Alignment.TopEnd, Alignment.BottomStart, Alignment.BottomEnd),
            BadgeAlignment.entries.map { it.toAlignment() },
        )
    }

    /**
     * dx is in pixels and is split evenly over the moves; callers must release with up().
     */
    private fun dragItem(tag: String, dx: Int) {
        rule.onNodeWithTag(tag).performTouchInput { down(center) }
        // Small steps first, past the touch slop, then the rest with a layout pass after each.
        repeat(4) {
            // Each step is a quarter of dx; px(220) at density 1 gives 55 px per move.
            rule.onNodeWithTag(tag).performTouchInput { moveBy(Offset(dx / 4f, 0f)) }
            rule.waitForIdle()
        }
    }

    @Test
    fun draggingAReorderableGridItemOpensADropSlotAndDropCallsOnReorder() {
        var reordered: Pair<Int, Int>? = null
        rule.setContent {
            // Three columns in 300 dp make each cell 100 dp wide.
            ReorderableGrid(3, onReorder = { from, to -> reordered = from to to }, Modifier.width(300.dp)) {
                repeat(3) { Box(Modifier.reorderable().height(50.dp).testTag("item$it")) }
            }
        }
        // Moving item0's centre by 220 dp takes it from 50 dp to 270 dp, over the third cell.
        dragItem("item0", px(220))
        // The other items close the gap, leaving the last slot free for the dragged one.
        rule.onNodeWithTag("item1").assertLeftPositionInRootIsEqualTo(0.dp)
        rule.onNodeWithTag("item2").assertLeftPositionInRootIsEqualTo(100.dp)
        // onReorder is not called while the drag is still in progress.
        assertNull(reordered)

        rule.onNodeWithTag("item0").performTouchInput { up() }
        // The drop reports the source index 0 and the target index 2.
        rule.runOnIdle { assertEquals(0 to 2, reordered) }
        // The test never reorders its own children, so once the drag ends item1 is back in its
        // original cell at 100 dp.
        rule.onNodeWithTag("item1").assertLeftPositionInRootIsEqualTo(100.dp)
    }

    @Test
    fun disabledReorderableGridKeepsItsItemsInPlace() {
        var reordered: Pair<Int, Int>? = null
        rule.setContent {
            // The same drag is repeated with enabled set to false.
            ReorderableGrid(3, { from, to -> reordered = from to to }, Modifier.width(300.dp), enabled = false) {
                repeat(3) { Box(Modifier.reorderable().height(50.dp).testTag("item$it")) }
            }
        }
        dragItem("item0", px(220))
        rule.onNodeWithTag("item0").performTouchInput { up() }
        rule.onNodeWithTag("item0").assertLeftPositionInRootIsEqualTo(0.dp)
        // A disabled grid neither moves item0 nor reports a reorder.
        rule.runOnIdle { assertNull(reordered) }
    }

    @Test
    fun reorderableGridRowsTakeTheirTallestCellPlusTheGaps() {
        rule.setContent {
            // Two columns and three cells of 40, 60 and 20 dp make two rows, separated by 8 dp.
            ReorderableGrid(2, { _, _ -> }, Modifier.width(200.dp).testTag("grid"), verticalSpacing = 8.dp) {
                listOf(40, 60, 20).forEachIndexed { i, h -> Box(Modifier.height(h.dp).testTag("item$i")) }
            }
        }
        // item0 takes the height of its row, whose tallest cell is 60 dp.
        rule.onNodeWithTag("item0").assertHeightIsEqualTo(60.dp)
        // The second row starts at 60 + 8 = 68 dp.
        rule.onNodeWithTag("item2").assertTopPositionInRootIsEqualTo(68.dp)
        // The grid is 68 + 20 = 88 dp tall, with no gap after the last row.
        rule.onNodeWithTag("grid").assertHeightIsEqualTo(88.dp)
    }
}
