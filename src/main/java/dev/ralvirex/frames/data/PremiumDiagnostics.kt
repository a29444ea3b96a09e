/*
 * Keeps a short rolling log of premium entitlement decisions in private shared preferences and
 * turns it into a plain-text support report. recordDecision cleans its labels and builds one JSON
 * entry. Under the shared lock it then reads the stored array, keeps only the newest entries so
 * the total stays at MAX_ENTRIES, appends the new entry and writes the array back. It also sends a
 * Crashlytics breadcrumb. buildSupportReport reads the same array under the same lock and prints
 * app, OS and device details, then each entry oldest first.
 */
package dev.ralvirex.frames.data

import android.content.Context
import android.os.Build
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

internal object PremiumDiagnostics {

    private const val PREFS_NAME = "PremiumDiagnostics"
    private const val KEY_ENTRIES = "entries"
    private const val MAX_ENTRIES = 10
    private const val MAX_LABEL_LENGTH = 80

    /**
     * Guards the read-modify-write of the stored array, so two concurrent recordDecision calls
     * cannot each read the old array and lose the other's entry.
     */
    private val lock = Any()

    fun recordDecision(
        context: Context,
        source: String,
        entitlement: String,
        outcome: String,
        previousPremium: Boolean,
        finalPremium: Boolean,
        entitlementExpiresAtMillis: Long = 0L,
        billingResponseCode: Int? = null,
        fallbackRemainingMillis: Long? = null
    ) {
        val normalizedSource = sanitizeLabel(source)
        val normalizedEntitlement = sanitizeLabel(entitlement)
        val normalizedOutcome = sanitizeLabel(outcome)

        val now = System.currentTimeMillis()
        val entry = JSONObject().apply {
            put("time", now)
            put("source", normalizedSource)
            put("entitlement", normalizedEntitlement)
            put("outcome", normalizedOutcome)
            put("previousPremium", previousPremium)
            put("finalPremium", finalPremium)
            put("signedIn", FirebaseAuth.getInstance().currentUser != null)
            // Only a category is stored, not the expiry timestamp itself.
            put("expiryState", expiryState(entitlementExpiresAtMillis, now))
            billingResponseCode?.let { put("responseCode", it) }
            fallbackRemainingMillis?.let {
                // Integer division truncates, so 5,400,000 ms becomes 1 hour, and a negative
                // remainder is clamped to 0 first.
                put("fallbackRemainingHours", it.coerceAtLeast(0L) / 3_600_000L)
            }
        }

        synchronized(lock) {
            val preferences = context.applicationContext.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE
            )
            val existing = readEntries(preferences.getString(KEY_ENTRIES, null))
            val updated = JSONArray()
            // This keeps room for the new entry. With 10 stored, first is 10 - 10 + 1 = 1, which
            // drops the oldest and leaves 9 plus the new one. With 3 stored, first is 0 and all
            // are kept.
            val first = (existing.length() - MAX_ENTRIES + 1).coerceAtLeast(0)
            for (index in first until existing.length()) {
                // Elements that are not JSON objects are silently dropped here.
                existing.optJSONObject(index)?.let(updated::put)
            }
            updated.put(entry)
            preferences.edit().putString(KEY_ENTRIES, updated.toString()).apply()
        }
        // The entry is already persisted at this point, so a Crashlytics failure is swallowed
        // instead of escaping to the caller.
        runCatching {
            FirebaseCrashlytics.getInstance().log(
                "premium_decision source=$normalizedSource entitlement=$normalizedEntitlement " +
                        "outcome=$normalizedOutcome previous=$previousPremium final=$finalPremium"
            )
        }
    }

    fun buildSupportReport(context: Context): String {
        val entries = synchronized(lock) {
            val preferences = context.applicationContext.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE
            )
            readEntries(preferences.getString(KEY_ENTRIES, null))
        }
        val packageInfo = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0)
        }.getOrNull()
        val versionName = packageInfo?.versionName ?: "unknown"
        // On API 28 and above longVersionCode is used, and the deprecated int field is used below
        // that.
        val versionCode = packageInfo?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                it.longVersionCode.toString()
            } else {
                @Suppress("DEPRECATION")
                it.versionCode.toString()
            }
        } ?: "unknown"

        return buildString {
            appendLine("Premium diagnostics")
            appendLine("App: $versionName ($versionCode)")
            appendLine("Android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
            appendLine(
                "Device: ${sanitizeLabel(Build.MANUFACTURER)} ${sanitizeLabel(Build.MODEL)}"
            )
            appendLine("Records: ${entries.length()}/$MAX_ENTRIES")
            if (entries.length() == 0) {
                // append without a newline, since trimEnd at the end strips any trailing line
                // break anyway.
                append("No entitlement decisions have been recorded yet.")
            } else {
                for (index in 0 until entries.length()) {
                    val entry = entries.optJSONObject(index) ?: continue
                    appendLine()
                    // Numbering follows the stored index, so a skipped non-object entry leaves a
                    // gap in the numbers.
                    appendLine("${index + 1}. ${formatTime(entry.optLong("time"))}")
                    appendLine("   Source: ${entry.optString("source", "unknown")}")
                    appendLine("   Entitlement: ${entry.optString("entitlement", "unknown")}")
                    appendLine("   Result: ${entry.optString("outcome", "unknown")}")
                    appendLine(
                        "   State: ${premiumLabel(entry.optBoolean("previousPremium"))} -> " +
                                premiumLabel(entry.optBoolean("finalPremium"))
                    )
                    appendLine(
                        "   Firebase: ${if (entry.optBoolean("signedIn")) "signed in" else "signed out"}"
                    )
                    appendLine("   Expiry: ${entry.optString("expiryState", "not_applicable")}")
                    if (entry.has("responseCode")) {
                        appendLine("   Play response code: ${entry.optInt("responseCode")}")
                    }
                    if (entry.has("fallbackRemainingHours")) {
                        appendLine(
                            "   Fallback remaining: ${entry.optLong("fallbackRemainingHours")} hours"
                        )
                    }
                }
            }
        }.trimEnd()
    }

    /**
     * A zero or negative value, the default, means no expiry was supplied. An expiry exactly equal
     * to now counts as expired.
     */
    private fun expiryState(expiresAtMillis: Long, now: Long): String = when {
        expiresAtMillis <= 0L -> "not_applicable_or_missing"
        expiresAtMillis > now -> "future"
        else -> "expired"
    }

    private fun formatTime(timeMillis: Long): String = if (timeMillis <= 0L) {
        "unknown"
    } else {
        // A fresh formatter per call means no SimpleDateFormat instance, which is not thread-safe,
        // is shared.
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date(timeMillis))
    }

    private fun premiumLabel(premium: Boolean): String = if (premium) "premium" else "free"

    /**
     * A null, blank or unparseable string yields an empty array, so a corrupt store is replaced on
     * the next recordDecision.
     */
    private fun readEntries(json: String?): JSONArray = runCatching {
        if (json.isNullOrBlank()) JSONArray() else JSONArray(json)
    }.getOrElse { JSONArray() }

    /**
     * Truncates to 80 characters first, then replaces every character other than letters, digits
     * and ". _ : - space" with an underscore, so "sub/yearly" becomes "sub_yearly". An empty or
     * all-space result becomes "unknown".
     */
    private fun sanitizeLabel(label: String): String = label
        .take(MAX_LABEL_LENGTH)
        .map { character ->
            if (character.isLetterOrDigit() || character in "._:- ") character else '_'
        }
        .joinToString("")
        .ifBlank { "unknown" }
}
