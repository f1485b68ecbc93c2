/*
 * Wraps AnimatedVisibility so content fades in and out and callers learn when a visibility change
 * starts and settles. The Boolean overload drives a remembered MutableTransitionState and checks
 * on each composition whether it is idle. A remembered flag makes the start callback fire once per
 * transition and the end callback fire once it settles. FastFadeInOut only swaps in the fast
 * transitions, and the nullable overload maps null to hidden.
 */
package org.jetbrains.crystal.animations

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

/**
 * Анімація появи (enter) та зникнення (exit) content
 */
@Composable
fun FadeInOut(
    visible: Boolean,
    modifier: Modifier = Modifier,
    enter: EnterTransition = DefaultEnterTransition,
    exit: ExitTransition = DefaultExitTransition,
    onAnimationStart: ((Boolean) -> Unit)? = null,
    onAnimationEnd: ((Boolean) -> Unit)? = null,
    content: @Composable AnimatedVisibilityScope.() -> Unit
) {
    // Created with the first visible value, so it starts settled and the first composition shows
    // no animation; later calls only retarget it.
    val visibleState = remember { MutableTransitionState(visible) }
    visibleState.targetState = visible

    // True from the first non-idle composition of a transition until the composition that finds it
    // idle again.
    var animatedState by remember { mutableStateOf(false) }

    AnimatedVisibility(
        visibleState = visibleState,
        modifier = modifier,
        enter = enter,
        exit = exit,
        content = content
    )

    if (visibleState.isIdle) {
        if (animatedState) {
            // SideEffect runs after the composition is applied, so the flag reset and the callback
            // happen outside composition.
            val endEffect: () -> Unit = remember(onAnimationEnd, visibleState) { {
                animatedState = false
                onAnimationEnd?.invoke(visibleState.currentState)
            } }
            SideEffect(endEffect)
        }
    } else {
        val startEffect = remember(onAnimationStart, visibleState) { {
            // The start callback receives the state being left, for example true when hiding; the
            // flag then blocks repeats on later non-idle frames.
            if (!animatedState && onAnimationStart != null) {
                onAnimationStart.invoke(visibleState.currentState)
            }
            animatedState = true
        } }
        SideEffect(startEffect)
    }
}

@Composable
fun FastFadeInOut(
    visible: Boolean,
    modifier: Modifier = Modifier,
    enter: EnterTransition = FastEnterTransition,
    exit: ExitTransition = FastExitTransition,
    onAnimationStart: ((Boolean) -> Unit)? = null,
    onAnimationEnd: ((Boolean) -> Unit)? = null,
    content: @Composable AnimatedVisibilityScope.() -> Unit
) = FadeInOut(
    visible = visible,
    modifier = modifier,
    enter = enter,
    exit = exit,
    onAnimationStart = onAnimationStart,
    onAnimationEnd = onAnimationEnd,
    content = content
)

@Composable
fun <T> FadeInOut(
    value: T?,
    modifier: Modifier = Modifier,
    enter: EnterTransition = DefaultEnterTransition,
    exit: ExitTransition = DefaultExitTransition,
    onAnimationStart: ((Boolean) -> Unit)? = null,
    onAnimationEnd: ((Boolean) -> Unit)? = null,
    content: @Composable AnimatedVisibilityScope.(T) -> Unit
) {
    // Keeps the last value so it can still be shown during the exit animation
    var lastNonNullValue by remember { mutableStateOf<T?>(null) }
    // A null value keeps the old one, so the exiting content still draws the last shown value.
    if (value != null) {
        lastNonNullValue = value
    }

    FadeInOut(
        visible = value != null,
        modifier = modifier,
        enter = enter,
        exit = exit,
        onAnimationStart = onAnimationStart,
        onAnimationEnd = onAnimationEnd,
        content = {
            val nonNullValue = lastNonNullValue
            if (nonNullValue != null) {
                content(nonNullValue)
            }
        }
    )
}
