/*
 * Resumes a suspended coroutine with Unit when the observed lifecycle owner reaches its started
 * state.
 */
package coil.util

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.coroutines.Continuation

class ResumeOnStartObserver(val continuation: Continuation<Unit>) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        continuation.resumeWith(Result.success(Unit))
    }
}
