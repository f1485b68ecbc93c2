/*
 * Animates PaddingValues in Compose by mapping the four edges to a four-channel animation vector,
 * so each edge moves on its own toward the target. The public function gives the converter below
 * to animateValueAsState and passes the spec, label and finish callback straight through.
 */
package org.jetbrains.crystal.animations

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.animation.core.animateValueAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * Edges are read with LayoutDirection.Ltr as left, top, right and bottom dp values, then rebuilt
 * as start, top, end and bottom, so start and end padding keep their sides; for example, start
 * 8.dp and end 0.dp give v1 8 and v3 0.
 */
private val PaddingValuesVectorConverter: TwoWayConverter<PaddingValues, AnimationVector4D> =
    TwoWayConverter(
        convertToVector = {
            AnimationVector4D(
                it.calculateLeftPadding(LayoutDirection.Ltr).value,
                it.calculateTopPadding().value,
                it.calculateRightPadding(LayoutDirection.Ltr).value,
                it.calculateBottomPadding().value,
            )
        },
        convertFromVector = {
            PaddingValues(
                it.v1.dp,
                it.v2.dp,
                it.v3.dp,
                it.v4.dp,
            )
        }
    )

@Composable
fun animatePaddingAsState(
    targetValue: PaddingValues,
    animationSpec: AnimationSpec<PaddingValues> = spring(),
    label: String = "PaddingAnimation",
    finishedListener: ((PaddingValues) -> Unit)? = null,
): State<PaddingValues> =
    animateValueAsState(
        targetValue,
        PaddingValuesVectorConverter,
        animationSpec,
        label = label,
        finishedListener = finishedListener,
    )
