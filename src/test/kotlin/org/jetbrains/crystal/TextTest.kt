/*
 * Tests text and help composables: TaggedText markup, SimpleHtmlView with lists, links, images and
 * GIF animation, ContextHelp hover popups, link context menus and WindowContainerSizeFixer. Links
 * reach either an onLinkClick callback or a recording UriHandler, and images come from fake
 * ExternalResourceLoader objects supplied through CompositionLocalProvider. textAndLayout reads a
 * node's AnnotatedString and TextLayoutResult through semantics, and centerOf uses them to find
 * the point of a word, so mouse input can hit an inline link. Timed tests turn off
 * mainClock.autoAdvance and step the clock by hand to check hover delays.
 */
package org.jetbrains.crystal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.platform.WindowInfo
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.rightClick
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.jetbrains.app.desktop.compose.LocalWindowDescriptor
import com.jetbrains.app.desktop.compose.WindowDescriptor
import org.jetbrains.crystal.theme.CrystalPalette
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Surface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import java.io.IOException

class TextTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Records each URI opened through the handler, and launches nothing, so tests can compare the
     * list with what they expect.
     */
    private val opened = mutableListOf<String>()
    private val uriHandler = object : UriHandler {
        override fun openUri(uri: String) {
            opened += uri
        }
    }

    /** The text of a text node and where its characters are laid out. */
    private fun SemanticsNodeInteraction.textAndLayout(): Pair<AnnotatedString, TextLayoutResult> {
        val node = fetchSemanticsNode()
        val layouts = mutableListOf<TextLayoutResult>()
        // The semantics action fills the list with the node's layout; the !! fails the test if the
        // node has no such action.
        node.config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        // Only the first text entry and the first layout are used, matching a single text node.
        return node.config[SemanticsProperties.Text].first() to layouts.first()
    }

    /** The middle of [word] in a text node, in the node's coordinates. */
    private fun SemanticsNodeInteraction.centerOf(word: String): Offset {
        val (text, layout) = textAndLayout()
        // Uses the first occurrence of the word, which must appear in the text.
        val start = text.text.indexOf(word)
        // The box of the middle character is used; for "go" that is start + 1, the "o".
        return layout.getBoundingBox(start + word.length / 2).center
    }

    @Test
    fun taggedTextShowsBoldLinksEscapesAndInlineIcons() {
        var clicked: String? = null
        rule.setContent {
            // The escaped bracket in the Kotlin string puts a backslash before [x], so it is shown
            // literally; a url tag splits its target and its label at the bar.
            TaggedText(
                "a \\[x] [b]bold[/b] [url]https://a.test|go[/url] [icon]dot[/icon]",
                modifier = Modifier.testTag("text"),
                inlineIcons = listOf(InlineIcon("dot") { Box(it.testTag("dot")) }),
                onLinkClick = { clicked = it },
            )
        }

        val (text, _) = rule.onNodeWithTag("text").textAndLayout()
        assertEquals("a [x] bold go \uFFFD", text.text)
        assertTrue(text.spanStyles.any {
            it.item.fontWeight == FontWeight.Bold && text.text.substring(it.start, it.end) == "bold"
        })
        rule.onNodeWithTag("dot").assertExists()

        val link = rule.onNodeWithTag("text").centerOf("go")
        // The click lands on the middle of the link label, in the node's own coordinates.
        rule.onNodeWithTag("text").performMouseInput { click(link) }
        rule.runOnIdle { assertEquals("https://a.test", clicked) }
    }

    @Test
    fun taggedTextEndsExternalLinksInTheIconAndKeepsUnknownTagsAsText() {
        // State, so the markup can be swapped later without a second setContent.
        var taggedText by mutableStateOf("[exturl]https://a.test|go[/exturl]")
        rule.setContent {
            TaggedText(taggedText, modifier = Modifier.testTag("text"))
        }
        // An external link ends in a non-breaking space and an inline icon placeholder, so the
        // icon stays on the same line as its label.
        assertEquals("go\u00A0\uFFFD", rule.onNodeWithTag("text").textAndLayout().first.text)

        taggedText = "[x]plain[/x][pre]code[/pre]"
        rule.waitForIdle()
        // The unknown [x] tag and the [pre] tag are dropped, and only their text is kept.
        assertEquals("plaincode", rule.onNodeWithTag("text").textAndLayout().first.text)
    }

    @Test
    fun simpleHtmlViewShowsListsLinksAndImages() {
        // Records the URLs requested, in order, so the test can check which image sources were
        // fetched.
        val loaded = mutableListOf<String>()
        val loader = object : ExternalResourceLoader {
            override suspend fun load(url: String): ByteArray {
                loaded += url
                return when {
                    // A failed fetch and bytes that are no image leave their slots empty.
                    url.endsWith("down.png") -> throw IOException("unreachable")
                    url.endsWith("text.png") -> "not an image".toByteArray()
                    else -> png(Color.Red)
                }
            }
        }
        // The hover colour is read during composition to compare it later with the link's span
        // colour.
        var hoverColor = Color.Unspecified
        rule.setContent {
            hoverColor = CrystalPalette.Blues.secondaryAccentHover.current
            CompositionLocalProvider(
                LocalUriHandler provides uriHandler,
                LocalExternalResourceLoader provides loader,
            ) {
                SimpleHtmlView(
                    """
                    <ul><li>one</li><li>two</li></ul>
                    <ol><li>first</li><li>second</li></ol>
                    <p>see <a href="https://a.test">docs</a></p>
                    <p><img src="https://a.test/pic.png" alt="pic"><img src="local.png" alt="skipped"></p>
                    <p><img src="https://a.test/down.png"><img src="https://a.test/text.png"></p>
                    <pre><code>fun a() {
                        b()
                    }</code></pre>
                    <p>in <b><a href="https://a.test/bold">bold</a></b></p>
                    """.trimIndent()
                )
            }
        }

        // Each of the two unordered list items gets its own bullet node.
        assertEquals(2, rule.onAllNodesWithText("•").fetchSemanticsNodes().size)
        // Ordered items are numbered, and "2." is a node of its own.
        rule.onNodeWithText("2.").assertExists()
        rule.onNodeWithText("second").assertExists()
        // The image's alt text "pic" is exposed as the content description "[pic]".
        rule.onNodeWithContentDescription("[pic]").assertExists()
        // Only http and https sources reach the loader.
        assertEquals(listOf("https://a.test/pic.png", "https://a.test/down.png", "https://a.test/text.png"), loaded)
        // Preformatted text keeps its lines and indentation inside inline elements too.
        rule.onNodeWithText("fun a() {\n    b()\n}").assertExists()

        // A link inside another element is recoloured on hover as well.
        val bold = rule.onNodeWithText("in bold", substring = true)
        fun boldColor() = bold.textAndLayout().first.run {
            // single fails unless exactly one coloured span covers the start of "bold".
            spanStyles.single { text.indexOf("bold") in it.start until it.end && it.item.color.isSpecified }.item.color
        }
        // Before hover the link inside the bold element has a colour other than the hover colour.
        assertTrue(boldColor() != hoverColor)
        bold.performMouseInput {
            moveTo(bold.centerOf("bold") - Offset(1f, 0f))
            // The first move enters the text node and the second reaches the word, so hover is
            // detected on the link.
            moveTo(bold.centerOf("bold"))
        }
        rule.runOnIdle { assertEquals(hoverColor, boldColor()) }

        val text = rule.onNodeWithText("see docs", substring = true)
        text.performMouseInput { click(text.centerOf("docs")) }
        // Without onLinkClick, the click goes to LocalUriHandler and is recorded in opened.
        rule.runOnIdle { assertEquals(listOf("https://a.test"), opened) }
    }

    @Test
    fun simpleHtmlViewAnimatesGifsThroughTheirFrames() {
        // With autoAdvance off, GIF frames change only when the test advances the clock.
        rule.mainClock.autoAdvance = false
        val loader = object : ExternalResourceLoader {
            // Every URL returns the same two-frame GIF.
            override suspend fun load(url: String): ByteArray = redThenBlueGif
        }
        rule.setContent {
            CompositionLocalProvider(
                LocalDensity provides Density(1f),
                LocalExternalResourceLoader provides loader,
            ) {
                Box(Modifier.size(40.dp).background(Color.White).testTag("html")) {
                    // The width attribute scales the 1x1 GIF to 20 px at density 1, so it covers
                    // many pixels of the 40 px box.
                    SimpleHtmlView("<p><img src=\"https://a.test/a.gif\" width=\"20\"></p>")
                }
            }
        }
        // At 50 ms the first 100 ms frame is showing.
        rule.mainClock.advanceTimeBy(50)
        val first = rule.onNodeWithTag("html").captureToImage().toPixelMap()
        // At 150 ms the second frame is showing.
        rule.mainClock.advanceTimeBy(100)
        val second = rule.onNodeWithTag("html").captureToImage().toPixelMap()

        fun Array<Color>.has(color: Color) = any { it == color }
        // The pixel map is flattened row by row: index % width is x and index / width is y.
        val firstColors = Array(first.width * first.height) { first[it % first.width, it / first.width] }
        val secondColors = Array(second.width * second.height) { second[it % second.width, it / second.width] }
        // Exact colour matches work because the background is white and the frames are pure red
        // and pure blue.
        assertTrue(firstColors.has(Color.Red) && !firstColors.has(Color.Blue))
        assertTrue(secondColors.has(Color.Blue) && !secondColors.has(Color.Red))
    }

    @Test
    fun contextHelpOpensOnHoverAndClosesAfterThePointerLeaves() {
        // Manual clock, so the open and close delays can be stepped through precisely.
        rule.mainClock.autoAdvance = false
        rule.setContent {
            Box(Modifier.size(100.dp)) {
                ContextHelp("help", modifier = Modifier.testTag("help")) { Text("Help text") }
            }
        }
        val help = rule.onNodeWithTag("help")
        help.performMouseInput { moveTo(center) }
        // After 300 ms of hover the help is still closed, but it opens by 500 ms.
        rule.mainClock.advanceTimeBy(300)
        rule.onNodeWithText("Help text").assertDoesNotExist()
        rule.mainClock.advanceTimeBy(200)
        rule.onNodeWithText("Help text").assertExists()

        // Beside the anchor, away from the popup below it.
        help.performMouseInput { moveTo(Offset(width + 60f, height / 2f)) }
        // 60 px right of the anchor is outside both the anchor and the popup, so leaving starts
        // the close delay.
        rule.mainClock.advanceTimeBy(300)
        rule.onNodeWithText("Help text").assertExists()
        // The popup closes some time between 300 and 800 ms after the pointer leaves.
        rule.mainClock.advanceTimeBy(500)
        rule.onNodeWithText("Help text").assertDoesNotExist()
    }

    @Test
    fun contextHelpStaysOpenWhileItsContentHoldsIt() {
        rule.mainClock.autoAdvance = false
        // State read by HoldPopupOpen inside the tooltip, so flipping it changes whether the popup
        // is held open.
        var hold by mutableStateOf(false)
        // The test controls expansion itself; ContextHelp only asks for changes through the two
        // callbacks.
        val expanded = mutableStateOf(false)
        rule.setContent {
            Box(Modifier.size(100.dp)) {
                ContextHelp(
                    expanded = expanded.value,
                    onOpenRequest = { expanded.value = true },
                    onDismissRequest = { expanded.value = false },
                    tooltip = {
                        HoldPopupOpen(hold)
                        Text("Help text")
                    },
                    modifier = Modifier.testTag("help"),
                ) {
                    Box(Modifier.size(20.dp))
                }
            }
        }
        val help = rule.onNodeWithTag("help")
        help.performMouseInput { moveTo(center) }
        rule.mainClock.advanceTimeBy(500)
        // 500 ms of hover is enough for onOpenRequest to set expanded.
        assertTrue(expanded.value)

        hold = true
        // A short advance lets the hold take effect before the pointer leaves.
        rule.mainClock.advanceTimeBy(50)
        help.performMouseInput { moveTo(Offset(width + 60f, height / 2f)) }
        // Even 1000 ms after leaving, longer than the close delay seen in the previous test, the
        // held popup stays open.
        rule.mainClock.advanceTimeBy(1000)
        assertTrue(expanded.value)

        // Releasing the hold closes the popup once no one hovers it.
        hold = false
        rule.mainClock.advanceTimeBy(500)
        // Once released and unhovered, the popup asks to be dismissed within 500 ms.
        assertTrue(!expanded.value)
    }

    @Test
    fun rightClickOnALinkShowsTheCallersMenuItems() {
        rule.setContent {
            CompositionLocalProvider(
                LocalUriHandler provides uriHandler,
                LocalLinkMenuItems provides { url -> listOf(MenuItem("Copy $url")) },
            ) {
                SimpleHtmlView("<p>see <a href=\"https://a.test\">docs</a></p>")
            }
        }
        val text = rule.onNodeWithText("see docs", substring = true)
        val link = text.centerOf("docs")
        text.performMouseInput {
            // Entering the text, then moving over the link.
            moveTo(link - Offset(1f, 0f))
            moveTo(link)
            // Right-click at the link itself, after the two moves that register hover.
            rightClick(link)
        }
        rule.onNodeWithText("Copy https://a.test").assertExists()
        // A right-click shows the menu and does not open the link.
        assertEquals(emptyList<String>(), opened)
    }

    @Test
    fun windowContainerSizeFixerScalesTheContainerToTheWindowWidth() {
        // The desktop WindowInfoImpl, whose container size the fixer corrects.
        val windowInfo = Class.forName("androidx.compose.ui.platform.WindowInfoImpl")
            .getDeclaredConstructor().newInstance() as WindowInfo
        // Reflection reaches the private container size state so the test can set an initial
        // container size.
        @Suppress("UNCHECKED_CAST")
        val containerSize = windowInfo.javaClass.getDeclaredField("_containerSize")
            .apply { isAccessible = true }.get(windowInfo) as MutableState<IntSize>
        // The container starts at a raw 3000 x 1800 px, unrelated to the window.
        containerSize.value = IntSize(3000, 1800)

        rule.setContent {
            CompositionLocalProvider(
                LocalDensity provides Density(1.5f),
                LocalWindowInfo provides windowInfo,
                LocalWindowDescriptor provides WindowDescriptor(DpSize(1000.dp, 600.dp)),
            ) {
                // The fixer reads the window info, the density and the window descriptor from the
                // locals above.
                WindowContainerSizeFixer()
            }
        }
        // The 1000 x 600 dp window at density 1.5 gives 1500 x 900 px, which replaces the raw
        // container size.
        rule.runOnIdle { assertEquals(IntSize(1500, 900), windowInfo.containerSize) }
    }

    /**
     * Encodes a 4 x 2 raster filled with one colour as PNG bytes; the !! fails the test if
     * encoding returns null.
     */
    private fun png(color: Color): ByteArray {
        val surface = Surface.makeRasterN32Premul(4, 2)
        surface.canvas.clear(color.toArgb())
        return surface.makeImageSnapshot().encodeToData(EncodedImageFormat.PNG)!!.bytes
    }

    /** A 1x1 GIF of two frames, red then blue, 100 ms each, looping. */
    private val redThenBlueGif: ByteArray = listOf(
        // Header, a 1x1 screen and a global table of two colours: red, blue.
        "474946383961", "0100", "0100", "80", "00", "00", "FF0000", "0000FF",
        // Loop forever.
        "21FF0B", "4E45545343415045322E30", "03", "01", "0000", "00",
        // Frame 1: 100 ms, colour 0.
        "21F904", "00", "0A00", "00", "00", "2C", "00000000", "0100", "0100", "00", "02", "02", "4401", "00",
        // Frame 2: 100 ms, colour 1.
        "21F904", "00", "0A00", "00", "00", "2C", "00000000", "0100", "0100", "00", "02", "02", "4C01", "00",
        "3B",
    ).joinToString("").chunked(2).map { it.toInt(16).toByte() }.toByteArray()
}
