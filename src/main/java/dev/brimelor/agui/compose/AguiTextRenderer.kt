/*
 * Declares the contract a chat screen uses to draw message text, whether it is still streaming or
 * finished.
 */
package dev.brimelor.agui.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Renders the text of an AG-UI chat message; [streaming] while it still arrives. */
public interface AguiTextRenderer {
  @Composable public fun Render(text: String, streaming: Boolean, modifier: Modifier)
}
