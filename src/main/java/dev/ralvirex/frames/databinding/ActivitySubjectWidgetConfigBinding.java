/*
 * Holds typed references to the views of the activity_subject_widget_config layout, so callers
 * reach each one through a field instead of repeated id lookups. Both inflate overloads build the
 * view tree from that layout and pass its root to bind. bind looks up 25 child views by id in a
 * fixed order and stops at the first one that is absent. Only when all are present does it hand
 * them to the private constructor. Every field is final and set once, so an instance keeps
 * pointing at the tree it was built from.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import dev.ralvirex.frames.R;
import dev.ralvirex.frames.ui.appwidget.SubjectCutoutPreviewView;
import dev.ralvirex.frames.ui.widgets.CropOverlayView;

import androidx.viewbinding.ViewBindings;

/**
 * Declared final, and its only constructor is private, so bind is the only code path that creates
 * instances; both inflate overloads reach it.
 */
public final class ActivitySubjectWidgetConfigBinding {
    /**
     * The layout's top-level view, kept private and handed out only through getRoot; bind casts
     * whatever view it receives to this type.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * Each public field below is assigned exactly once in the constructor, and bind never passes
     * null for any of them, so callers can use them without null checks.
     */
    @NonNull
    public final MaterialButton subjectWidgetChangePhoto;

    @NonNull
    public final MaterialButton subjectWidgetClose;

    @NonNull
    public final NestedScrollView subjectWidgetControls;

    @NonNull
    public final MaterialButton subjectWidgetCrop;

    @NonNull
    public final LinearLayout subjectWidgetCropActions;

    @NonNull
    public final MaterialButton subjectWidgetCropApply;

    @NonNull
    public final MaterialButton subjectWidgetCropCancel;

    @NonNull
    public final ImageView subjectWidgetCropImage;

    /**
     * Typed as the app's own CropOverlayView, so the layout entry with this id must be that class
     * or a subclass, or the cast in bind fails.
     */
    @NonNull
    public final CropOverlayView subjectWidgetCropOverlay;

    @NonNull
    public final FrameLayout subjectWidgetCropStage;

    @NonNull
    public final MaterialButton subjectWidgetDone;

    @NonNull
    public final TextView subjectWidgetEmptyHint;

    @NonNull
    public final TextView subjectWidgetHeadline;

    @NonNull
    public final TextView subjectWidgetHint;

    @NonNull
    public final TextView subjectWidgetLoadingLabel;

    @NonNull
    public final LinearLayout subjectWidgetLoadingOverlay;

    @NonNull
    public final Chip subjectWidgetOutline;

    @NonNull
    public final LinearLayout subjectWidgetOutlineColors;

    @NonNull
    public final HorizontalScrollView subjectWidgetOutlineColorsScroll;

    /**
     * Typed as SubjectCutoutPreviewView; as with every field here, a view of another class under
     * this id makes bind throw ClassCastException rather than return.
     */
    @NonNull
    public final SubjectCutoutPreviewView subjectWidgetPreview;

    @NonNull
    public final CircularProgressIndicator subjectWidgetProgress;

    @NonNull
    public final MaterialButton subjectWidgetReset;

    @NonNull
    public final Chip subjectWidgetShadow;

    @NonNull
    public final TextView subjectWidgetSubtitle;

    /**
     * Its id is plain toolbar without the subject_widget prefix, so bind looks it up with
     * R.id.toolbar.
     */
    @NonNull
    public final ConstraintLayout toolbar;

    /**
     * Stores the given references without checking them; it stays private because bind has already
     * rejected every missing view before calling it.
     */
    private ActivitySubjectWidgetConfigBinding(@NonNull CoordinatorLayout rootView,
            @NonNull MaterialButton subjectWidgetChangePhoto,
            @NonNull MaterialButton subjectWidgetClose,
            @NonNull NestedScrollView subjectWidgetControls,
            @NonNull MaterialButton subjectWidgetCrop,
            @NonNull LinearLayout subjectWidgetCropActions,
            @NonNull MaterialButton subjectWidgetCropApply,
            @NonNull MaterialButton subjectWidgetCropCancel,
            @NonNull ImageView subjectWidgetCropImage,
            @NonNull CropOverlayView subjectWidgetCropOverlay,
            @NonNull FrameLayout subjectWidgetCropStage,
            @NonNull MaterialButton subjectWidgetDone,
            @NonNull TextView subjectWidgetEmptyHint,
            @NonNull TextView subjectWidgetHeadline,
            @NonNull TextView subjectWidgetHint,
            @NonNull TextView subjectWidgetLoadingLabel,
            @NonNull LinearLayout subjectWidgetLoadingOverlay,
            @NonNull Chip subjectWidgetOutline,
            @NonNull LinearLayout subjectWidgetOutlineColors,
            @NonNull HorizontalScrollView subjectWidgetOutlineColorsScroll,
            @NonNull SubjectCutoutPreviewView subjectWidgetPreview,
            @NonNull CircularProgressIndicator subjectWidgetProgress,
            @NonNull MaterialButton subjectWidgetReset,
            @NonNull Chip subjectWidgetShadow,
            @NonNull TextView subjectWidgetSubtitle,
            @NonNull ConstraintLayout toolbar) {
        this.rootView = rootView;
        this.subjectWidgetChangePhoto = subjectWidgetChangePhoto;
        this.subjectWidgetClose = subjectWidgetClose;
        this.subjectWidgetControls = subjectWidgetControls;
        this.subjectWidgetCrop = subjectWidgetCrop;
        this.subjectWidgetCropActions = subjectWidgetCropActions;
        this.subjectWidgetCropApply = subjectWidgetCropApply;
        this.subjectWidgetCropCancel = subjectWidgetCropCancel;
        this.subjectWidgetCropImage = subjectWidgetCropImage;
        this.subjectWidgetCropOverlay = subjectWidgetCropOverlay;
        this.subjectWidgetCropStage = subjectWidgetCropStage;
        this.subjectWidgetDone = subjectWidgetDone;
        this.subjectWidgetEmptyHint = subjectWidgetEmptyHint;
        this.subjectWidgetHeadline = subjectWidgetHeadline;
        this.subjectWidgetHint = subjectWidgetHint;
        this.subjectWidgetLoadingLabel = subjectWidgetLoadingLabel;
        this.subjectWidgetLoadingOverlay = subjectWidgetLoadingOverlay;
        this.subjectWidgetOutline = subjectWidgetOutline;
        this.subjectWidgetOutlineColors = subjectWidgetOutlineColors;
        this.subjectWidgetOutlineColorsScroll = subjectWidgetOutlineColorsScroll;
        this.subjectWidgetPreview = subjectWidgetPreview;
        this.subjectWidgetProgress = subjectWidgetProgress;
        this.subjectWidgetReset = subjectWidgetReset;
        this.subjectWidgetShadow = subjectWidgetShadow;
        this.subjectWidgetSubtitle = subjectWidgetSubtitle;
        this.toolbar = toolbar;
    }

    /**
     * Returns the same view that was passed to bind, not a copy or a fresh lookup.
     */
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Convenience form with no parent and no attaching; the root gets no layout params from a
     * container, and the caller must add it somewhere itself.
     */
    @NonNull
    public static ActivitySubjectWidgetConfigBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent set to true requires a non-null parent, since parent.addView runs unguarded
     * and a null parent throws NullPointerException there.
     */
    @NonNull
    public static ActivitySubjectWidgetConfigBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false rather than attachToParent so that LayoutInflater returns the layout's own
        // root instead of the parent. A non-null parent still supplies layout params. bind needs
        // that root, because it casts it to CoordinatorLayout.
        View root = inflater.inflate(R.layout.activity_subject_widget_config, parent, false);
        if (attachToParent) {
            // Attaching here, after inflation, gives the same result as letting the inflater
            // attach. The returned root is still the layout's root, not the parent.
            parent.addView(root);
        }
        // Any failure in bind surfaces to the inflate caller; when attachToParent was true, the
        // view has already been added to parent by then.
        return bind(root);
    }

    /**
     * Works on any view tree that already exists, not only one from inflate. Each of the 25 ids is
     * searched under rootView through ViewBindings.findChildViewById. The result is cast to the
     * field's declared type, and a null result aborts with the id that was missing.
     */
    @NonNull
    public static ActivitySubjectWidgetConfigBinding bind(@NonNull View rootView) {
        // Each lookup keeps its id so that a missing view can be reported by name.
        int id;
        // A labeled block serves as a jump target. Any break missingId skips the return at the end
        // and lands on the error code below it. The label shares its name with the String declared
        // after the block; Java keeps labels and variables in separate namespaces, so the two do
        // not clash.
        missingId: {
            // From here on, id is overwritten before every lookup. When a break happens, it holds
            // exactly the id that failed; ids later in the sequence are never checked.
            id = R.id.subject_widget_change_photo;
            // The cast is applied to the lookup result before the null test. A null passes through
            // the cast unchanged, but a view of the wrong class throws ClassCastException here
            // rather than reaching the missing-view report.
            MaterialButton subjectWidgetChangePhoto = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            // Worked case: if the tree has subject_widget_change_photo but lacks
            // subject_widget_close, this test passes. The next test breaks with id still equal to
            // R.id.subject_widget_close, and that name is the one reported.
            if (subjectWidgetChangePhoto == null) {
                break missingId;
            }

            id = R.id.subject_widget_close;
            MaterialButton subjectWidgetClose = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (subjectWidgetClose == null) {
                break missingId;
            }

            id = R.id.subject_widget_controls;
            NestedScrollView subjectWidgetControls = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
            if (subjectWidgetControls == null) {
                break missingId;
            }

            id = R.id.subject_widget_crop;
            MaterialButton subjectWidgetCrop = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (subjectWidgetCrop == null) {
                break missingId;
            }

            id = R.id.subject_widget_crop_actions;
            LinearLayout subjectWidgetCropActions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (subjectWidgetCropActions == null) {
                break missingId;
            }

            id = R.id.subject_widget_crop_apply;
            MaterialButton subjectWidgetCropApply = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (subjectWidgetCropApply == null) {
                break missingId;
            }

            id = R.id.subject_widget_crop_cancel;
            MaterialButton subjectWidgetCropCancel = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (subjectWidgetCropCancel == null) {
                break missingId;
            }

            id = R.id.subject_widget_crop_image;
            ImageView subjectWidgetCropImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (subjectWidgetCropImage == null) {
                break missingId;
            }

            id = R.id.subject_widget_crop_overlay;
            CropOverlayView subjectWidgetCropOverlay = (CropOverlayView) ViewBindings.findChildViewById(rootView, id);
            if (subjectWidgetCropOverlay == null) {
                break missingId;
            }

            id = R.id.subject_widget_crop_stage;
            FrameLayout subjectWidgetCropStage = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (subjectWidgetCropStage == null) {
                break missingId;
            }

            id = R.id.subject_widget_done;
            MaterialButton subjectWidgetDone = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (subjectWidgetDone == null) {
                break missingId;
            }

            id = R.id.subject_widget_empty_hint;
            TextView subjectWidgetEmptyHint = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subjectWidgetEmptyHint == null) {
                break missingId;
            }

            id = R.id.subject_widget_headline;
            TextView subjectWidgetHeadline = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subjectWidgetHeadline == null) {
                break missingId;
            }

            id = R.id.subject_widget_hint;
            TextView subjectWidgetHint = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subjectWidgetHint == null) {
                break missingId;
            }

            id = R.id.subject_widget_loading_label;
            TextView subjectWidgetLoadingLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subjectWidgetLoadingLabel == null) {
                break missingId;
            }

            id = R.id.subject_widget_loading_overlay;
            LinearLayout subjectWidgetLoadingOverlay = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (subjectWidgetLoadingOverlay == null) {
                break missingId;
            }

            id = R.id.subject_widget_outline;
            Chip subjectWidgetOutline = (Chip) ViewBindings.findChildViewById(rootView, id);
            if (subjectWidgetOutline == null) {
                break missingId;
            }

            id = R.id.subject_widget_outline_colors;
            LinearLayout subjectWidgetOutlineColors = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (subjectWidgetOutlineColors == null) {
                break missingId;
            }

            id = R.id.subject_widget_outline_colors_scroll;
            HorizontalScrollView subjectWidgetOutlineColorsScroll = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
            if (subjectWidgetOutlineColorsScroll == null) {
                break missingId;
            }

            id = R.id.subject_widget_preview;
            SubjectCutoutPreviewView subjectWidgetPreview = (SubjectCutoutPreviewView) ViewBindings.findChildViewById(rootView, id);
            if (subjectWidgetPreview == null) {
                break missingId;
            }

            id = R.id.subject_widget_progress;
            CircularProgressIndicator subjectWidgetProgress = (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
            if (subjectWidgetProgress == null) {
                break missingId;
            }

            id = R.id.subject_widget_reset;
            MaterialButton subjectWidgetReset = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (subjectWidgetReset == null) {
                break missingId;
            }

            id = R.id.subject_widget_shadow;
            Chip subjectWidgetShadow = (Chip) ViewBindings.findChildViewById(rootView, id);
            if (subjectWidgetShadow == null) {
                break missingId;
            }

            id = R.id.subject_widget_subtitle;
            TextView subjectWidgetSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subjectWidgetSubtitle == null) {
                break missingId;
            }

            // Last lookup in the sequence. Reaching the return below means all 25 ids were found
            // with matching types.
            id = R.id.toolbar;
            ConstraintLayout toolbar = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The root is cast only after every child lookup succeeds. A root that is not a
            // CoordinatorLayout therefore throws ClassCastException here, even though all children
            // matched.
            return new ActivitySubjectWidgetConfigBinding((CoordinatorLayout) rootView,
                    subjectWidgetChangePhoto, subjectWidgetClose, subjectWidgetControls,
                    subjectWidgetCrop, subjectWidgetCropActions, subjectWidgetCropApply,
                    subjectWidgetCropCancel, subjectWidgetCropImage, subjectWidgetCropOverlay,
                    subjectWidgetCropStage, subjectWidgetDone, subjectWidgetEmptyHint,
                    subjectWidgetHeadline, subjectWidgetHint, subjectWidgetLoadingLabel,
                    subjectWidgetLoadingOverlay, subjectWidgetOutline, subjectWidgetOutlineColors,
                    subjectWidgetOutlineColorsScroll, subjectWidgetPreview, subjectWidgetProgress,
                    subjectWidgetReset, subjectWidgetShadow, subjectWidgetSubtitle, toolbar);
        }
        // Turns the failing numeric id into its full resource name, in the form package:id/entry,
        // for example ending in id/subject_widget_close. This lookup itself throws if the id is
        // unknown to the resources of rootView.
        String missingId = rootView.getResources().getResourceName(id);
        // Reported as a NullPointerException carrying the resource name. Callers see the first
        // missing view in lookup order, not a list of every absent id.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
