package assets

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Screens that show the user's own assets (Brand Kit colours, fonts, logos) register here and are
 * told when those assets change; a registration ends with its owner.
 */
object AssetChangeRegistry {
    private val listeners = mutableMapOf<LifecycleOwner, () -> Unit>()

    fun register(owner: LifecycleOwner, onChanged: () -> Unit) {
        listeners[owner] = onChanged
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                listeners.remove(owner)
            }
        })
    }

    fun notifyChanged() {
        listeners.values.toList().forEach { it() }
    }
}
