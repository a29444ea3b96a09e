/*
 * Routes a click to one of three targets by kind, using an index fixed at construction: a
 * track-group holder picking one of its labels, PlanAdapter, or a dots indicator that moves its
 * pager to that page.
 */
package app.listeners

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import dev.ralvirex.frames.ui.adapters.PlanAdapter
import pagers.PagerWrapper

class IndexedClickListener(val target: Any, val index: Int, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> (target as TrackGroupHolder).run {
                val oldIndex = selectedIndex
                // Only an index different from the current selection triggers a selection; the
                // dialog closes either way.
                if (index != oldIndex) TrackSelectionFragment.selectTrack(fragment, labels[index])
                fragment.dialog.dismiss()
            }
            1 -> PlanAdapter.a(target as PlanAdapter, index, view)
            else -> (target as DotsIndicator).run {
                DotsIndicator.R
                if (dotsClickable && (pager as PagerWrapper?)?.itemCount ?: 0 > index) {
                    val viewPager = (pager!! as PagerWrapper).viewPager as ViewPager2
                    viewPager.R.F
                    viewPager.b(index)
                }
            }
        }
    }
}
