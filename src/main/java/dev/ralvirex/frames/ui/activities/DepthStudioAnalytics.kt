package dev.ralvirex.frames.ui.activities

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Centralised analytics helpers for the Depth Studio font section.
 *
 * Tracked events:
 *   • depth_font_applied
 *     Params: font (font name), category (category name).
 *   • depth_font_select
 *     Same params.
 */
object DepthStudioAnalytics {

	/**
	 * Reports are keyed by these event names and the param keys below; renaming one logs under a
	 * new, separate name.
	 */
	private const val EVENT_FONT_APPLIED = "depth_font_applied"
	private const val EVENT_FONT_SELECT  = "depth_font_select"

	private const val PARAM_FONT     = "font"
	private const val PARAM_CATEGORY = "category"

	private fun getAnalytics(context: Context): FirebaseAnalytics =
		FirebaseAnalytics.getInstance(context)

	/**
	 * Each call builds a fresh Bundle, so params never carry over between events.
	 */
	private fun log(context: Context, eventName: String, block: Bundle.() -> Unit) {
		getAnalytics(context).logEvent(eventName, Bundle().apply(block))
	}

	/**
	 * Logs depth_font_applied.
	 *
	 * @param fontLabel    The font's display name.
	 * @param categoryName The category name.
	 */
	fun logFontApplied(context: Context, fontLabel: String, categoryName: String) {
		// Both events send the same font and category keys, so selections and applications can be
		// compared per font.
		log(context, EVENT_FONT_APPLIED) {
			putString(PARAM_FONT, fontLabel)
			putString(PARAM_CATEGORY, categoryName)
		}
	}

	/**
	 * Logs depth_font_select.
	 *
	 * @param fontLabel    The font's display name.
	 * @param categoryName The category name.
	 */
	fun logFontSelect(context: Context, fontLabel: String, categoryName: String) {
		log(context, EVENT_FONT_SELECT) {
			putString(PARAM_FONT, fontLabel)
			putString(PARAM_CATEGORY, categoryName)
		}
	}
}
