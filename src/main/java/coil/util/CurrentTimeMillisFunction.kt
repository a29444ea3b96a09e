/*
 * Supplies the current wall-clock time in milliseconds as a function value, with one shared
 * instance.
 */
package coil.util

class CurrentTimeMillisFunction : () -> Long {
    override fun invoke() = System.currentTimeMillis()

    companion object {
        val CLOCK = CurrentTimeMillisFunction()
    }
}
