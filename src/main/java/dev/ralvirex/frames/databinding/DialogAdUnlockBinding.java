/*
 * Binds the dialog_ad_unlock layout, whose root is a MaterialCardView, to two buttons and two text
 * views. inflate builds the tree and hands its root to bind. bind finds each child by ID in order
 * and returns an instance only if all four exist; otherwise it throws a NullPointerException
 * naming the first missing ID.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class DialogAdUnlockBinding {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final MaterialButton btnGoPremium;

    @NonNull
    public final MaterialButton btnWatchAd;

    @NonNull
    public final TextView unlockMessage;

    @NonNull
    public final TextView unlockTitle;

    private DialogAdUnlockBinding(
            @NonNull MaterialCardView rootView,
            @NonNull MaterialButton btn_go_premium,
            @NonNull MaterialButton btn_watch_ad,
            @NonNull TextView unlock_message,
            @NonNull TextView unlock_title
    ) {
        this.rootView = rootView;
        this.btnGoPremium = btn_go_premium;
        this.btnWatchAd = btn_watch_ad;
        this.unlockMessage = unlock_message;
        this.unlockTitle = unlock_title;
    }

    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public MaterialCardView getRootView() {
        return rootView;
    }

    @NonNull
    public static DialogAdUnlockBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * If attachToParent is true, parent must be non-null; inflating with attachToRoot false makes
     * the returned root the card rather than the parent.
     */
    @NonNull
    public static DialogAdUnlockBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_ad_unlock, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogAdUnlockBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // id is set before each lookup, so after a failed lookup it still names the view that
            // was missing. For example, if btn_watch_ad is absent, the error names btn_watch_ad.
            id = R.id.btn_go_premium;
            MaterialButton btn_go_premium = ViewBindings.findChildViewById(rootView, id);
            if (btn_go_premium != null) {
                id = R.id.btn_watch_ad;
                MaterialButton btn_watch_ad = ViewBindings.findChildViewById(rootView, id);
                if (btn_watch_ad != null) {
                    id = R.id.unlock_message;
                    TextView unlock_message = ViewBindings.findChildViewById(rootView, id);
                    if (unlock_message != null) {
                        id = R.id.unlock_title;
                        TextView unlock_title = ViewBindings.findChildViewById(rootView, id);
                        if (unlock_title != null) {
                            // Reached only after all four lookups succeed. A root that is not a
                            // MaterialCardView fails here with a ClassCastException.
                            return new DialogAdUnlockBinding((MaterialCardView) rootView, btn_go_premium, btn_watch_ad, unlock_message, unlock_title);
                        }
                    }
                }
            }
            break missingId;
        }
        // Control gets here only by breaking out of the labeled block after a null lookup. The ID
        // is turned into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
