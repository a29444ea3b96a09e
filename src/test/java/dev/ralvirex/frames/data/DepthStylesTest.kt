/*
 * Checks DepthStyles in two steps. Presets first come from the bundled depthstyles.json, parsed
 * the same way as parse(). After a forced refresh against the served copy they are the three
 * served styles. A second forced refresh soon after returns false and makes no request.
 */
package dev.ralvirex.frames.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import dev.ralvirex.frames.serveCatalogue
import dev.ralvirex.frames.stopServing
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DepthStylesTest {

    @Test
    fun presetsComeFromTheAssetThenFromTheServedCopy() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Called first so that all() below is expected to reflect the bundled asset, not a state
        // left by another test.
        DepthStyles.invalidate()
        val asset = context.assets.open("depthstyles.json").bufferedReader().use { it.readText() }
        val bundled = DepthStyles.all(context).map { it.id }
        assertTrue(bundled.isNotEmpty())
        // The comparison is on the ordered id list, so the order of the asset is kept too.
        assertEquals(DepthStyles.parse(asset).styles.map { it.id }, bundled)

        val server = serveCatalogue()
        try {
            // True here marks a refresh that fetched and replaced the presets.
            assertTrue(runBlocking { DepthStyles.refresh(context, force = true) })
            assertEquals(listOf("bold-white", "teko-amber", "wire-ad"), DepthStyles.all(context).map { it.id })
            val teko = DepthStyles.byId(context, "teko-amber")!!
            assertTrue(teko.pro)
            assertEquals("dcf_teko", teko.toConfig().fontFamily)
            // Within five minutes even a forced refresh sends nothing.
            assertFalse(runBlocking { DepthStyles.refresh(context, force = true) })
            // A request count of one proves the second forced refresh never reached the server.
            assertEquals(1, server.requestCount)
        } finally {
            stopServing(server)
        }
    }
}
