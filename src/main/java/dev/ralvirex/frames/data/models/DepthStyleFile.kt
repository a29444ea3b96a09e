/*
 * Bundles a list of depth styles with an update timestamp and a schema version.
 */
package dev.ralvirex.frames.data.models

data class DepthStyleFile(
    val schemaVersion: Int = CURRENT_SCHEMA_VERSION,
    val updatedAt: Long = 0L,
    val styles: List<DepthStyle> = emptyList()
) {
    companion object {
        const val CURRENT_SCHEMA_VERSION = 1
    }
}
