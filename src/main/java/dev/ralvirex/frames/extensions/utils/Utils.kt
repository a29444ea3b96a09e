package dev.ralvirex.frames.extensions.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import java.security.MessageDigest

/**
 * A stable key for this text (a wallpaper URL) that is a legal Firestore id: the SHA-256 hex of
 * the trimmed text. The same URL gives the same key on every device; no key starts with "http".
 */
fun String.toFirestoreId(): String =
    MessageDigest.getInstance("SHA-256").digest(trim().toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }

inline fun <A : Any, B : Any, R> ifNotNull(a: A?, b: B?, block: (A, B) -> R): R? =
    if (a != null && b != null) block(a, b) else null

inline fun <reified VM : ViewModel> Fragment.lazyViewModel(): Lazy<VM> = viewModels()
