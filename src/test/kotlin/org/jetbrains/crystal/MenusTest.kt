/*
 * Tests the menu composables: Dropdown with its anchor, sub-menus and their position provider,
 * DropdownContainer, DropdownContent, Menu and the select item list builder. show places content
 * in a 600 dp box with 20 dp padding, leaving room for popups, and gone checks that no node
 * carries a text, which is how the tests confirm a popup has closed. Most tests open a dropdown by
 * clicking a Text marked with dropdownAnchor, act on rows found by their text, then check
 * callbacks, expanded state or the tree. One test calls SubMenuPositionProvider.calculatePosition
 * directly with fixed pixel rectangles.
 */
package org.jetbrains.crystal

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

/** Dropdown, sub-menus, DropdownContainer, DropdownContent, Menu and select items. */
@OptIn(ExperimentalTestApi::class)
class MenusTest {
    /**
     * Each test gets a fresh composition and calls show at most once.
     */
    @get:Rule
    val rule = createComposeRule()

    /**
     * The 20 dp padding keeps the anchor off the window edge, so popups can open beside or below
     * it.
     */
    private fun show(content: @Composable () -> Unit) = rule.setContent {
        Box(Modifier.size(600.dp).padding(20.dp)) { content() }
    }

    /**
     * Matches are counted instead of asserted, so an absent text gives true instead of failing,
     * and several matches give false.
     */
    private fun gone(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    @Test
    fun dropdownOpensFromItsAnchorAndAClickedItemClosesItAndIsReported() {
        // The list is kept so the reported item can be compared with the exact entry that was
        // clicked.
        val items = listOf(MenuItem("One"), MenuItem("Two"))
        val events = mutableListOf<String>()
        var clicked: DropdownItem? = null
        show {
            Dropdown(
                items = items,
                onOpen = { events += "open" },
                onClose = { events += "close" },
                onItemClick = { clicked = it },
            ) { Text("Anchor", Modifier.dropdownAnchor()) }
        }
        assertTrue(gone("One"))
        rule.onNodeWithText("Anchor").performClick()
        rule.onNodeWithText("One").assertIsDisplayed()
        rule.onNodeWithText("Two").performClick()
        rule.waitForIdle()
        assertEquals(items[1], clicked)
        // Opening and closing each fire exactly once, in that order.
        assertEquals(listOf("open", "close"), events)
        assertTrue(gone("One"))
    }

    @Test
    fun escapeAndAClickOutsideCloseTheDropdown() {
        // With expandedState supplied, the dropdown writes its open flag into this state, so the
        // test can read it directly.
        val expanded = mutableStateOf(false)
        var closes = 0
        show {
            Dropdown(listOf(MenuItem("One")), expandedState = expanded, onClose = { closes++ }) {
                Text("Anchor", Modifier.dropdownAnchor())
            }
        }
        rule.onNodeWithText("Anchor").performClick()
        // Focusing a row first sends the Escape key into the popup.
        rule.onNodeWithText("One").requestFocus().performKeyInput { pressKey(Key.Escape) }
        rule.waitForIdle()
        assertTrue(gone("One"))
        assertEquals(false, expanded.value)

        rule.onNodeWithText("Anchor").performClick()
        rule.onNodeWithText("One").assertIsDisplayed()
        // The first root is the main window; a point 5 px inside its bottom-right corner lies
        // outside both the popup and the anchor.
        rule.onAllNodes(isRoot())[0].performMouseInput { click(bottomRight - Offset(5f, 5f)) }
        rule.waitForIdle()
        assertTrue(gone("One"))
        // One close from Escape and one from the outside click.
        assertEquals(2, closes)
    }

    @Test
    fun disabledReadOnlyAndSeparatorRowsIgnoreClicksAndKeepTheDropdownOpen() {
        var clicked: DropdownItem? = null
        show {
            Dropdown(
                listOf(MenuItem("Off", enabled = false), MenuSeparator(), MenuItem("Fixed", readOnly = true)),
                onItemClick = { clicked = it },
            ) { Text("Anchor", Modifier.dropdownAnchor()) }
        }
        rule.onNodeWithText("Anchor").performClick()
        // Both the disabled row and the read-only row are exposed as not enabled; the click is
        // still sent, but nothing is reported.
        rule.onNodeWithText("Off").assertIsNotEnabled().performClick()
        rule.onNodeWithText("Fixed").assertIsNotEnabled().performClick()
        rule.waitForIdle()
        assertNull(clicked)
        // Ignored clicks leave the popup open.
        rule.onNodeWithText("Fixed").assertIsDisplayed()
    }

    @Test
    fun aLongListScrollsWithinMaxHeight() {
        show {
            // Twelve rows cannot fit in 100 dp, so the list must scroll inside the popup.
            Dropdown((0 until 12).map { MenuItem("Item $it") }, maxHeight = 100.dp) {
                Text("Anchor", Modifier.dropdownAnchor())
            }
        }
        rule.onNodeWithText("Anchor").performClick()
        rule.onNodeWithText("Item 0").assertIsDisplayed()
        // performScrollTo scrolls the popup's own list until the last row shows.
        rule.onNodeWithText("Item 11").assertIsNotDisplayed().performScrollTo().assertIsDisplayed()
        // The first row has scrolled out of the 100 dp view.
        rule.onNodeWithText("Item 0").assertIsNotDisplayed()
    }

    @Test
    fun aSubMenuOpensBesideItsRowAndAChildClickReachesOnItemClick() {
        val child = MenuItem("Child")
        var clicked: DropdownItem? = null
        show {
            Dropdown(listOf(MenuItem("Plain"), SubMenuItem("More", listOf(child))), onItemClick = { clicked = it }) {
                Text("Anchor", Modifier.dropdownAnchor())
            }
        }
        rule.onNodeWithText("Anchor").performClick()
        // Clicking a sub-menu row opens its child list instead of reporting a click.
        rule.onNodeWithText("More").performClick()
        val row = rule.onNodeWithText("More").fetchSemanticsNode().boundsInWindow
        val childBounds = rule.onNodeWithText("Child").assertIsDisplayed().fetchSemanticsNode().boundsInWindow
        // The child list starts at or right of the row's right edge, with 1 px of slack for
        // rounding.
        assertTrue(childBounds.left >= row.right - 1)
        rule.onNodeWithText("Child").performClick()
        rule.waitForIdle()
        assertEquals(child, clicked)
        // A child click closes the sub-menu and the parent dropdown together.
        assertTrue(gone("Child"))
        assertTrue(gone("More"))
    }

    @Test
    fun aSubMenuOpensWithTheRightKeyAndClosesAfterThePointerLeaves() {
        show {
            Dropdown(listOf(MenuItem("Plain"), SubMenuItem("More", listOf(MenuItem("Child"))))) {
                Text("Anchor", Modifier.dropdownAnchor())
            }
        }
        rule.onNodeWithText("Anchor").performClick()
        rule.onNodeWithText("More").performClick()
        rule.onNodeWithText("Child").assertIsDisplayed()
        // The pointer crosses into the sub-menu, which stays open, and then leaves it.
        rule.onNodeWithText("Child").performMouseInput { moveTo(center) }
        // The pointer rests over the child for 400 ms, and the sub-menu must survive that.
        rule.mainClock.advanceTimeBy(400)
        rule.onNodeWithText("Child").assertExists()
        // Hovering a different row of the parent list closes the open sub-menu.
        rule.onNodeWithText("Plain").performMouseInput { moveTo(center) }
        rule.waitForIdle()
        assertTrue(gone("Child"))

        // The Right key on a focused sub-menu row opens it, and the Left key from the child closes
        // it again.
        rule.onNodeWithText("More").requestFocus().performKeyInput { pressKey(Key.DirectionRight) }
        rule.onNodeWithText("Child").assertIsDisplayed()
        rule.onNodeWithText("Child").performKeyInput { pressKey(Key.DirectionLeft) }
        rule.waitForIdle()
        assertTrue(gone("Child"))
    }

    @Test
    fun subMenuPopupSitsBesideItsRowAndFlipsWhenThereIsNoRoom() {
        // At density 1 the 2 dp gap is 2 px, so every expected offset is plain pixel arithmetic.
        val provider = SubMenuPositionProvider(Density(1f))
        val window = IntSize(1000, 500)
        val popup = IntSize(200, 100)
        // Arguments follow calculatePosition's order: row bounds, window size, direction, popup
        // size. The popup's top matches the row's top unless that would cross the window bottom; a
        // row at 450 with a 100 px popup in a 500 px window gives 400.
        fun at(row: IntRect, dir: LayoutDirection = LayoutDirection.Ltr) =
            provider.calculatePosition(row, window, dir, popup)
        // Beside the row with the 2 dp gap: right in LTR, left in RTL; each flips when its side lacks room.
        assertEquals(IntOffset(302, 50), at(IntRect(100, 50, 300, 80)))
        // On the right, 900 + 2 + 200 overflows the 1000 px window, so the popup flips left to 700
        // - 2 - 200 = 498.
        assertEquals(IntOffset(498, 50), at(IntRect(700, 50, 900, 80)))
        // In RTL the popup goes to the left: 300 - 2 - 200 = 98.
        assertEquals(IntOffset(98, 50), at(IntRect(300, 50, 500, 80), LayoutDirection.Rtl))
        // In RTL, 100 - 2 - 200 is negative, so the popup flips right to 300 + 2 = 302.
        assertEquals(IntOffset(302, 50), at(IntRect(100, 50, 300, 80), LayoutDirection.Rtl))
        // Too low: moved up into the window.
        assertEquals(IntOffset(302, 400), at(IntRect(100, 450, 300, 480)))
    }

    @Test
    fun dropdownContainerShowsFreeContentThatClosesItThroughCloseDropdown() {
        var closes = 0
        show {
            // The content lambda receives a close function, which dismisses the container and
            // fires onClose.
            DropdownContainer(onClose = { closes++ }, anchor = { Text("Anchor", Modifier.dropdownAnchor()) }) { close ->
                Text("Free", Modifier.clickable { close() })
            }
        }
        rule.onNodeWithText("Anchor").performClick()
        rule.onNodeWithText("Free").performClick()
        rule.waitForIdle()
        assertTrue(gone("Free"))
        // Closing through the content fires onClose exactly once.
        assertEquals(1, closes)
    }

    @Test
    fun dropdownContentListsItemsWithoutAPopupAndReportsClicks() {
        val items = listOf(MenuItem("One"), MenuSeparator(), MenuItem("Off", enabled = false))
        val clicked = mutableListOf<DropdownItem>()
        // DropdownContent puts its rows straight into the main tree, with no anchor, popup or
        // opening step.
        show { Column { DropdownContent(items) { clicked += it } } }
        rule.onNodeWithText("One").performClick()
        rule.onNodeWithText("Off").performClick()
        // Only the enabled item is reported; the separator and the disabled row add nothing.
        assertEquals(listOf(items[0]), clicked)
    }

    @Test
    fun menuRunsThePickedItemsOnClick() {
        val expanded = mutableStateOf(false)
        var copied = 0
        show {
            // Menu runs the picked item's own onClick and then closes, clearing expandedState.
            Menu(listOf(MenuItem("Copy", onClick = { copied++ }), MenuSeparator()), expandedState = expanded) {
                Text("Actions")
            }
        }
        rule.onNodeWithText("Actions").performClick()
        rule.onNodeWithText("Copy").performClick()
        rule.waitForIdle()
        assertEquals(1, copied)
        assertEquals(false, expanded.value)
    }

    @Test
    fun selectSectionsGetTitlesAndSeparatorsOnlyBetweenNonEmptySections() {
        // Three sections: a titled section with one item, a titled empty section, and an untitled
        // section with one item.
        val items = SelectItemListBuilder<Int>().apply {
            section("Numbers") { item("one", 1) }
            section("Nothing") { }
            section { item("two", 2) }
        }.build()
        // Four entries: the Numbers title, item one, one separator and item two; the empty section
        // adds neither a title nor a separator, and the untitled section adds no title.
        assertEquals(4, items.size)
        assertEquals("Numbers", items[0].accessibleContent)
        assertEquals(1, (items[1] as SelectItem<Int>).value)
        // A single separator sits between the two non-empty sections.
        assertEquals(SelectSeparator, items[2])

        var picked: Int? = null
        show {
            @Suppress("UNCHECKED_CAST")
            Dropdown(items, onItemClick = { picked = (it as SelectItem<Int>).value }) {
                Text("Anchor", Modifier.dropdownAnchor())
            }
        }
        rule.onNodeWithText("Anchor").performClick()
        // Clicking a section title does not report a pick.
        rule.onNodeWithText("Numbers").performClick()
        assertNull(picked)
        rule.onNodeWithText("two").performClick()
        rule.waitForIdle()
        assertEquals(2, picked)
    }
}
