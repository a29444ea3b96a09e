/*
 * A lifecycle owner that also exposes an OnBackPressedDispatcher for back-press handling.
 */
package app.compat;

import androidx.activity.OnBackPressedDispatcher;

public interface OnBackPressedDispatcherOwner extends androidx.lifecycle.LifecycleOwner {
   OnBackPressedDispatcher getOnBackPressedDispatcher();
}
