/*
 * Drives MarkdownAguiTextRenderer through a Compose test rule: tests assign the state-backed
 * fields that the content reads, and each step waits up to five seconds for the expected text
 * nodes to appear or vanish.
 */
package dev.brimelor.agui.markdown

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import com.mikepenz.markdown.m3.markdownTypography
import dev.brimelor.agui.compose.AguiTextRenderer
import org.intellij.markdown.flavours.commonmark.CommonMarkFlavourDescriptor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test

class MarkdownAguiTextRendererTest {
  @get:Rule val rule = createComposeRule()
  /**
   * These fields are state-backed, so assigning a new renderer, text or flag recomposes the
   * content set in start.
   */
  private var renderer: AguiTextRenderer by mutableStateOf(MarkdownAguiTextRenderer())
  private var text by mutableStateOf("")
  private var streaming by mutableStateOf(true)

  /**
   * Matches whole, case-sensitive text by default, so "Hello" does not match "Hello world".
   */
  private fun nodes(t: String) = rule.onAllNodesWithText(t).fetchSemanticsNodes()

  private fun wait(done: () -> Boolean) = rule.waitUntil(5_000, done)

  /** Feeds [t] as the chat screen would, then waits until [shown] shows (and [hidden] doesn't). */
  private fun feed(t: String, shown: String = t, hidden: String? = null, s: Boolean = streaming) {
    text = t
    streaming = s
    wait { nodes(shown).isNotEmpty() && (hidden == null || nodes(hidden).isEmpty()) }
  }

  @Before fun start() = rule.setContent { renderer.Render(text, streaming, Modifier) }

  @Test fun finishedShowsMarkdown() {
    feed("# Title\n\n**bold** and ~~x~~\n\n- item", "Title", s = false)
    // Expects exactly one node each: the strikethrough markers are dropped and nothing is shown
    // twice.
    listOf("bold and x", "item").forEach { assertEquals(1, nodes(it).size) }
  }

  @Test fun streamingAppendsOnlyTheDelta() {
    feed("Hel")
    feed("Hello **world**", "Hello world")
    // Resending unchanged text must still leave a single node.
    feed("Hello **world**", "Hello world")
    rule.waitForIdle()
    assertEquals(1, nodes("Hello world").size)
  }

  @Test fun newMessageStartsOver() {
    feed("Hello")
    feed("Bye", hidden = "Hello")
    // Empty text must clear the screen before a new message shows.
    text = ""
    wait { nodes("Bye").isEmpty() }
    feed("Again")
  }

  @Test fun handOffShowsFinishedMessage() {
    feed("Do")
    // Finishing with more text must show the new text rendered as Markdown.
    feed("Done *now*", "Done now", s = false)
  }

  @Test fun givenTypographyIsUsedInBothBranches() {
    feed("Hi")
    val plain = nodes("Hi").single().size.height
    renderer = MarkdownAguiTextRenderer(typography = { markdownTypography(paragraph = TextStyle(fontSize = 40.sp)) })
    for (s in listOf(true, false)) {
      streaming = s
      // The 40 sp paragraph must make the node taller than the default, in both the streaming and
      // the finished state.
      wait { nodes("Hi").singleOrNull()?.let { it.size.height > plain } == true }
    }
  }

  @Test fun givenFlavourIsUsedInBothBranches() {
    feed("~~x~~", "x")
    renderer = MarkdownAguiTextRenderer(flavour = CommonMarkFlavourDescriptor())
    // CommonMark has no strikethrough, so the markers stay literal.
    wait { nodes("~~x~~").isNotEmpty() }
    feed("~~x~~", hidden = "x", s = false)
  }
}
