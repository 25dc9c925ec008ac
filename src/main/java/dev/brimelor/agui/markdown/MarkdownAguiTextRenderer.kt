package dev.brimelor.agui.markdown

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.mikepenz.markdown.compose.Markdown
import com.mikepenz.markdown.model.MarkdownColors
import com.mikepenz.markdown.model.MarkdownTypography
import com.mikepenz.markdown.model.rememberMarkdownState
import com.mikepenz.markdown.model.rememberStreamingMarkdownState
import dev.brimelor.agui.compose.AguiTextRenderer
import org.intellij.markdown.flavours.MarkdownFlavourDescriptor
import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor

/**
 * [AguiTextRenderer] powered by `markdown-renderer`.
 *
 * - **Streaming** text drives a stateful [com.mikepenz.markdown.model.rememberStreamingMarkdownState]:
 *   only the new delta is appended to it. When the text is found NOT to be an extension of what's
 *   already fed (i.e. a *different* message — the composable is reused across the
 *   streaming→finished hand-off), the state is re-created under a new `key` so the next run parses
 *   the new message from scratch.
 * - **Finished** text is parsed with `rememberMarkdownState` and rendered with `Markdown`.
 *
 * Defaults: [markdownAguiColors] / [markdownAguiTypography].
 */
@Stable
public class MarkdownAguiTextRenderer(
    private val colors: @Composable () -> MarkdownColors = { markdownAguiColors() },
    private val typography: @Composable () -> MarkdownTypography = { markdownAguiTypography() },
    private val flavour: MarkdownFlavourDescriptor = GFMFlavourDescriptor(),
) : AguiTextRenderer {

  @Composable
  override fun Render(text: String, streaming: Boolean, modifier: Modifier) {
    // Resolved here in composition, so both branches use the same colors and typography.
    val resolvedColors = colors()
    val resolvedTypography = typography()
    if (streaming) {
      Streaming(text, resolvedColors, resolvedTypography, modifier)
    } else {
      Markdown(
          rememberMarkdownState(text, flavour = flavour, immediate = true),
          colors = resolvedColors,
          typography = resolvedTypography,
          modifier = modifier,
      )
    }
  }

  @Composable
  private fun Streaming(
      text: String,
      colors: MarkdownColors,
      typography: MarkdownTypography,
      modifier: Modifier,
  ) {
    // Bumping `generation` re-creates the state below (via key), so the next composition parses a
    // brand-new message from scratch.
    var generation by remember { mutableIntStateOf(0) }
    // Keying on flavour too means a flavour change discards the parsed state instead of mixing two
    // grammars in one stream.
    key(generation, flavour) {
      val state = rememberStreamingMarkdownState(flavour = flavour)
      // Reruns on every new text. Example: fed "Hel", text "Hello" appends only "lo"; identical
      // text appends nothing. Text "Bye" after "Hello" bumps generation, and the fresh state
      // starts with empty content, so the rerun appends all of "Bye". Empty text after fed content
      // also counts as a different message and resets.
      LaunchedEffect(state, text) {
        val fed = state.content
        when {
          // New token(s) extend what we've fed → append just the delta.
          text.startsWith(fed) ->
              if (text.length > fed.length) state.append(text.substring(fed.length))
          // Different message (composable reused across a role hand-off) → reset on next run.
          else -> generation++
        }
      }
      Markdown(state, colors, typography, modifier)
    }
  }
}
