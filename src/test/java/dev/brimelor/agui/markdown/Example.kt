/*
 * Opens a desktop window that grows a Compose state string piece by piece into a renderer, then
 * clears the streaming flag.
 */
package dev.brimelor.agui.markdown

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import dev.brimelor.agui.compose.AguiTextRenderer
import kotlinx.coroutines.delay

/** A chat screen's part: streams one message (first argument) in a word at a time, then ends it. */
fun main(args: Array<String>) = application {
  val renderer: AguiTextRenderer = MarkdownAguiTextRenderer()
  val message = args.firstOrNull() ?: "# Hello\n\nThis is **bold** text:\n\n- one\n- two"
  var text by remember { mutableStateOf("") }
  var streaming by remember { mutableStateOf(true) }
  LaunchedEffect(Unit) {
    // The lookbehind splits after each whitespace character, so pieces keep their trailing space
    // or newline and rejoin into the exact message: "is **bold**" gives "is " and "**bold**".
    for (word in message.split(Regex("(?<=\\s)"))) {
      text += word
      delay(300)
    }
    streaming = false
  }
  Window(::exitApplication, title = "AG-UI Markdown") { renderer.Render(text, streaming, Modifier) }
}
