/*
 * Binds fragment_me with a looser contract than the dialog bindings: the root is taken as any View
 * and each of the three RecyclerView lookups may return null, so bind never throws for a missing
 * list. meRoot holds the same reference as the root. Callers must check which of rvMe, rvMeLeft
 * and rvMeRight are non-null before using them.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

/** @noinspection NullableProblems */
public final class FragmentMeBinding {
  @NonNull private final View rootView;

  /**
   * Set in bind to the same object as rootView, so it is never null and needs no lookup.
   */
  @NonNull public final View meRoot;

  @Nullable public final RecyclerView rvMe;

  @Nullable public final RecyclerView rvMeLeft;

  @Nullable public final RecyclerView rvMeRight;

  private FragmentMeBinding(@NonNull View rootView, @NonNull View meRoot,
      @Nullable RecyclerView rvMe, @Nullable RecyclerView rvMeLeft,
      @Nullable RecyclerView rvMeRight) {
    this.rootView = rootView;
    this.meRoot = meRoot;
    this.rvMe = rvMe;
    this.rvMeLeft = rvMeLeft;
    this.rvMeRight = rvMeRight;
  }

  /**
   * Returns the root as given to bind, with no cast, since no more specific root type is declared.
   */
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_me, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMeBinding bind(@NonNull View rootView) {
    // The lists are optional: depending on the layout variant some of them may be absent.
    View meRoot = rootView;
    // No null check follows; a missing ID leaves the field null, while a view of another class
    // under the ID still fails the cast.
    RecyclerView rvMe = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.rv_me);
    RecyclerView rvMeLeft = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.rv_me_left);
    RecyclerView rvMeRight = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.rv_me_right);

    return new FragmentMeBinding(rootView, meRoot, rvMe, rvMeLeft, rvMeRight);
  }
}
