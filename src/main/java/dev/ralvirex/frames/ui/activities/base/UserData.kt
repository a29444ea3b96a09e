/*
 * Holds a user's required identifier plus an optional name and profile picture URL.
 */
package dev.ralvirex.frames.ui.activities.base

data class UserData(
    val userId: String,
    val username: String?,
    val profilePictureUrl: String?
)
