/*
 * Shared tween specs and enter/exit transitions: every transition is built from defaultTween (250
 * ms) or fastTween (120 ms), and both use FastOutSlowInEasing unless another easing is passed.
 */
package org.jetbrains.crystal.animations

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween

private val DEFAULT_ANIMATION_EASING: Easing = FastOutSlowInEasing

fun <T> defaultTween(
    durationMillis: Int = 250,
    easing: Easing = DEFAULT_ANIMATION_EASING,
    delayMillis: Int = 0,
): TweenSpec<T> = tween(durationMillis, delayMillis, easing)

/**
 * Only the default duration differs; it delegates to defaultTween, so both keep the same easing
 * and delay handling.
 */
fun <T> fastTween(
    durationMillis: Int = 120,
    easing: Easing = DEFAULT_ANIMATION_EASING,
    delayMillis: Int = 0,
): TweenSpec<T> = defaultTween(
    durationMillis,
    easing,
    delayMillis,
)

val DefaultEnterTransition: EnterTransition = fadeIn(
    defaultTween(),
)

/**
 * plus runs the fade and the vertical expand together, each with its own 250 ms tween, so with no
 * delay both finish at the same moment.
 */
val DefaultVerticalExpandTransition: EnterTransition = fadeIn(defaultTween()).plus(
    expandVertically(defaultTween()),
)

val FastEnterTransition: EnterTransition = fadeIn(
    fastTween(),
)

val FastVerticalExpandTransition: EnterTransition = fadeIn(fastTween()).plus(
    expandVertically(fastTween()),
)

/**
 * The exit transitions mirror the enter ones above, using fadeOut and shrinkVertically with the
 * same durations.
 */
val DefaultExitTransition: ExitTransition = fadeOut(
    defaultTween(),
)

val DefaultVerticalShrinkTransition: ExitTransition = fadeOut(defaultTween()).plus(
    shrinkVertically(defaultTween()),
)

val FastExitTransition: ExitTransition = fadeOut(
    fastTween(),
)

val FastVerticalShrinkTransition: ExitTransition = fadeOut(fastTween()).plus(
    shrinkVertically(fastTween()),
)
