package org.jetbrains.crystal.traversal

/**
 * Marks crystal API that may still change; callers opt in to use it.
 */
@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class ExperimentalCrystalApi
