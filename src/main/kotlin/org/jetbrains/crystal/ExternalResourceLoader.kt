package org.jetbrains.crystal

/**
 * Loads external resources, such as the images of a SimpleHtmlView. The host provides one through
 * LocalExternalResourceLoader.
 */
interface ExternalResourceLoader {
    /** The bytes found at [url]; empty when there are none. */
    suspend fun load(url: String): ByteArray
}
