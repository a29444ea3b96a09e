/*
 * Asks the Firestore manager to sync and merge streak progress.
 */
package dev.ralvirex.frames.ui.activities.base

internal suspend fun BaseBillingActivity.syncStreakProgress() {
        firestoreManager.syncAndMergeStreakProgress()
    }
