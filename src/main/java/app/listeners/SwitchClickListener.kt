/*
 * Handles clicks for player settings dialogs, a date picker, a closable dialog and onboarding,
 * with kind choosing the branch and the cast applied to the target. Kinds 1 and 3 read the
 * player's current track parameters, rebuild them through TrackParametersBuilder and apply the
 * result before dismissing the settings dialog.
 */
package app.listeners

import android.content.Context
import android.content.Intent
import android.view.View
import com.google.android.material.datepicker.MaterialDatePicker
import com.jalvetix.stockwallpapers.MainActivity
import com.jalvetix.stockwallpapers.OnboardingActivity
import dialogs.ClosableDialog
import engine.PlayerEngine
import playback.BasePlayback
import tracks.TrackParameters
import tracks.TrackParametersBuilder

class SwitchClickListener(val kind: Int, val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> (target as TrackSelectionFragment).apply { setExpanded(!isExpanded) }
            1 -> (target as SettingsHolder).fragment.apply {
                // With no player, or with command 29 unavailable, the click does nothing and the
                // dialog stays open.
                if (player != null && (player as BasePlayback).isCommandAvailable(29)) {
                    val parameters = (player as PlayerEngine).currentTrackParameters()
                    val currentPlayer = player
                    // Back to automatic selection for track type 1
                    val builder = TrackParametersBuilder(parameters)
                    builder.clearOverrides(1)
                    builder.enableTrackType(1)
                    (currentPlayer as PlayerEngine).applyTrackParameters(TrackParameters(builder))
                    // Entry 1 of the settings adapter's sub texts is set to the automatic label so
                    // it matches the reset.
                    settingsAdapter.subTexts[1] = resources.getString(PlayerStrings.exo_track_selection_auto)
                    dialog.dismiss()
                }
            }
            2 -> (target as OptionViewHolder).run {
                val position = bindingAdapterPosition
                // Row 0 selects the automatic option, row 1 selects the manual option, and any
                // other row closes the dialog.
                when (position) {
                    0 -> fragment.selectOption(fragment.autoOption, fragment.optionView)
                    1 -> fragment.selectOption(fragment.manualOption, fragment.optionView)
                    else -> fragment.dialog.dismiss()
                }
            }
            3 -> (target as SettingsHolder).fragment.apply {
                if (player != null && (player as BasePlayback).isCommandAvailable(29)) {
                    val parameters = (player as PlayerEngine).currentTrackParameters()
                    val currentPlayer = player
                    val builder = TrackParametersBuilder(parameters)
                    // Track type 3 loses its overrides, its preferred languages and its
                    // undetermined-language selection.
                    builder.clearOverrides(3)
                    // every flag bit except 2
                    builder.ignoredTextFlags = -3
                    builder.setPreferredTextLanguages(emptyArray())
                    builder.selectUndeterminedTextLanguage = false
                    (currentPlayer as PlayerEngine).applyTrackParameters(TrackParameters(builder))
                    dialog.dismiss()
                }
            }
            4 -> (target as OverflowController).apply {
                // refresh runs before either animator starts; a view with neither id only
                // refreshes.
                refresh()
                if (view.id == PlayerIds.exo_overflow_show) showAnimator.start()
                else if (view.id == PlayerIds.exo_overflow_hide) hideAnimator.start()
            }
            5 -> (target as MaterialDatePicker<*>).apply {
                e0.isEnabled = h().J()
                c0.toggle()
                // R_2 flips to 0 from 1 and to 1 from any other value.
                R_2 = if (R_2 == 1) 0 else 1
                l(c0)
                k()
            }
            6 -> (target as ClosableDialog).cancel()
            else -> (target as OnboardingActivity).apply {
                // Advances one page at a time until the last page; a click on the last page stores
                // onboarding_complete in AppPrefs, opens MainActivity and finishes this activity.
                if (viewPager.currentItem + 1 < pages.items.size) viewPager.currentItem += 1
                else {
                    val p = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                    val editor = p.edit()
                    editor.putBoolean("onboarding_complete", true)
                    editor.apply()
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
            }
        }
    }
}
