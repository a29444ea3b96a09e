/*
 * Keeps the signed-in user's premium entitlement and streak progress in step between the device
 * and Firestore. Purchases go to the verifyPurchase callable function. Its verdict is written
 * through updateLocalCache into a private preferences file, as is every Firestore read or snapshot
 * of the users/{uid} document, and getPremiumDetails reads that file back for up to 24 hours. Each
 * entitlement decision passes through resolvePremiumStatus, so subscriptions are judged by state
 * and expiry rather than by the stored flag. Streak progress lives in the app Preferences and in
 * users/{uid}/streak/profile; the sync methods read both sides, merge them field by field and
 * write the result back.
 */
package dev.ralvirex.frames.data.realtime

import android.content.Context
import androidx.core.content.edit
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException
import dev.ralvirex.frames.data.Preferences
import dev.ralvirex.frames.extensions.resources.hasContent
import dev.ralvirex.frames.extensions.utils.toFirestoreId
import dev.ralvirex.frames.utils.ReleaseSafeLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import java.security.MessageDigest
import java.util.concurrent.CancellationException

/**
 * Methods that need a signed-in Firebase user check for one first and, without one, return a
 * failure, a non-premium default, false or null instead of throwing; verifyGuestEntitlement does
 * not check for a user.
 */
class FirestoreManager(private val context: Context) {
    companion object {
        private const val TAG = "FirestoreManager"
        /**
         * The premium cache lives in its own preferences file, separate from the app Preferences
         * used for streaks, so clearCache wipes only premium keys.
         */
        private const val PREFS_NAME = "premium_cache"
        private const val STREAK_COLLECTION = "streak"
        private const val STREAK_PROFILE_DOC = "profile"

        private const val CACHE_PREMIUM = "is_premium"
        private const val CACHE_ENTITLEMENT_TYPE = "entitlement_type"
        private const val CACHE_PRODUCT_ID = "product_id"
        private const val CACHE_EXPIRY = "expiry_time"
        private const val CACHE_SUBSCRIPTION_STATE = "subscription_state"
        private const val CACHE_TIMESTAMP = "cache_timestamp"

        /**
         * Age limit checked by isCacheValid against CACHE_TIMESTAMP: an entry written 23 hours ago
         * is still used, while one written 25 hours ago is not.
         */
        private const val CACHE_DURATION_MS = 86_400_000L // 24 hours
    }

    /**
     * Delivered to detailed listeners; isPremium is the value resolved by resolvePremiumStatus,
     * not the raw Firestore flag, and expiryTimeMillis stays 0 when the document has none.
     */
    data class PremiumChange(
        val isPremium: Boolean,
        val entitlementType: String,
        val productId: String,
        val expiryTimeMillis: Long,
        val subscriptionState: String = "",
    )

    /**
     * Snapshot of streak progress on either side of a sync; lastVisit is compared as yyyy-MM-dd
     * text, and unlockedUrls holds keys already passed through normalizeUnlockKeys.
     */
    data class StreakState(
        val streakCount: Int,
        val lastVisit: String,
        val lastVisitElapsed: Long,
        val milestonesReached: Int,
        val rewardsClaimed: Int,
        val unlockedUrls: Set<String>,
    )

    private val firestore = FirebaseFirestore.getInstance()
    private val auth = FirebaseAuth.getInstance()
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Created lazily, so only the streak methods construct and touch the app Preferences.
     */
    private val appPreferences: Preferences by lazy { Preferences(context) }

    /**
     * Asks the server to verify a purchase and returns its verdict. The local cache is updated
     * from the verdict whether it is active or not, and an inactive verdict is reported as a
     * failure.
     */
    suspend fun savePurchaseToFirestore(
        productId: String,
        purchaseToken: String,
        isSubscription: Boolean,
        expiryTimeMillis: Long? = null,
    ): Result<PremiumDetails> = withContext(Dispatchers.IO) {
        try {
            // The uid is not otherwise used here; this only stops the call when nobody is signed
            // in.
            val uid = auth.currentUser?.uid
                ?: return@withContext Result.failure(Exception("User not signed in"))

            val payload = hashMapOf<String, Any>(
                "productId" to productId,
                "purchaseToken" to purchaseToken,
                "isSubscription" to isSubscription,
            )
            // The client-side expiry is sent only as a hint, and it becomes the fallback expiry
            // below when the server returns none.
            if (expiryTimeMillis != null) {
                payload["clientExpiryTimeMillis"] = expiryTimeMillis
            }

            val response = FirebaseFunctions.getInstance()
                .getHttpsCallable("verifyPurchase")
                .call(payload)
                .await()

            // A result that is not a map is a failure rather than a non-premium verdict, so the
            // cache is left untouched in that case.
            val data = response.data as? Map<*, *>
                ?: return@withContext Result.failure(Exception("Invalid verifyPurchase response"))

            val isPremium = data["isPremium"] as? Boolean ?: false
            val resolvedEntitlement = data["entitlementType"] as? String ?: "none"
            val resolvedProductId = data["productId"] as? String ?: productId
            val subscriptionState = data["subscriptionState"] as? String ?: ""
            // Expiry precedence is the server value, then the client hint, then 0. For example, a
            // server value of "1700" gives 1700L, and a missing server value with a null hint
            // gives 0.
            val resolvedExpiry = data["expiryTimeMillis"].asLongOrNull()
                ?: expiryTimeMillis
                ?: 0L

            // An inactive verdict still overwrites the cache, so a stale premium entry cannot
            // survive a verification that says otherwise.
            if (!isPremium) {
                updateLocalCache(
                    isPremium = false,
                    entitlementType = resolvedEntitlement,
                    productId = resolvedProductId,
                    expiryTimeMillis = resolvedExpiry,
                    subscriptionState = subscriptionState,
                )
                return@withContext Result.failure(
                    Exception("Purchase verification returned inactive entitlement.")
                )
            }

            val premiumDetails = PremiumDetails(
                isPremium = true,
                entitlementType = resolvedEntitlement,
                productId = resolvedProductId,
                expiryTimeMillis = resolvedExpiry,
                subscriptionState = subscriptionState,
                source = "verifyPurchase",
            )

            // A zero expiry is passed as null, which removes CACHE_EXPIRY instead of storing 0.
            updateLocalCache(
                isPremium = premiumDetails.isPremium,
                entitlementType = premiumDetails.entitlementType,
                productId = premiumDetails.productId,
                expiryTimeMillis = premiumDetails.expiryTimeMillis.takeIf { it > 0L },
                subscriptionState = premiumDetails.subscriptionState,
            )

            ReleaseSafeLog.d(
                TAG,
                "Purchase verified and synced: $resolvedProductId (${premiumDetails.entitlementType})"
            )

            Result.success(
                premiumDetails
            )
        } catch (e: Exception) {
            ReleaseSafeLog.e(TAG, "Failed to verify and sync purchase", e)
            // Callable errors are rewrapped so the message carries the function's error code and
            // any non-blank details, and the original exception stays as the cause.
            val mappedError = if (e is FirebaseFunctionsException) {
                val detailsSuffix = e.details
                    ?.toString()
                    ?.takeIf { it.isNotBlank() }
                    ?.let { " details=$it" }
                    ?: ""
                Exception(
                    "verifyPurchase failed [${e.code}] ${e.message ?: "no message"}$detailsSuffix",
                    e
                )
            } else {
                e
            }
            Result.failure(mappedError)
        }
    }

    /**
     * Goes through the cache-first path of getPremiumDetails without forcing a refresh.
     */
    suspend fun getPremiumStatus(): PremiumStatus = withContext(Dispatchers.IO) {
        val details = getPremiumDetails()
        PremiumStatus(details.isPremium, details.source)
    }

    /**
     * Resolves premium status in three tiers. First comes a still-valid cache entry, used only for
     * non-subscription premium. Next is the users document in Firestore. Finally, on any read
     * error, the cached values are used regardless of age. The source field reports which tier
     * answered.
     */
    suspend fun getPremiumDetails(forceRefresh: Boolean = false): PremiumDetails =
        withContext(Dispatchers.IO) {
            val uid = auth.currentUser?.uid
                ?: return@withContext PremiumDetails(
                    isPremium = false,
                    entitlementType = "none",
                    productId = "",
                    expiryTimeMillis = 0L,
                    subscriptionState = "",
                    source = "no_user",
                )

            // forceRefresh skips the cache entirely; an expired or never-written timestamp also
            // falls through to Firestore.
            if (!forceRefresh && isCacheValid()) {
                val cachedPremium = prefs.getBoolean(CACHE_PREMIUM, false)
                // A missing cached type defaults to lifetime, which makes resolvePremiumStatus
                // trust the stored flag.
                val cachedEntitlement =
                    prefs.getString(CACHE_ENTITLEMENT_TYPE, "lifetime")
                        ?: "lifetime"
                val cachedExpiry = prefs.getLong(CACHE_EXPIRY, 0L)
                val cachedSubscriptionState = prefs.getString(CACHE_SUBSCRIPTION_STATE, "") ?: ""
                // Non-premium results never short-circuit here, so a user who has just bought gets
                // a Firestore read instead of 24 hours of a cached false.
                val effectivePremium = resolvePremiumStatus(
                    isPremium = cachedPremium,
                    entitlementType = cachedEntitlement,
                    subscriptionState = cachedSubscriptionState,
                    expiryTimeMillis = cachedExpiry,
                )

                // Subscriptions are always re-read from Firestore; only other active entitlements come from cache.
                if (effectivePremium && cachedEntitlement != "subscription") {
                    ReleaseSafeLog.d(TAG, "Using cached premium: $effectivePremium")
                    return@withContext PremiumDetails(
                        isPremium = effectivePremium,
                        entitlementType = cachedEntitlement,
                        productId = prefs.getString(CACHE_PRODUCT_ID, "") ?: "",
                        expiryTimeMillis = cachedExpiry,
                        subscriptionState = cachedSubscriptionState,
                        source = "cache",
                    )
                }
            }

            return@withContext try {
                val doc = firestore.collection("users").document(uid).get().await()
                // A missing user document means no entitlement. The cache is not written in this
                // branch, so an earlier cache entry stays as it was.
                if (!doc.exists()) {
                    PremiumDetails(
                        isPremium = false,
                        entitlementType = "none",
                        productId = "",
                        expiryTimeMillis = 0L,
                        subscriptionState = "",
                        source = "firestore",
                    )
                } else {
                    val isPremium = doc.getBoolean("isPremium") ?: false
                    // Missing fields get the same defaults as the cache path, so an absent
                    // entitlementType is treated as lifetime and the raw isPremium flag decides.
                    val entitlementType = doc.getString("entitlementType") ?: "lifetime"
                    val productId = doc.getString("productId") ?: ""
                    val expiryTimeMillis = doc.getLong("expiryTimeMillis") ?: 0L
                    val subscriptionState = doc.getString("subscriptionState") ?: ""
                    val effectivePremium = resolvePremiumStatus(
                        isPremium = isPremium,
                        entitlementType = entitlementType,
                        subscriptionState = subscriptionState,
                        expiryTimeMillis = expiryTimeMillis,
                    )

                    // The resolved value, not the raw flag, is cached, and the timestamp is
                    // refreshed, which restarts the 24-hour window.
                    updateLocalCache(
                        isPremium = effectivePremium,
                        entitlementType = entitlementType,
                        productId = productId,
                        expiryTimeMillis = expiryTimeMillis.takeIf { it > 0L },
                        subscriptionState = subscriptionState,
                    )
                    ReleaseSafeLog.d(
                        TAG,
                        "Firestore premium: isPremium=$effectivePremium, type=$entitlementType, product=$productId"
                    )

                    PremiumDetails(
                        isPremium = effectivePremium,
                        entitlementType = entitlementType,
                        productId = productId,
                        expiryTimeMillis = expiryTimeMillis,
                        subscriptionState = subscriptionState,
                        source = "firestore",
                    )
                }
            } catch (e: Exception) {
                ReleaseSafeLog.e(TAG, "Error reading from Firestore", e)

                // On error the cache is read even if it is older than 24 hours. An empty cache
                // yields false with a lifetime type, and a cached subscription is judged again
                // against the current clock.
                val fallbackEntitlement =
                    prefs.getString(CACHE_ENTITLEMENT_TYPE, "lifetime")
                        ?: "lifetime"
                val fallbackExpiry = prefs.getLong(CACHE_EXPIRY, 0L)
                val fallbackSubscriptionState = prefs.getString(CACHE_SUBSCRIPTION_STATE, "") ?: ""
                PremiumDetails(
                    isPremium = resolvePremiumStatus(
                        isPremium = prefs.getBoolean(CACHE_PREMIUM, false),
                        entitlementType = fallbackEntitlement,
                        subscriptionState = fallbackSubscriptionState,
                        expiryTimeMillis = fallbackExpiry,
                    ),
                    entitlementType = fallbackEntitlement,
                    productId = prefs.getString(CACHE_PRODUCT_ID, "") ?: "",
                    expiryTimeMillis = fallbackExpiry,
                    subscriptionState = fallbackSubscriptionState,
                    source = "fallback_cache",
                )
            }
        }

    /**
     * Writes nothing to Firestore. It overwrites the cache with the given flag, removes the cached
     * expiry and subscription state, and refreshes the timestamp. A true value for a
     * non-subscription type is then served from cache for up to 24 hours.
     */
    suspend fun syncLocalPremiumToFirestore(
        isPremium: Boolean,
        entitlementType: String? = null,
        productId: String? = null,
    ) {
        updateLocalCache(
            isPremium = isPremium,
            entitlementType = entitlementType ?: "lifetime",
            productId = productId ?: "",
            expiryTimeMillis = null,
        )
        ReleaseSafeLog.w(
            TAG,
            "syncLocalPremiumToFirestore is legacy and now only updates local cache."
        )
    }

    /**
     * Registers a snapshot listener on users/{uid} and returns null when no user is signed in; the
     * caller owns the registration and must remove it to stop updates.
     */
    fun listenToPremiumChanges(onPremiumChanged: (Boolean) -> Unit): ListenerRegistration? {
        val uid = auth.currentUser?.uid ?: return null

        return firestore.collection("users")
            .document(uid)
            .addSnapshotListener { doc, error ->
                if (error != null) {
                    ReleaseSafeLog.e(TAG, "Listener error", error)
                    return@addSnapshotListener
                }
                // A snapshot of a missing document yields null fields, so it reports false,
                // lifetime and an empty product, and that non-premium result is cached.
                val isPremium = doc?.getBoolean("isPremium") ?: false
                val entitlementType =
                    doc?.getString("entitlementType") ?: "lifetime"
                val expiryTimeMillis = doc?.getLong("expiryTimeMillis") ?: 0L
                val subscriptionState = doc?.getString("subscriptionState") ?: ""
                val productId = doc?.getString("productId") ?: ""
                val resolvedPremium = resolvePremiumStatus(
                    isPremium = isPremium,
                    entitlementType = entitlementType,
                    subscriptionState = subscriptionState,
                    expiryTimeMillis = expiryTimeMillis,
                )

                // Every snapshot rewrites the cache and its timestamp before the callback runs, so
                // a callback that calls getPremiumDetails sees the new value.
                updateLocalCache(
                    isPremium = resolvedPremium,
                    entitlementType = entitlementType,
                    productId = productId,
                    expiryTimeMillis = expiryTimeMillis.takeIf { it > 0L },
                    subscriptionState = subscriptionState,
                )

                onPremiumChanged(resolvedPremium)
            }
    }

    /**
     * Same flow as listenToPremiumChanges but passes all resolved fields; registering both writes
     * the cache twice per snapshot.
     */
    fun listenToPremiumChangesDetailed(onPremiumChanged: (PremiumChange) -> Unit): ListenerRegistration? {
        val uid = auth.currentUser?.uid ?: return null

        return firestore.collection("users")
            .document(uid)
            .addSnapshotListener { doc, error ->
                if (error != null) {
                    ReleaseSafeLog.e(TAG, "Listener error", error)
                    return@addSnapshotListener
                }
                val isPremium = doc?.getBoolean("isPremium") ?: false
                val entitlementType =
                    doc?.getString("entitlementType") ?: "lifetime"
                val productId = doc?.getString("productId") ?: ""
                val expiryTimeMillis = doc?.getLong("expiryTimeMillis") ?: 0L
                val subscriptionState = doc?.getString("subscriptionState") ?: ""
                val resolvedPremium = resolvePremiumStatus(
                    isPremium = isPremium,
                    entitlementType = entitlementType,
                    subscriptionState = subscriptionState,
                    expiryTimeMillis = expiryTimeMillis,
                )

                updateLocalCache(
                    isPremium = resolvedPremium,
                    entitlementType = entitlementType,
                    productId = productId,
                    expiryTimeMillis = expiryTimeMillis.takeIf { it > 0L },
                    subscriptionState = subscriptionState,
                )

                onPremiumChanged(
                    PremiumChange(
                        isPremium = resolvedPremium,
                        entitlementType = entitlementType,
                        productId = productId,
                        expiryTimeMillis = expiryTimeMillis,
                        subscriptionState = subscriptionState,
                    )
                )
            }
    }

    /**
     * Clears the whole premium cache file, including the timestamp, so the next getPremiumDetails
     * goes to Firestore; streak data in the app Preferences is kept.
     */
    fun clearUserData() {
        clearCache()
    }

    /**
     * Since getPremiumDetails never answers subscriptions from the valid cache, this normally
     * costs a Firestore read, and after a read error it uses the fallback cache.
     */
    suspend fun hasActiveSubscription(): Boolean {
        val details = getPremiumDetails()
        return details.entitlementType == "subscription" && details.isPremium
    }

    /**
     * Two-way sync: cloud and local are merged and the result is written to both. The local write
     * happens first, so a failed cloud write still leaves the device merged and returns false.
     * Cancellation is rethrown so the calling coroutine stops instead of reporting false.
     */
    suspend fun syncAndMergeStreakProgress(): Boolean = withContext(Dispatchers.IO) {
        val uid = auth.currentUser?.uid ?: return@withContext false
        try {
            val localState = readLocalStreakState()
            val cloudState = getCloudStreakState(uid)
            val mergedState = mergeStreakStates(localState, cloudState)
            writeLocalStreakState(mergedState)
            writeCloudStreakState(uid, mergedState)
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ReleaseSafeLog.e(TAG, "Failed to sync and merge streak progress", e)
            false
        }
    }

    /**
     * One-way push with no merge: local values replace the matching cloud fields, even when the
     * cloud holds a higher streak or more unlocks.
     */
    suspend fun syncCurrentStreakProgressToCloud(): Boolean = withContext(Dispatchers.IO) {
        val uid = auth.currentUser?.uid ?: return@withContext false
        try {
            val localState = readLocalStreakState()
            writeCloudStreakState(uid, localState)
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ReleaseSafeLog.e(TAG, "Failed to sync current streak progress to cloud", e)
            false
        }
    }

    private fun readLocalStreakState(): StreakState {
        // Stored keys are normalized and written back only when the set changed, so repeated reads
        // do not rewrite preferences.
        val localUnlockedUrls = appPreferences.streakUnlockedUrls
            .let(::normalizeUnlockKeys)
            .also { normalized ->
                if (normalized != appPreferences.streakUnlockedUrls) {
                    appPreferences.streakUnlockedUrls = normalized
                }
            }
        return StreakState(
            streakCount = appPreferences.meStreakCount,
            lastVisit = appPreferences.meStreakLastVisit,
            lastVisitElapsed = appPreferences.meStreakLastVisitElapsed,
            milestonesReached = appPreferences.streakMilestonesReached,
            rewardsClaimed = appPreferences.streakRewardsClaimed,
            unlockedUrls = localUnlockedUrls,
        )
    }

    private fun writeLocalStreakState(state: StreakState) {
        appPreferences.meStreakCount = state.streakCount
        appPreferences.meStreakLastVisit = state.lastVisit
        appPreferences.meStreakLastVisitElapsed = state.lastVisitElapsed
        appPreferences.streakMilestonesReached = state.milestonesReached
        appPreferences.streakRewardsClaimed = state.rewardsClaimed
        appPreferences.streakUnlockedUrls = state.unlockedUrls
    }

    /**
     * Returns null when the profile document does not exist, which mergeStreakStates treats as
     * keep-local.
     */
    private suspend fun getCloudStreakState(uid: String): StreakState? {
        val doc = firestore
            .collection("users")
            .document(uid)
            .collection(STREAK_COLLECTION)
            .document(STREAK_PROFILE_DOC)
            .get()
            .await()

        if (!doc.exists()) return null

        // Non-string and blank entries are dropped before normalizing, and a missing or non-list
        // field becomes an empty set.
        val unlockedUrls = (doc.get("unlockedUrls") as? List<*>)
            ?.mapNotNull { it as? String }
            ?.filter { it.hasContent() }
            ?.toSet()
            .orEmpty()
            .let(::normalizeUnlockKeys)

        return StreakState(
            streakCount = doc.getLong("streakCount")?.toInt() ?: 0,
            lastVisit = doc.getString("lastVisit") ?: "",
            lastVisitElapsed = doc.getLong("lastVisitElapsed") ?: 0L,
            milestonesReached = doc.getLong("milestonesReached")?.toInt() ?: 0,
            rewardsClaimed = doc.getLong("rewardsClaimed")?.toInt() ?: 0,
            unlockedUrls = unlockedUrls,
        )
    }

    /**
     * SetOptions.merge keeps any other fields on the document, and updatedAt is set by the server
     * clock, not the device.
     */
    private suspend fun writeCloudStreakState(uid: String, state: StreakState) {
        firestore
            .collection("users")
            .document(uid)
            .collection(STREAK_COLLECTION)
            .document(STREAK_PROFILE_DOC)
            .set(
                hashMapOf(
                    "streakCount" to state.streakCount,
                    "lastVisit" to state.lastVisit,
                    "lastVisitElapsed" to state.lastVisitElapsed,
                    "milestonesReached" to state.milestonesReached,
                    "rewardsClaimed" to state.rewardsClaimed,
                    "unlockedUrls" to state.unlockedUrls.toList(),
                    "updatedAt" to FieldValue.serverTimestamp(),
                ),
                SetOptions.merge(),
            )
            .await()
    }

    /**
     * The three visit fields come together from one side, chosen by date and then by streak.
     * Unlocked keys are the union of both sides, and the counters take the highest value seen,
     * never falling below the number of unlocked keys.
     */
    private fun mergeStreakStates(local: StreakState, cloud: StreakState?): StreakState {
        if (cloud == null) return local

        // Dates are compared as text, which orders correctly only for yyyy-MM-dd. Malformed values
        // become an empty string that sorts before any valid date, so the side with a valid date
        // wins.
        val localLastVisit = local.lastVisit.normalizeStreakDate()
        val cloudLastVisit = cloud.lastVisit.normalizeStreakDate()

        // The later visit date wins; on the same date the longer streak wins.
        val preferredByDateAndStreak = when {
            cloudLastVisit > localLastVisit -> cloud
            cloudLastVisit < localLastVisit -> local
            // On equal dates the larger streak wins; equal streaks keep local, so a tie never
            // changes the device.
            cloud.streakCount > local.streakCount -> cloud
            else -> local
        }

        val mergedUnlockedUrls = (local.unlockedUrls + cloud.unlockedUrls)
        val localMilestones = local.milestonesReached
        val cloudMilestones = cloud.milestonesReached
        // Claimed rewards are at least the union size. For example, local 2 claimed, cloud 1
        // claimed and 3 distinct keys gives 3.
        val rewardsClaimedAndUnlocked = maxOf(
            local.rewardsClaimed,
            cloud.rewardsClaimed,
            mergedUnlockedUrls.size
        )

        // Milestones are raised to match: with local 1, cloud 4 and the 3 above, the result is 4.
        val mergedMilestones = maxOf(localMilestones, cloudMilestones, rewardsClaimedAndUnlocked)

        return StreakState(
            streakCount = preferredByDateAndStreak.streakCount,
            lastVisit = preferredByDateAndStreak.lastVisit,
            lastVisitElapsed = preferredByDateAndStreak.lastVisitElapsed,
            milestonesReached = mergedMilestones,
            rewardsClaimed = if (rewardsClaimedAndUnlocked < 0) 0 else rewardsClaimedAndUnlocked,
            unlockedUrls = mergedUnlockedUrls,
        )
    }

    /**
     * After trimming, accepts only groups of four, two and two digits joined by hyphens; the
     * digits are not range checked, and anything else becomes empty.
     */
    private fun String.normalizeStreakDate(): String {
        val trimmed = this.trim()
        return if (trimmed.matches(Regex("^\\d{4}-\\d{2}-\\d{2}$"))) trimmed else ""
    }

    /**
     * Blank keys return null and are dropped by normalizeUnlockKeys. Keys starting with http or
     * https, matched case-insensitively, are converted with toFirestoreId, and other keys are kept
     * trimmed.
     */
    private fun normalizeUnlockKey(raw: String): String? {
        val trimmed = raw.trim()
        return if (!trimmed.hasContent()) {
            null
        } else if (trimmed.startsWith("http://", ignoreCase = true) ||
            trimmed.startsWith("https://", ignoreCase = true)
        ) {
            trimmed.toFirestoreId()
        } else {
            trimmed
        }
    }

    private fun normalizeUnlockKeys(keys: Set<String>): Set<String> {
        // Distinct raw keys can normalize to the same value, for example " a" and "a", so the
        // result may be smaller than the input.
        return keys.mapNotNull { raw -> normalizeUnlockKey(raw) }.toSet()
    }

    private fun hashToken(token: String): String {
        return try {
            val digest = MessageDigest.getInstance("SHA-256").digest(token.toByteArray(Charsets.UTF_8))
            digest.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            token
        }
    }

    /**
     * A missing timestamp reads as 0 and fails the check; a device clock moved backwards gives a
     * negative age, which passes.
     */
    private fun isCacheValid(): Boolean {
        val cacheTime = prefs.getLong(CACHE_TIMESTAMP, 0L)
        return System.currentTimeMillis() - cacheTime < CACHE_DURATION_MS
    }

    /**
     * Each call rewrites every premium key and the timestamp in one edit. A null expiry or
     * subscription state removes that key, so later reads see 0 or an empty string.
     */
    private fun updateLocalCache(
        isPremium: Boolean,
        entitlementType: String,
        productId: String,
        expiryTimeMillis: Long?,
        subscriptionState: String? = null,
    ) {
        prefs.edit {
            putBoolean(CACHE_PREMIUM, isPremium)
            putString(CACHE_ENTITLEMENT_TYPE, entitlementType)
            putString(CACHE_PRODUCT_ID, productId)
            putLong(CACHE_TIMESTAMP, System.currentTimeMillis())
            if (expiryTimeMillis != null) {
                putLong(CACHE_EXPIRY, expiryTimeMillis)
            } else {
                remove(CACHE_EXPIRY)
            }
            if (subscriptionState != null) {
                putString(CACHE_SUBSCRIPTION_STATE, subscriptionState)
            } else {
                remove(CACHE_SUBSCRIPTION_STATE)
            }
        }
    }

    private fun clearCache() {
        prefs.edit { clear() }
    }

    /**
     * Only subscriptions are judged by state and expiry; every other type trusts the stored flag,
     * so a lifetime entitlement with an expiry of 0 stays premium.
     */
    private fun resolvePremiumStatus(
        isPremium: Boolean,
        entitlementType: String,
        subscriptionState: String,
        expiryTimeMillis: Long,
    ): Boolean {
        return if (entitlementType == "subscription") {
            resolveSubscriptionPremium(
                subscriptionState = subscriptionState,
                expiryTimeMillis = expiryTimeMillis,
            )
        } else {
            isPremium
        }
    }

    private fun resolveSubscriptionPremium(
        subscriptionState: String,
        expiryTimeMillis: Long,
    ): Boolean {
        // Active, grace-period and canceled states count until expiry, so a canceled plan with a
        // future expiry stays premium. The listed blocked states are never premium. An unknown or
        // empty state falls back to the expiry check, so an expiry of 0 always gives false.
        return when (subscriptionState.trim()) {
            "SUBSCRIPTION_STATE_ACTIVE",
            "SUBSCRIPTION_STATE_IN_GRACE_PERIOD",
            "SUBSCRIPTION_STATE_CANCELED",
                -> expiryTimeMillis > System.currentTimeMillis()

            "SUBSCRIPTION_STATE_EXPIRED",
            "SUBSCRIPTION_STATE_ON_HOLD",
            "SUBSCRIPTION_STATE_PAUSED",
            "SUBSCRIPTION_STATE_PENDING",
            "SUBSCRIPTION_STATE_PENDING_PURCHASE_CANCELED",
                -> false

            else -> expiryTimeMillis > System.currentTimeMillis()
        }
    }

    /**
     * Checks a purchase without needing a signed-in user and never writes the premium cache. Blank
     * inputs, a non-map response, an unrecognized status and any call failure all give UNKNOWN,
     * and the status text is matched case-insensitively.
     */
    suspend fun verifyGuestEntitlement(
        productId: String,
        purchaseToken: String,
    ): GuestEntitlementStatus = withContext(Dispatchers.IO) {
        if (productId.isBlank() || purchaseToken.isBlank()) {
            return@withContext GuestEntitlementStatus.UNKNOWN
        }
        try {
            val response = FirebaseFunctions.getInstance()
                .getHttpsCallable("verifyGuestEntitlement")
                .call(
                    hashMapOf(
                        "productId" to productId,
                        "purchaseToken" to purchaseToken,
                    )
                )
                .await()
            val data = response.data as? Map<*, *>
                ?: return@withContext GuestEntitlementStatus.UNKNOWN
            when ((data["status"] as? String)?.lowercase()) {
                "active" -> GuestEntitlementStatus.ACTIVE
                "inactive" -> GuestEntitlementStatus.INACTIVE
                "inactive_unconfirmed" -> GuestEntitlementStatus.INACTIVE_UNCONFIRMED
                else -> GuestEntitlementStatus.UNKNOWN
            }.also {
                ReleaseSafeLog.d(TAG, "Guest entitlement verdict for $productId: $it")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ReleaseSafeLog.w(TAG, "Guest entitlement verification unavailable: ${e.message}")
            GuestEntitlementStatus.UNKNOWN
        }
    }

    /**
     * Accepts any Number subtype, truncating fractions, or numeric text; anything else, including
     * null or non-numeric text, gives null.
     */
    private fun Any?.asLongOrNull(): Long? {
        return when (this) {
            is Number -> toLong()
            is String -> this.toLongOrNull()
            else -> null
        }
    }
}
