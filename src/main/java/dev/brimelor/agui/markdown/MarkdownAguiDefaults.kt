package dev.brimelor.agui.markdown

import androidx.compose.runtime.Composable
import com.mikepenz.markdown.m3.markdownColor
import com.mikepenz.markdown.m3.markdownTypography
import com.mikepenz.markdown.model.MarkdownColors
import com.mikepenz.markdown.model.MarkdownTypography

/** Default [MarkdownColors] of [MarkdownAguiTextRenderer]: the Material 3 ones. */
@Composable public fun markdownAguiColors(): MarkdownColors = markdownColor()

/** Default [MarkdownTypography] of [MarkdownAguiTextRenderer]: the Material 3 one. */
@Composable public fun markdownAguiTypography(): MarkdownTypography = markdownTypography()
