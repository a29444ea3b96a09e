/*
 * Binds the item_me_header layout, rooted at a LinearLayout, to ten typed child views. These are a
 * greeting, a username and a tick image, a streak card with its count and day row, a reward card
 * with its title, an edit button, and an inner LinearLayout with ID me_header. inflate creates the
 * tree and hands its root to bind, which resolves the ten IDs one after another and stops at the
 * first absent one. Callers read the fields of the returned binding directly; nothing here changes
 * the views' content or visibility.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class ItemMeHeaderBinding {

  @NonNull private final LinearLayout rootView;

  @NonNull public final MaterialButton btnEditPrefs;

  @NonNull public final MaterialCardView cardStreakReward;

  /**
   * Found by a search that skips the root itself, so this is a descendant LinearLayout separate
   * from rootView, even though both have the same type.
   */
  @NonNull public final LinearLayout meHeader;

  @NonNull public final MaterialCardView streakCard;

  /**
   * Bound only as the row container; this class adds or builds no day views inside it.
   */
  @NonNull public final LinearLayout streakDaysRow;

  @NonNull public final TextView tvGreeting;

  /**
   * Held as an ImageView, so the layout must use an ImageView or a subclass under tv_pro_tick, or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull public final ImageView tvProTick;

  @NonNull public final TextView tvRewardTitle;

  @NonNull public final TextView tvStreakCount;

  @NonNull public final TextView tvUsername;

  private ItemMeHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnEditPrefs, @NonNull MaterialCardView cardStreakReward,
      @NonNull LinearLayout meHeader, @NonNull MaterialCardView streakCard,
      @NonNull LinearLayout streakDaysRow, @NonNull TextView tvGreeting,
      @NonNull ImageView tvProTick, @NonNull TextView tvRewardTitle,
      @NonNull TextView tvStreakCount, @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.btnEditPrefs = btnEditPrefs;
    this.cardStreakReward = cardStreakReward;
    this.meHeader = meHeader;
    this.streakCard = streakCard;
    this.streakDaysRow = streakDaysRow;
    this.tvGreeting = tvGreeting;
    this.tvProTick = tvProTick;
    this.tvRewardTitle = tvRewardTitle;
    this.tvStreakCount = tvStreakCount;
    this.tvUsername = tvUsername;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMeHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMeHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the header's own root, which bind needs to search from;
    // passing true would return parent instead. When attachToParent is true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.item_me_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMeHeaderBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID for the error below.
    int id;
    // Lookups run in field order, so if both btn_edit_prefs and tv_username are missing, only
    // btn_edit_prefs appears in the error.
    missingId: {
      id = R.id.btn_edit_prefs;
      // ViewBindings.findChildViewById looks through each child of rootView and its descendants,
      // returning null when rootView is not a ViewGroup; the type comes from the assignment,
      // checked at run time.
      MaterialButton btnEditPrefs = ViewBindings.findChildViewById(rootView, id);
      if (btnEditPrefs == null) {
        break missingId;
      }

      id = R.id.card_streak_reward;
      MaterialCardView cardStreakReward = ViewBindings.findChildViewById(rootView, id);
      if (cardStreakReward == null) {
        break missingId;
      }

      id = R.id.me_header;
      LinearLayout meHeader = ViewBindings.findChildViewById(rootView, id);
      if (meHeader == null) {
        break missingId;
      }

      id = R.id.streak_card;
      MaterialCardView streakCard = ViewBindings.findChildViewById(rootView, id);
      if (streakCard == null) {
        break missingId;
      }

      id = R.id.streak_days_row;
      LinearLayout streakDaysRow = ViewBindings.findChildViewById(rootView, id);
      if (streakDaysRow == null) {
        break missingId;
      }

      id = R.id.tv_greeting;
      TextView tvGreeting = ViewBindings.findChildViewById(rootView, id);
      if (tvGreeting == null) {
        break missingId;
      }

      id = R.id.tv_pro_tick;
      ImageView tvProTick = ViewBindings.findChildViewById(rootView, id);
      if (tvProTick == null) {
        break missingId;
      }

      id = R.id.tv_reward_title;
      TextView tvRewardTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRewardTitle == null) {
        break missingId;
      }

      id = R.id.tv_streak_count;
      TextView tvStreakCount = ViewBindings.findChildViewById(rootView, id);
      if (tvStreakCount == null) {
        break missingId;
      }

      id = R.id.tv_username;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; the cast still throws ClassCastException if
      // the layout's root is not a LinearLayout.
      return new ItemMeHeaderBinding((LinearLayout) rootView, btnEditPrefs, cardStreakReward,
          meHeader, streakCard, streakDaysRow, tvGreeting, tvProTick, tvRewardTitle,
          tvStreakCount, tvUsername);
    }
    // id still holds the ID of the failed lookup; getResourceName renders it as
    // package:type/entry, ending for example in id/streak_card.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
