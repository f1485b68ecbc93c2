/*
 * Tests the link, island, selection-colour, text-area and input controls. Each control is rendered
 * inside a MaterialTheme on a white box, then the test checks its callbacks, its measured sizes or
 * its captured pixels. Pixel checks compare colours with isNear and assertNear. The has helper
 * scans a captured image for any pixel near a colour, optionally within a band of rows.
 */
package org.jetbrains.crystal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.Checkbox
import androidx.compose.material.RadioButton
import androidx.compose.material.Switch
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.width
import com.jetbrains.toolbox.platform.images.GenericImageKeys
import org.jetbrains.crystal.theme.CrystalPalette
import org.jetbrains.crystal.theme.ThemeColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

/** Link, island, selection colours, text area and input. */
class ControlsFieldsTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * The white background makes any area the control leaves undrawn, such as a rounded corner,
     * read as white.
     */
    private fun show(content: @Composable () -> Unit) = rule.setContent {
        MaterialTheme { Box(Modifier.background(Color.White)) { content() } }
    }

    private fun image(tag: String): ImageBitmap = rule.onNodeWithTag(tag).captureToImage()

    /**
     * Returns true as soon as any pixel in the given rows, across the full width, is near the
     * colour. Rows default to the whole image height.
     */
    private fun ImageBitmap.has(color: Color, rows: IntRange = 0 until height) = toPixelMap().let { m ->
        (0 until m.width).any { x -> rows.any { y -> isNear(color, m[x, y]) } }
    }

    @Test
    fun linkRunsOnClickAndOpensItsUrlUnlessDisabled() {
        var clicks = 0
        val opened = mutableListOf<String>()
        // Records each opened URI instead of opening it, so the test can tell which links asked to
        // open.
        val uriHandler = object : UriHandler {
            override fun openUri(uri: String) {
                opened += uri
            }
        }
        show {
            CompositionLocalProvider(LocalUriHandler provides uriHandler) {
                Column {
                    Link("Docs", url = "https://example.org/docs", onClick = { clicks++ })
                    // The disabled link adds 10, so any call to its onClick would show up clearly
                    // in the count.
                    Link("Gone", url = "https://example.org/gone", enabled = false, onClick = { clicks += 10 })
                    Link("Lead", Modifier.testTag("lead 12"), leadingIcon = GenericImageKeys.contextHelp, leadingIconSize = 12.dp)
                    Link("Lead", Modifier.testTag("lead 28"), leadingIcon = GenericImageKeys.contextHelp, leadingIconSize = 28.dp)
                    CompositionLocalProvider(LocalTextStyle provides TextStyle(fontSize = 10.sp)) { ExternalLinkIcon(Modifier.testTag("external 10")) }
                    CompositionLocalProvider(LocalTextStyle provides TextStyle(fontSize = 30.sp)) { ExternalLinkIcon(Modifier.testTag("external 30")) }
                }
            }
        }
        rule.onNodeWithText("Docs").performClick()
        rule.onNodeWithText("Gone").performClick()
        // A count of 1 and a single opened URI show that the enabled link both ran onClick and
        // opened its URL, while the disabled one did neither.
        rule.runOnIdle {
            assertEquals(1, clicks)
            assertEquals(listOf("https://example.org/docs"), opened)
        }
        // The leading icon takes leadingIconSize; the external-link icon follows the font size.
        val width = { tag: String -> rule.onNodeWithTag(tag).getUnclippedBoundsInRoot().width.value }
        // Both links share the same text, so their widths differ only by icon size: 28 minus 12 is
        // 16 dp, within half a dp.
        assertEquals(16f, width("lead 28") - width("lead 12"), 0.5f)
        // The external-link icon width follows the font size: 10 sp gives 10 dp and 30 sp gives 30
        // dp.
        rule.onNodeWithTag("external 10").assertWidthIsEqualTo(10.dp)
        rule.onNodeWithTag("external 30").assertWidthIsEqualTo(30.dp)
    }

    @Test
    fun islandIsARoundedPanelInTheIslandColourWithAnOptionalBorder() {
        show {
            // A ThemeColor with only a light value uses red for the dark theme too, so the result
            // does not depend on the theme.
            CompositionLocalProvider(LocalIslandColor provides ThemeColor(Color.Red)) {
                Island(Modifier.size(80.dp).testTag("island"), borderColor = Color.Blue) {}
            }
        }
        val island = image("island").toPixelMap()
        assertNear(Color.Red, island[island.width / 2, island.height / 2])
        assertNear(Color.Blue, island[island.width / 2, 0])
        // The centre shows the fill, the top edge shows the border, and the corner stays white
        // because the rounded shape leaves it undrawn.
        assertNear(Color.White, island[0, 0])
    }

    @Test
    fun selectionColoursColourMaterialControlsEnabledAndDisabled() {
        // Red at half alpha over white is the expected colour of a disabled checkbox or radio
        // button, its checked colour drawn at half opacity.
        val halfRed = Color.Red.copy(alpha = 0.5f).compositeOver(Color.White)
        show {
            Column {
                // CheckboxDefaults, RadioButtonDefaults and SwitchDefaults are neither imported
                // nor qualified, so they come from this test's own package.
                Checkbox(true, null, Modifier.testTag("checkbox"), colors = CheckboxDefaults.colors(checkedColor = Color.Red))
                Checkbox(true, null, Modifier.testTag("checkbox off"), enabled = false, colors = CheckboxDefaults.colors(checkedColor = Color.Red))
                RadioButton(true, null, Modifier.testTag("radio"), colors = RadioButtonDefaults.colors(selectedColor = Color.Red))
                RadioButton(true, null, Modifier.testTag("radio off"), enabled = false, colors = RadioButtonDefaults.colors(selectedColor = Color.Red))
                val switchColors = SwitchDefaults.colors(checkedThumbColor = Color.Red, disabledCheckedThumbColor = Color.Blue)
                Switch(true, null, Modifier.testTag("switch"), colors = switchColors)
                Switch(true, null, Modifier.testTag("switch off"), enabled = false, colors = switchColors)
            }
        }
        assertTrue(image("checkbox").has(Color.Red))
        assertTrue(image("checkbox off").has(halfRed))
        assertTrue(image("radio").has(Color.Red))
        assertTrue(image("radio off").has(halfRed))
        assertTrue(image("switch").has(Color.Red))
        // The disabled switch is expected to use the explicit disabledCheckedThumbColor, blue,
        // rather than a faded red.
        assertTrue(image("switch off").has(Color.Blue))
    }

    @Test
    fun textAreaShowsLabelAndPlaceholderAndReportsEdits() {
        var state by mutableStateOf(TextFieldValue(""))
        show {
            // The trailing lambda receives each edit and stores it, so the text the test enters
            // ends up in state.
            TextArea(state, label = "Notes", placeholder = "Write here") {
                state = it
            }
        }
        rule.onNodeWithText("Notes").assertExists()
        rule.onNodeWithText("Write here").assertExists()
        rule.onNode(hasSetTextAction()).performTextInput("hi")
        rule.runOnIdle { assertEquals("hi", state.text) }
        // Once the field holds text, the placeholder is no longer shown.
        rule.onNodeWithText("Write here").assertDoesNotExist()
    }

    @Test
    fun inputReportsTypingAfterItsDelayAndAtOnceOnEnter() {
        // The inputs list collects the delayed onInput reports, and the changes list collects
        // onChange reports.
        val inputs = mutableListOf<String>()
        val changes = mutableListOf<String>()
        show {
            Input(TextFieldValue(""), onInputEventDelay = 500, onInput = { inputs += it.text }, onChange = { changes += it.text })
        }
        val field = rule.onNode(hasSetTextAction())
        rule.mainClock.autoAdvance = false
        field.performTextInput("a")
        // At 400 ms the 500 ms delay has not passed, so nothing has been reported yet.
        rule.mainClock.advanceTimeBy(400)
        assertEquals(emptyList<String>(), inputs)
        // At 600 ms the delay has passed, and the typed text is reported once.
        rule.mainClock.advanceTimeBy(200)
        assertEquals(listOf("a"), inputs)
        // Enter reports at once and drops the pending delayed report.
        field.performTextInput("b")
        field.performKeyInput { pressKey(Key.Enter) }
        // Waiting well past the 500 ms delay shows that no second delayed report of the same text
        // arrives.
        rule.mainClock.advanceTimeBy(1000)
        rule.runOnIdle {
            assertEquals(listOf("a", "ab"), inputs)
            // onChange fired only for Enter, not for the earlier typing of the first letter.
            assertEquals(listOf("ab"), changes)
        }
    }

    @Test
    fun inputReportsAChangedValueOnFocusLoss() {
        val changes = mutableListOf<String>()
        lateinit var focusManager: FocusManager
        show {
            focusManager = LocalFocusManager.current
            Input(TextFieldValue(""), onChange = { changes += it.text })
        }
        rule.onNode(hasSetTextAction()).performTextInput("y")
        // Typing gave the field focus, so clearing focus makes it lose focus, which reports the
        // changed text through onChange.
        rule.runOnIdle { focusManager.clearFocus() }
        rule.runOnIdle { assertEquals(listOf("y"), changes) }
    }

    @Test
    fun singleLineInputShowsItsPartsAndReportsEditsWithAnErrorUnderline() {
        var value by mutableStateOf(TextFieldValue(""))
        show {
            Input(
                value,
                Modifier.testTag("input"),
                onValueChange = { value = it },
                label = "Name",
                placeholder = "Your name",
                isError = true,
                trailingContent = { Text("@") },
            )
        }
        rule.onNodeWithText("Name").assertExists()
        rule.onNodeWithText("Your name").assertExists()
        rule.onNodeWithText("@").assertExists()
        // The field is the only node with a set-text action, so the input goes into it.
        rule.onNode(hasSetTextAction()).performTextInput("Ada")
        rule.runOnIdle { assertEquals("Ada", value.text) }
        // The underline is drawn in the field's bottom padding.
        val input = rule.onRoot().captureToImage()
        // MaterialTheme defaults to light colours, so the light red is the expected shade. Only
        // the bottom three rows are searched, where the underline is drawn.
        assertTrue(input.has(CrystalPalette.Statuses.redText.light, input.height - 3 until input.height))
    }
}
