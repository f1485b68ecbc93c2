package org.jetbrains.crystal.layout

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.jetbrains.crystal.animations.DefaultVerticalExpandTransition
import org.jetbrains.crystal.animations.DefaultVerticalShrinkTransition
import org.jetbrains.crystal.animations.FadeInOut

/**
 * Shows [expandedContent] while [isExpanded] and [collapsedContent], if any, otherwise; each one
 * fades and unfolds vertically in and out. The animation callbacks follow [expandedContent]: they
 * receive whether it is visible, before the animation on start and after it on end.
 */
@Composable
fun AccordionSwitch(
    modifier: Modifier = Modifier,
    isExpanded: Boolean,
    onAnimationStart: ((isContentVisible: Boolean) -> Unit)? = null,
    onAnimationEnd: ((isContentVisible: Boolean) -> Unit)? = null,
    collapsedContent: (@Composable () -> Unit)? = null,
    expandedContent: @Composable () -> Unit,
) {
    Column(modifier) {
        FadeInOut(
            visible = isExpanded,
            enter = DefaultVerticalExpandTransition,
            exit = DefaultVerticalShrinkTransition,
            onAnimationStart = onAnimationStart,
            onAnimationEnd = onAnimationEnd,
        ) {
            expandedContent()
        }
        if (collapsedContent != null) {
            FadeInOut(
                visible = !isExpanded,
                enter = DefaultVerticalExpandTransition,
                exit = DefaultVerticalShrinkTransition,
            ) {
                collapsedContent()
            }
        }
    }
}
