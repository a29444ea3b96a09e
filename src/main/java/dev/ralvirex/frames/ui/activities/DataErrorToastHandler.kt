/*
 * Two-argument function object that passes each data error and its nullable message, unchanged, to
 * the activity's toast method.
 */
package dev.ralvirex.frames.ui.activities

import dev.ralvirex.frames.data.viewmodels.WallpapersDataViewModel

internal class DataErrorToastHandler(private val activity: FramesActivity) :
    (WallpapersDataViewModel.DataError, String?) -> Unit {
    override fun invoke(error: WallpapersDataViewModel.DataError, message: String?) =
        activity.showDataErrorToastIfNeeded(error, message)
}
