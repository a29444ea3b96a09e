/*
 * Holds typed references to the views of the sheet_diy_stickers layout, so callers reach them
 * without repeated id lookups. A caller either inflates the layout through one of the inflate
 * overloads or hands an already inflated tree to bind. Both paths end in bind, which looks up
 * eleven child views by id and builds the instance. The root must be a LinearLayout, and each
 * listed id must be present with the matching view type, otherwise bind throws. Every field is
 * final, so a binding always describes one view tree.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.ChipGroup;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class SheetDiyStickersBinding {
  /**
   * The tree's top view, cast to LinearLayout in bind; it is not one of the looked-up children and
   * is exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ChipGroup diyEmojiCategories;

  @NonNull
  public final HorizontalScrollView diyEmojiCategoriesScroll;

  @NonNull
  public final TextView diyGiphyAttribution;

  @NonNull
  public final EditText diyGiphySearch;

  @NonNull
  public final ProgressBar diyStickerLoading;

  @NonNull
  public final TextView diyStickerMessage;

  @NonNull
  public final RecyclerView diyStickerRecycler;

  @NonNull
  public final MaterialButtonToggleGroup diyStickerTabs;

  @NonNull
  public final MaterialButton diyTabEmoji;

  @NonNull
  public final MaterialButton diyTabGiphy;

  @NonNull
  public final MaterialButton diyTabLogos;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * was found under the root and is non-null.
   */
  private SheetDiyStickersBinding(@NonNull LinearLayout rootView,
      @NonNull ChipGroup diyEmojiCategories, @NonNull HorizontalScrollView diyEmojiCategoriesScroll,
      @NonNull TextView diyGiphyAttribution, @NonNull EditText diyGiphySearch,
      @NonNull ProgressBar diyStickerLoading, @NonNull TextView diyStickerMessage,
      @NonNull RecyclerView diyStickerRecycler,
      @NonNull MaterialButtonToggleGroup diyStickerTabs, @NonNull MaterialButton diyTabEmoji,
      @NonNull MaterialButton diyTabGiphy, @NonNull MaterialButton diyTabLogos) {
    this.rootView = rootView;
    this.diyEmojiCategories = diyEmojiCategories;
    this.diyEmojiCategoriesScroll = diyEmojiCategoriesScroll;
    this.diyGiphyAttribution = diyGiphyAttribution;
    this.diyGiphySearch = diyGiphySearch;
    this.diyStickerLoading = diyStickerLoading;
    this.diyStickerMessage = diyStickerMessage;
    this.diyStickerRecycler = diyStickerRecycler;
    this.diyStickerTabs = diyStickerTabs;
    this.diyTabEmoji = diyTabEmoji;
    this.diyTabGiphy = diyTabGiphy;
    this.diyTabLogos = diyTabLogos;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetDiyStickersBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetDiyStickersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false here even when a parent is given: the inflater can still build
    // layout params from the parent, and the addView below does the attaching, so inflate returns
    // the layout's own root rather than the parent. A true attachToParent needs a non-null parent,
    // because addView is called on it.
    View root = inflater.inflate(R.layout.sheet_diy_stickers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetDiyStickersBinding bind(@NonNull View rootView) {
    // Set before each search, so after a break out of the labeled block it names the first view
    // that was not found.
    int id;
    // Any failed lookup breaks out to the error path below; only a run in which all eleven lookups
    // succeed reaches the return.
    missingId: {
      id = R.id.diy_emoji_categories;
      // findChildViewById returns null when no view under rootView has the id; the cast throws
      // ClassCastException if the view found is of another type.
      ChipGroup diyEmojiCategories = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
      if (diyEmojiCategories == null) {
        break missingId;
      }

      id = R.id.diy_emoji_categories_scroll;
      HorizontalScrollView diyEmojiCategoriesScroll = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
      if (diyEmojiCategoriesScroll == null) {
        break missingId;
      }

      id = R.id.diy_giphy_attribution;
      TextView diyGiphyAttribution = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (diyGiphyAttribution == null) {
        break missingId;
      }

      id = R.id.diy_giphy_search;
      EditText diyGiphySearch = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (diyGiphySearch == null) {
        break missingId;
      }

      id = R.id.diy_sticker_loading;
      ProgressBar diyStickerLoading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (diyStickerLoading == null) {
        break missingId;
      }

      id = R.id.diy_sticker_message;
      TextView diyStickerMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (diyStickerMessage == null) {
        break missingId;
      }

      id = R.id.diy_sticker_recycler;
      RecyclerView diyStickerRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (diyStickerRecycler == null) {
        break missingId;
      }

      id = R.id.diy_sticker_tabs;
      MaterialButtonToggleGroup diyStickerTabs = (MaterialButtonToggleGroup) ViewBindings.findChildViewById(rootView, id);
      if (diyStickerTabs == null) {
        break missingId;
      }

      id = R.id.diy_tab_emoji;
      MaterialButton diyTabEmoji = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (diyTabEmoji == null) {
        break missingId;
      }

      // Lookups run in this fixed order, so if both diy_tab_giphy and diy_tab_logos were absent,
      // the message would name diy_tab_giphy.
      id = R.id.diy_tab_giphy;
      MaterialButton diyTabGiphy = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (diyTabGiphy == null) {
        break missingId;
      }

      id = R.id.diy_tab_logos;
      MaterialButton diyTabLogos = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (diyTabLogos == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top view is not a LinearLayout; it
      // is the only check made on the root itself.
      return new SheetDiyStickersBinding((LinearLayout) rootView, diyEmojiCategories,
          diyEmojiCategoriesScroll, diyGiphyAttribution, diyGiphySearch, diyStickerLoading,
          diyStickerMessage, diyStickerRecycler, diyStickerTabs, diyTabEmoji, diyTabGiphy,
          diyTabLogos);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // reads like one ending in id/diy_giphy_search rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning means callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
