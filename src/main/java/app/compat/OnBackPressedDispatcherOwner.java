package app.compat;

/**
 * Implementations return the OnBackPressedDispatcher for this owner.
 */
public interface OnBackPressedDispatcherOwner extends androidx.lifecycle.w_2 {
   OnBackPressedDispatcher getOnBackPressedDispatcher();
}
