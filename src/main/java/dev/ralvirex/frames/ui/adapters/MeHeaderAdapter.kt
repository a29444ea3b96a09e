/*
 * Shows one header row whose content lives in six private fields; update() overwrites them all and
 * calls notifyItemChanged(0), and onBindViewHolder then sets every view from those fields. The
 * edit-preferences callback is always wired to the button, while the premium callback is wired to
 * the tick only for users who are not premium. bindWeek creates its dot views once and on later
 * binds only repaints them.
 */
package dev.ralvirex.frames.ui.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import dev.ralvirex.frames.R
import dev.ralvirex.frames.databinding.ItemMeHeaderBinding
import dev.ralvirex.frames.extensions.views.inflate
import dev.ralvirex.frames.ui.ProBadgeDrawable

/**
 * The Me tab's top row (one item): greeting and nickname with the premium tick, the edit-preferences
 * button, the daily streak with this week's days, and the streak rewards left to spend.
 */
class MeHeaderAdapter(
    private val onEditPrefs: () -> Unit,
    private val onPremium: () -> Unit
) : RecyclerView.Adapter<MeHeaderAdapter.VH>() {

    /**
     * Until update() is called the row binds these defaults: an empty, hidden nickname, a zero
     * streak and no reward card.
     */
    private var greeting = ""
    private var name = ""
    private var isPremium = false
    private var streakCount = 0
    private var onboardingComplete = false
    private var streakRewardsAvailable = 0

    override fun getItemCount(): Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemMeHeaderBinding.bind(parent.inflate(R.layout.item_me_header)))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val b = holder.binding
        val ctx = b.root.context
        b.tvGreeting.text = greeting
        b.tvUsername.text = name
        // An empty name hides the nickname view rather than leaving a blank line.
        b.tvUsername.isVisible = name.isNotEmpty()
        // The tick is the premium badge; an unpaid user sees it faded, and a tap offers premium.
        b.tvProTick.setImageDrawable(ProBadgeDrawable.create(ctx, 16f))
        b.tvProTick.isVisible = true
        b.tvProTick.alpha = if (isPremium) 1f else 0.35f
        b.tvProTick.setOnClickListener(if (isPremium) null else View.OnClickListener { onPremium() })
        // Set after the listener because passing a null listener does not make the view
        // unclickable again.
        b.tvProTick.isClickable = !isPremium
        b.btnEditPrefs.setText(if (onboardingComplete) R.string.me_edit_preferences else R.string.me_set_up_profile)
        b.btnEditPrefs.setOnClickListener { onEditPrefs() }
        // The count both picks the plural form and fills its placeholder.
        b.tvStreakCount.text = ctx.resources.getQuantityString(R.plurals.me_streak_days, streakCount, streakCount)
        bindWeek(b.streakDaysRow)
        // Zero or a negative count hides the reward card; its title is still set below.
        b.cardStreakReward.isVisible = streakRewardsAvailable > 0
        b.tvRewardTitle.text = ctx.resources.getQuantityString(
            R.plurals.me_streak_rewards, streakRewardsAvailable, streakRewardsAvailable
        )
    }

    /** Seven dots, one a day of the current 7-day milestone run, filled up to today. */
    private fun bindWeek(row: LinearLayout) {
        // Counts 1 to 7 fill 1 to 7 dots and each later run starts over: 7 gives 7, 8 gives 1, 14
        // gives 7; zero or less gives none.
        val done = if (streakCount <= 0) 0 else (streakCount - 1) % 7 + 1
        val size = (10 * row.resources.displayMetrics.density).toInt()
        // Rebinding reuses the existing dots; a row with any other child count is cleared and
        // refilled.
        if (row.childCount != 7) {
            row.removeAllViews()
            repeat(7) {
                row.addView(View(row.context), LinearLayout.LayoutParams(size, size).apply { marginEnd = size / 2 })
            }
        }
        for (i in 0 until 7) {
            row.getChildAt(i).setBackgroundResource(if (i < done) R.drawable.me_dot_active else R.drawable.me_dot_inactive)
        }
    }

    fun update(
        greeting: String,
        name: String,
        isPremium: Boolean,
        streakCount: Int,
        onboardingComplete: Boolean,
        streakRewardsAvailable: Int
    ) {
        this.greeting = greeting
        this.name = name
        this.isPremium = isPremium
        this.streakCount = streakCount
        this.onboardingComplete = onboardingComplete
        this.streakRewardsAvailable = streakRewardsAvailable
        notifyItemChanged(0)
    }

    class VH(val binding: ItemMeHeaderBinding) : RecyclerView.ViewHolder(binding.root)
}
