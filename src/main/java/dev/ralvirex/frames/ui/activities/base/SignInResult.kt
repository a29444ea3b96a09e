/*
 * Pairs optional user data with an optional error message describing a sign-in outcome.
 */
package dev.ralvirex.frames.ui.activities.base

data class SignInResult(
    val data: UserData?,
    val errorMessage: String?
)
