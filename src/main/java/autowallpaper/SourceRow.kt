package autowallpaper

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/** One row of the auto wallpaper screen's source list and the views that show its state. */
data class SourceRow(
    val source: String,
    val row: LinearLayout,
    val tile: View,
    val icon: ImageView,
    val check: ImageView,
)

/** Pads the view by its own padding plus the system bars, so edge-to-edge content stays clear of them. */
class PaddingListener(
    private val start: Int,
    private val top: Int,
    private val end: Int,
    private val bottom: Int,
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPaddingRelative(start + bars.left, top + bars.top, end + bars.right, bottom + bars.bottom)
        return insets
    }
}
