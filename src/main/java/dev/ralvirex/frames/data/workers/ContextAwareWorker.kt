package dev.ralvirex.frames.data.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/** A coroutine worker that hands its jobs the application context. */
abstract class ContextAwareWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    val appContext: Context? = context.applicationContext ?: context

    fun contextOrNull(): Context? = appContext
}
