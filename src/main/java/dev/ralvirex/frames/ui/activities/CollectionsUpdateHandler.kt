/*
 * Function object that forwards each collections list it receives, unchanged, to the activity's
 * update method.
 */
package dev.ralvirex.frames.ui.activities

import dev.ralvirex.frames.data.models.Collection

internal class CollectionsUpdateHandler(private val activity: FramesActivity) : (List<Collection>) -> Unit {
    override fun invoke(collections: List<Collection>) = activity.handleCollectionsUpdate(collections)
}
