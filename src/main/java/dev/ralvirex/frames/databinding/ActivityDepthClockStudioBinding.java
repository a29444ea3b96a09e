/*
 * Gives typed access to the views of the activity_depth_clock_studio layout, so callers do not
 * have to look views up themselves. Either inflate overload builds the view tree and passes it to
 * bind, and bind can also be called on a tree that already exists. bind resolves every listed ID
 * under the root. It either returns an instance with every field set or throws, so no field of an
 * existing instance is null. The root FrameLayout stays private and is reached through getRoot or
 * getRootLayout.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityDepthClockStudioBinding {
    /**
     * Top of the bound tree. bind gets it by casting the view it was given, so a layout whose root
     * is not a FrameLayout fails with ClassCastException once the earlier lookups have succeeded.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final MaterialButton btnStudioApply;

    @NonNull
    public final ImageButton btnStudioClose;

    @NonNull
    public final MaterialButton btnStudioExportStyle;

    @NonNull
    public final ImageButton btnStudioInfo;

    @NonNull
    public final ImageButton studioCardClose;

    @NonNull
    public final FrameLayout studioCardContent;

    /**
     * Declared as a plain View, so callers need their own cast to use anything beyond the View
     * API.
     */
    @NonNull
    public final View studioCardGrabber;

    @NonNull
    public final FrameLayout studioCardHeader;

    @NonNull
    public final TextView studioCardTitle;

    @NonNull
    public final HorizontalScrollView studioCarouselScroll;

    @NonNull
    public final LinearLayout studioIconCarousel;

    @NonNull
    public final ImageView studioPreview;

    @NonNull
    public final FrameLayout studioPreviewCard;

    @NonNull
    public final FrameLayout studioPreviewContainer;

    /**
     * Holds the same object as rootView, because bind fills it by casting the root rather than by
     * an ID lookup.
     */
    @NonNull
    public final FrameLayout studioRoot;

    @NonNull
    public final LinearLayout studioToolCard;

    @NonNull
    public final LinearLayout studioTopActions;

    /**
     * Private, so bind is the only way to create an instance. It stores the references bind
     * resolved and checks nothing itself.
     */
    private ActivityDepthClockStudioBinding(@NonNull FrameLayout rootView,
            @NonNull MaterialButton btnStudioApply, @NonNull ImageButton btnStudioClose,
            @NonNull MaterialButton btnStudioExportStyle, @NonNull ImageButton btnStudioInfo,
            @NonNull ImageButton studioCardClose, @NonNull FrameLayout studioCardContent,
            @NonNull View studioCardGrabber, @NonNull FrameLayout studioCardHeader,
            @NonNull TextView studioCardTitle, @NonNull HorizontalScrollView studioCarouselScroll,
            @NonNull LinearLayout studioIconCarousel, @NonNull ImageView studioPreview,
            @NonNull FrameLayout studioPreviewCard, @NonNull FrameLayout studioPreviewContainer,
            @NonNull FrameLayout studioRoot, @NonNull LinearLayout studioToolCard,
            @NonNull LinearLayout studioTopActions) {
        this.rootView = rootView;
        this.btnStudioApply = btnStudioApply;
        this.btnStudioClose = btnStudioClose;
        this.btnStudioExportStyle = btnStudioExportStyle;
        this.btnStudioInfo = btnStudioInfo;
        this.studioCardClose = studioCardClose;
        this.studioCardContent = studioCardContent;
        this.studioCardGrabber = studioCardGrabber;
        this.studioCardHeader = studioCardHeader;
        this.studioCardTitle = studioCardTitle;
        this.studioCarouselScroll = studioCarouselScroll;
        this.studioIconCarousel = studioIconCarousel;
        this.studioPreview = studioPreview;
        this.studioPreviewCard = studioPreviewCard;
        this.studioPreviewContainer = studioPreviewContainer;
        this.studioRoot = studioRoot;
        this.studioToolCard = studioToolCard;
        this.studioTopActions = studioTopActions;
    }

    /**
     * Returns the same object as getRootLayout, widened to View for callers that need only that
     * type.
     */
    @NonNull
    public View getRoot() {
        return getRootLayout();
    }

    @NonNull
    public FrameLayout getRootLayout() {
        return rootView;
    }

    /**
     * Passes no parent and does not attach, so the caller must put getRoot() into a hierarchy
     * itself.
     */
    @NonNull
    public static ActivityDepthClockStudioBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToRoot set to false, so parent only informs the layout parameters. The
     * root is then added by hand when attachToParent is true, which needs a non-null parent. Both
     * paths end in bind, so a layout missing a view throws here too.
     */
    @NonNull
    public static ActivityDepthClockStudioBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_depth_clock_studio, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks views up in alphabetical ID order, and that order decides which ID is named when
     * several are missing. A view found under an ID but of another type fails with
     * ClassCastException at its assignment, not with the missing-view message.
     */
    @NonNull
    public static ActivityDepthClockStudioBinding bind(@NonNull View rootView) {
        // Looks up each required view; the first one missing is reported by its ID.
        int id;
        // Each failed lookup breaks out of this labeled block with id still holding that lookup's
        // ID. The block itself can only end in a return, so the code after it runs only when a
        // view is missing.
        missingId: {
            id = R.id.btn_studio_apply;
            // findChildViewById searches the root's children and their descendants, not the root
            // itself, which is why the root is never looked up by ID here.
            MaterialButton btnStudioApply = ViewBindings.findChildViewById(rootView, id);
            if (btnStudioApply == null) {
                break missingId;
            }

            id = R.id.btn_studio_close;
            ImageButton btnStudioClose = ViewBindings.findChildViewById(rootView, id);
            if (btnStudioClose == null) {
                break missingId;
            }

            id = R.id.btn_studio_export_style;
            MaterialButton btnStudioExportStyle = ViewBindings.findChildViewById(rootView, id);
            if (btnStudioExportStyle == null) {
                break missingId;
            }

            id = R.id.btn_studio_info;
            ImageButton btnStudioInfo = ViewBindings.findChildViewById(rootView, id);
            if (btnStudioInfo == null) {
                break missingId;
            }

            id = R.id.studio_card_close;
            ImageButton studioCardClose = ViewBindings.findChildViewById(rootView, id);
            if (studioCardClose == null) {
                break missingId;
            }

            id = R.id.studio_card_content;
            FrameLayout studioCardContent = ViewBindings.findChildViewById(rootView, id);
            if (studioCardContent == null) {
                break missingId;
            }

            id = R.id.studio_card_grabber;
            View studioCardGrabber = ViewBindings.findChildViewById(rootView, id);
            if (studioCardGrabber == null) {
                break missingId;
            }

            id = R.id.studio_card_header;
            FrameLayout studioCardHeader = ViewBindings.findChildViewById(rootView, id);
            if (studioCardHeader == null) {
                break missingId;
            }

            id = R.id.studio_card_title;
            TextView studioCardTitle = ViewBindings.findChildViewById(rootView, id);
            if (studioCardTitle == null) {
                break missingId;
            }

            id = R.id.studio_carousel_scroll;
            HorizontalScrollView studioCarouselScroll = ViewBindings.findChildViewById(rootView, id);
            if (studioCarouselScroll == null) {
                break missingId;
            }

            id = R.id.studio_icon_carousel;
            LinearLayout studioIconCarousel = ViewBindings.findChildViewById(rootView, id);
            if (studioIconCarousel == null) {
                break missingId;
            }

            id = R.id.studio_preview;
            ImageView studioPreview = ViewBindings.findChildViewById(rootView, id);
            if (studioPreview == null) {
                break missingId;
            }

            id = R.id.studio_preview_card;
            FrameLayout studioPreviewCard = ViewBindings.findChildViewById(rootView, id);
            if (studioPreviewCard == null) {
                break missingId;
            }

            id = R.id.studio_preview_container;
            FrameLayout studioPreviewContainer = ViewBindings.findChildViewById(rootView, id);
            if (studioPreviewContainer == null) {
                break missingId;
            }

            // Taken by cast instead of lookup. The cast runs after fourteen lookups, so a failure
            // in any of them is reported as a missing ID before the root's type is checked.
            FrameLayout studioRoot = (FrameLayout) rootView;

            id = R.id.studio_tool_card;
            LinearLayout studioToolCard = ViewBindings.findChildViewById(rootView, id);
            if (studioToolCard == null) {
                break missingId;
            }

            id = R.id.studio_top_actions;
            LinearLayout studioTopActions = ViewBindings.findChildViewById(rootView, id);
            if (studioTopActions == null) {
                break missingId;
            }

            // Reached only when all sixteen lookups found a view. The root is passed twice, as
            // rootView and as studioRoot.
            return new ActivityDepthClockStudioBinding((FrameLayout) rootView, btnStudioApply,
                    btnStudioClose, btnStudioExportStyle, btnStudioInfo, studioCardClose,
                    studioCardContent, studioCardGrabber, studioCardHeader, studioCardTitle,
                    studioCarouselScroll, studioIconCarousel, studioPreview, studioPreviewCard,
                    studioPreviewContainer, studioRoot, studioToolCard, studioTopActions);
        }
        // The label and this variable can share a name because Java keeps labels in a separate
        // namespace. getResourceName returns the package:type/entry form, so a failed
        // studio_tool_card lookup yields the app package followed by :id/studio_tool_card.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown as NullPointerException, so code that catches that type also catches a layout
        // lacking one of these IDs.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
