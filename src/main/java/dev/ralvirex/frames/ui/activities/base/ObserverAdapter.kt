/*
 * Wraps a Kotlin lambda as a LiveData Observer that passes each value to it; equality and hash
 * come from the wrapped function.
 */
package dev.ralvirex.frames.ui.activities.base

import androidx.lifecycle.Observer

internal class ObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any?>, kotlin.jvm.internal.FunctionAdapter {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*>) return false
        if (other !is kotlin.jvm.internal.FunctionAdapter) return false
        // Two adapters around the same lambda compare equal, so removing an observer with a fresh
        // adapter still matches.
        return functionDelegate == other.functionDelegate
    }
    override fun hashCode(): Int = functionDelegate.hashCode()
    override fun getFunctionDelegate(): Function<*> = function
}
