/*
 * Stand-in for the host application platform's image key (com.jetbrains.toolbox.platform.image),
 * which no registry serves. A key names one image of the platform's image set; here that image is
 * a PNG resource on the classpath.
 */
package com.jetbrains.toolbox.platform.image

/**
 * Names one image: [path] is its classpath resource, [allowTint] whether it may be drawn in a tint
 * colour instead of its own.
 */
data class ImageKey(val path: String, val allowTint: Boolean = true)
