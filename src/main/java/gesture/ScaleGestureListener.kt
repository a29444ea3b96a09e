/*
 * Turns pinch gestures on an editing view into scale changes of the selected sticker in a
 * SubjectCutoutPreviewView; any other view or which value leaves the gesture unhandled.
 */
package gesture

import android.view.ScaleGestureDetector
import android.view.View
import dev.ralvirex.frames.ui.appwidget.SubjectCutoutPreviewView
import dev.ralvirex.frames.ui.appwidget.SubjectWidgetStore

/** The pinch listener of an editing view; [which] 1 scales the selected sticker of a [SubjectCutoutPreviewView]. */
class ScaleGestureListener(private val view: View, private val which: Int) :
    ScaleGestureDetector.SimpleOnScaleGestureListener() {

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val preview = view as? SubjectCutoutPreviewView
        if (which != 1 || preview == null) return false
        preview.updateSelectedSticker {
            // Each pinch step multiplies the current scale, so steps compound, and the product is
            // clamped to the config's range.
            it.copy(
                scale = (it.scale * detector.scaleFactor)
                    .coerceIn(SubjectWidgetStore.Config.MIN_SCALE, SubjectWidgetStore.Config.MAX_SCALE),
            )
        }
        return true
    }
}
