package dev.ralvirex.frames.extensions.context

import android.content.Context
import androidx.annotation.AttrRes

/** The call form of [Context.resolveColor]. */
fun resolveColor(context: Context, @AttrRes attr: Int, fallback: Int): Int = context.resolveColor(attr, fallback)
