/*
 * Wraps a layout whose root is itself the only bound view, a MaterialButton, so paletteColorBtn
 * and getRoot() return the same object. inflate builds the item_wallpaper_palette_color tree and
 * passes it to bind, which makes no child lookups.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import dev.ralvirex.frames.R;

public final class ItemWallpaperPaletteColorBinding implements ViewBinding {
  @NonNull
  private final MaterialButton rootView;

  @NonNull
  public final MaterialButton paletteColorBtn;

  private ItemWallpaperPaletteColorBinding(@NonNull MaterialButton rootView,
      @NonNull MaterialButton paletteColorBtn) {
    this.rootView = rootView;
    this.paletteColorBtn = paletteColorBtn;
  }

  @Override
  @NonNull
  public MaterialButton getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWallpaperPaletteColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWallpaperPaletteColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation; parent only gives layout params, and addView follows if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_wallpaper_palette_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWallpaperPaletteColorBinding bind(@NonNull View rootView) {
    // A null root is rejected here with a NullPointerException whose message is the parameter
    // name, before any cast is tried.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any class other than MaterialButton throws ClassCastException here.
    MaterialButton paletteColorBtn = (MaterialButton) rootView;

    return new ItemWallpaperPaletteColorBinding((MaterialButton) rootView, paletteColorBtn);
  }
}
