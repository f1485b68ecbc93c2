/*
 * Stand-in for the host application platform's generic image set
 * (com.jetbrains.toolbox.platform.images), which no registry serves. Only the keys the library
 * uses; their images are placeholders under stubs/resources/images/generic.
 */
package com.jetbrains.toolbox.platform.images

import com.jetbrains.toolbox.platform.image.ImageKey

/** The platform's generic icons. */
object GenericImageKeys {
    val chevronRight = ImageKey("images/generic/chevronRight.png")
    val chevronDown = ImageKey("images/generic/chevronDown.png")
    val chevronLeft = ImageKey("images/generic/chevronLeft.png")
    val externalLink = ImageKey("images/generic/externalLink.png")
    val contextHelp = ImageKey("images/generic/contextHelp.png")
}
