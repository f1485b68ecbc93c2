/*
 * Base type for indication node factories, opting in to the experimental foundation API.
 */
package org.jetbrains.crystal.decorations

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.IndicationNodeFactory

@OptIn(ExperimentalFoundationApi::class)
abstract class AbstractIndicationFactory : IndicationNodeFactory
