/*
 * Holds typed references to the views of the DIY wallpaper layout so screen code reads fields
 * instead of searching by id. A caller either inflates the layout through one of the inflate
 * overloads or hands an already inflated root to bind. Both paths end in bind, which looks up each
 * required view by id beneath the root. It stops at the first one absent and throws with its
 * resource name; otherwise it passes all of them to the private constructor. Every field is final
 * and set once in that constructor, and the root is reachable only through getRoot.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;

import dev.ralvirex.frames.R;
import dev.ralvirex.frames.ui.diy.DiyCanvasView;

import androidx.viewbinding.ViewBindings;

/**
 * Bindings for the DIY Wallpaper screen (activity_diy_wallpaper.xml).
 */
public final class ActivityDiyWallpaperBinding {

    /**
     * Kept private and returned by getRoot; bind obtains it by casting the very view it was given,
     * so it is the same object the caller passed in or that inflate created.
     */
    @NonNull private final CoordinatorLayout root;

    /**
     * Custom canvas view from the ui.diy package; bind casts the view with id diy_canvas to this
     * type, so that id must be declared with this class in the layout or binding fails with a
     * ClassCastException rather than the missing-view error.
     */
    @NonNull public final DiyCanvasView diyCanvas;

    /**
     * Card found by id preview_card; like every public field here it is non-null once construction
     * succeeds, because bind refuses to build the object when any required id is absent.
     */
    @NonNull public final MaterialCardView previewCard;

    /** Empty canvas hint. */
    @NonNull public final TextView diyEmptyHint;

    /**
     * Bound from id btn_diy_layers_fab; it sits next to the canvas fields here, but bind resolves
     * it eighth, in its alphabetical pass over resource names.
     */
    @NonNull public final MaterialButton btnDiyLayersFab;

    /** Close button in the top bar. */
    @NonNull public final MaterialButton idBtnCloseTop;

    @NonNull public final TextView tvDiyTitle;

    /**
     * Top bar container, id toolbar; it is among the last lookups in bind, so a layout lacking it
     * is reported only if every earlier id was found.
     */
    @NonNull public final ConstraintLayout toolbar;

    // ─── Tool row ────────────────────────────────────────────────────────────
    @NonNull public final MaterialButton btnDiyToolPhoto;
    @NonNull public final MaterialButton btnDiyToolText;
    @NonNull public final MaterialButton btnDiyToolClock;

    /**
     * Scroller around the tool buttons, declared between them; the constructor's parameter order
     * follows this declaration order, not the order in which bind looks views up.
     */
    @NonNull public final HorizontalScrollView toolsScroll;
    @NonNull public final MaterialButton btnDiyToolStickers;
    @NonNull public final MaterialButton btnDiyToolMask;
    @NonNull public final MaterialButton btnDiyToolEffects;
    @NonNull public final MaterialButton btnDiyToolBackground;
    @NonNull public final MaterialButton btnDiyToolOutline;

    // ─── Contextual control panel ────────────────────────────────────────────
    @NonNull public final FrameLayout controlsContainer;

    // ─── Photo controls ──────────────────────────────────────────────────────
    @NonNull public final LinearLayout diyPhotoControls;
    @NonNull public final MaterialButton btnDiyAddPhoto;

    // ─── Text controls ───────────────────────────────────────────────────────
    @NonNull public final LinearLayout diyTextControls;
    @NonNull public final EditText diyTextInput;
    @NonNull public final MaterialButton btnDiyAddText;
    @NonNull public final MaterialButton btnDiyAddDepthText;
    @NonNull public final MaterialButton btnDiyDepthText;
    @NonNull public final LinearLayout diyDepthTextRow;
    /**
     * Separate from diyTextInput above; bind resolves the two from the distinct ids
     * diy_depth_text_input and diy_text_input, so each field always refers to its own field of
     * text.
     */
    @NonNull public final EditText diyDepthTextInput;
    @NonNull public final LinearLayout diyTextColors;
    @NonNull public final LinearLayout diyFontContainer;

    // ─── Clock controls ──────────────────────────────────────────────────────
    @NonNull public final LinearLayout diyClockControls;
    @NonNull public final MaterialButton btnDiyClockDate;
    @NonNull public final LinearLayout diyClockFonts;
     @NonNull public final LinearLayout diyClockColors;

    // ─── Mask controls ───────────────────────────────────────────────────────
    @NonNull public final HorizontalScrollView diyMaskControls;
    @NonNull public final LinearLayout diyMaskContainer;

    // ─── Effects controls ────────────────────────────────────────────────────
    @NonNull public final HorizontalScrollView diyEffectsControls;
    /**
     * Like the mask panel, the effects panel is a HorizontalScrollView wrapping a LinearLayout,
     * while the photo, text, clock, outline and background panels are LinearLayout themselves;
     * code that shows or hides panels as one group has to treat them as plain View.
     */
    @NonNull public final LinearLayout diyEffectsContainer;
    @NonNull public final LinearLayout diyOutlineControls;
    @NonNull public final LinearLayout diyOutlineColors;
    /**
     * Material Slider bound by id diy_outline_slider; this class sets no range, step or value on
     * it, so those come from the layout or from the code holding the binding.
     */
    @NonNull public final Slider diyOutlineSlider;

    // ─── Background controls ─────────────────────────────────────────────────
    @NonNull public final LinearLayout diyBackgroundControls;
    @NonNull public final LinearLayout diyBgSwatches;
    @NonNull public final MaterialButton btnDiyBgGallery;

    // ─── Bottom actions ──────────────────────────────────────────────────────
    @NonNull public final MaterialButton btnDiySave;
    /**
     * This class attaches no listeners to the save and apply buttons or to any other view;
     * behaviour is wired by whatever code holds the binding.
     */
    @NonNull public final MaterialButton btnDiyApply;

    // ─── Loading overlay ─────────────────────────────────────────────────────
    @NonNull public final FrameLayout diyLoading;

    /**
     * Private, so instances come only from bind; it stores its arguments and checks nothing,
     * relying on bind to pass only non-null views. Parameter order matches field declaration order
     * and differs from bind's lookup order, so adding a view means changing the field, this
     * parameter list, the assignment and the call in bind together.
     */
    private ActivityDiyWallpaperBinding(@NonNull CoordinatorLayout root,
        @NonNull DiyCanvasView diyCanvas,
        @NonNull MaterialCardView previewCard,
        @NonNull TextView diyEmptyHint,
        @NonNull MaterialButton btnDiyLayersFab,
        @NonNull MaterialButton idBtnCloseTop,
        @NonNull TextView tvDiyTitle,
        @NonNull ConstraintLayout toolbar,
        @NonNull MaterialButton btnDiyToolPhoto,
        @NonNull MaterialButton btnDiyToolText,
        @NonNull MaterialButton btnDiyToolClock,
        @NonNull HorizontalScrollView toolsScroll,
        @NonNull MaterialButton btnDiyToolStickers,
        @NonNull MaterialButton btnDiyToolMask,
        @NonNull MaterialButton btnDiyToolEffects,
        @NonNull MaterialButton btnDiyToolBackground,
        @NonNull MaterialButton btnDiyToolOutline,
        @NonNull FrameLayout controlsContainer,
        @NonNull LinearLayout diyPhotoControls,
        @NonNull MaterialButton btnDiyAddPhoto,
        @NonNull LinearLayout diyTextControls,
        @NonNull EditText diyTextInput,
        @NonNull MaterialButton btnDiyAddText,
        @NonNull MaterialButton btnDiyAddDepthText,
        @NonNull MaterialButton btnDiyDepthText,
        @NonNull LinearLayout diyDepthTextRow,
        @NonNull EditText diyDepthTextInput,
        @NonNull LinearLayout diyTextColors,
        @NonNull LinearLayout diyFontContainer,
        @NonNull LinearLayout diyClockControls,
        @NonNull MaterialButton btnDiyClockDate,
        @NonNull LinearLayout diyClockFonts,
         @NonNull LinearLayout diyClockColors,
        @NonNull HorizontalScrollView diyMaskControls,
        @NonNull LinearLayout diyMaskContainer,
        @NonNull HorizontalScrollView diyEffectsControls,
        @NonNull LinearLayout diyEffectsContainer,
        @NonNull LinearLayout diyOutlineControls,
        @NonNull LinearLayout diyOutlineColors,
        @NonNull Slider diyOutlineSlider,
        @NonNull LinearLayout diyBackgroundControls,
        @NonNull LinearLayout diyBgSwatches,
        @NonNull MaterialButton btnDiyBgGallery,
        @NonNull MaterialButton btnDiySave,
        @NonNull MaterialButton btnDiyApply,
        @NonNull FrameLayout diyLoading) {
        // Stored as the CoordinatorLayout that bind cast from the given root view.
        this.root = root;
        this.diyCanvas = diyCanvas;
        this.previewCard = previewCard;
        this.diyEmptyHint = diyEmptyHint;
        this.btnDiyLayersFab = btnDiyLayersFab;
        this.idBtnCloseTop = idBtnCloseTop;
        this.tvDiyTitle = tvDiyTitle;
        this.toolbar = toolbar;
        this.btnDiyToolPhoto = btnDiyToolPhoto;
        this.btnDiyToolText = btnDiyToolText;
        this.btnDiyToolClock = btnDiyToolClock;
        this.toolsScroll = toolsScroll;
        this.btnDiyToolStickers = btnDiyToolStickers;
        this.btnDiyToolMask = btnDiyToolMask;
        this.btnDiyToolEffects = btnDiyToolEffects;
        this.btnDiyToolBackground = btnDiyToolBackground;
        this.btnDiyToolOutline = btnDiyToolOutline;
        this.controlsContainer = controlsContainer;
        this.diyPhotoControls = diyPhotoControls;
        this.btnDiyAddPhoto = btnDiyAddPhoto;
        this.diyTextControls = diyTextControls;
        this.diyTextInput = diyTextInput;
        this.btnDiyAddText = btnDiyAddText;
        this.btnDiyAddDepthText = btnDiyAddDepthText;
        this.btnDiyDepthText = btnDiyDepthText;
        this.diyDepthTextRow = diyDepthTextRow;
        this.diyDepthTextInput = diyDepthTextInput;
        this.diyTextColors = diyTextColors;
        this.diyFontContainer = diyFontContainer;
        this.diyClockControls = diyClockControls;
        this.btnDiyClockDate = btnDiyClockDate;
        this.diyClockFonts = diyClockFonts;
         this.diyClockColors = diyClockColors;
        this.diyMaskControls = diyMaskControls;
        this.diyMaskContainer = diyMaskContainer;
        this.diyEffectsControls = diyEffectsControls;
        this.diyEffectsContainer = diyEffectsContainer;
        this.diyOutlineControls = diyOutlineControls;
        this.diyOutlineColors = diyOutlineColors;
        this.diyOutlineSlider = diyOutlineSlider;
        this.diyBackgroundControls = diyBackgroundControls;
        this.diyBgSwatches = diyBgSwatches;
        this.btnDiyBgGallery = btnDiyBgGallery;
        this.btnDiySave = btnDiySave;
        this.btnDiyApply = btnDiyApply;
        this.diyLoading = diyLoading;
    }

    /**
     * Returns the same root that inflate produced or bind was given, typed as CoordinatorLayout so
     * callers can use it without a cast.
     */
    @NonNull
    public CoordinatorLayout getRoot() { return root; }

    /**
     * Delegates to the three-argument overload with a null parent and no attaching; with no parent
     * the inflater has no container from which to build layout parameters for the root.
     */
    @NonNull
    public static ActivityDiyWallpaperBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout, optionally adds it to parent, then binds. When attachToParent is true,
     * parent must be non-null, since it is dereferenced for addView.
     */
    @NonNull
    public static ActivityDiyWallpaperBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        // Passing parent while forcing attach to false lets the inflater build layout parameters
        // for the root from parent without adding it. The inflated root itself, not parent, comes
        // back, which is what bind needs; attaching happens on the next line only when asked.
        View root = inflater.inflate(R.layout.activity_diy_wallpaper, parent, false);
        // addView appends the root as parent's last child, using the layout parameters the
        // inflater built from parent.
        if (attachToParent) parent.addView(root);
        // bind throws if the inflated layout lacks any required id; when attachToParent was true,
        // the root has already been added to parent by that point.
        return bind(root);
    }

    /**
     * Resolves every required view beneath rootView; rootView itself must be a CoordinatorLayout
     * because it is cast for the constructor.
     */
    @NonNull
    public static ActivityDiyWallpaperBinding bind(@NonNull View rootView) {
        // Every view is required; the first missing id is reported below.
        int id = R.id.btn_diy_add_depth_text;
        // The labeled block gives a single failure exit. Each lookup sets id first, then breaks
        // out on null, so after the block id still holds the id that was not found. The success
        // path returns from inside the block, so the code after it runs only on failure.
        missingId: {
            // findChildViewById searches beneath rootView for the id and returns null when nothing
            // matches. The cast throws ClassCastException, not the missing-view error, if a view
            // with this id has another type.
            MaterialButton btnDiyAddDepthText = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnDiyAddDepthText == null) break missingId;
            // All 45 lookups run in alphabetical order of resource name, which decides which id is
            // reported when several are missing. With btn_diy_apply and toolbar both absent, the
            // check for btn_diy_apply breaks first, and only it appears in the message.
            id = R.id.btn_diy_add_photo;
            MaterialButton btnDiyAddPhoto = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnDiyAddPhoto == null) break missingId;
            id = R.id.btn_diy_add_text;
            MaterialButton btnDiyAddText = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnDiyAddText == null) break missingId;
            id = R.id.btn_diy_apply;
            MaterialButton btnDiyApply = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnDiyApply == null) break missingId;
            id = R.id.btn_diy_bg_gallery;
            MaterialButton btnDiyBgGallery = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnDiyBgGallery == null) break missingId;
            id = R.id.btn_diy_clock_date;
            MaterialButton btnDiyClockDate = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnDiyClockDate == null) break missingId;
            id = R.id.btn_diy_depth_text;
            MaterialButton btnDiyDepthText = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnDiyDepthText == null) break missingId;
            id = R.id.btn_diy_layers_fab;
            MaterialButton btnDiyLayersFab = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnDiyLayersFab == null) break missingId;
            id = R.id.btn_diy_save;
            MaterialButton btnDiySave = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnDiySave == null) break missingId;
            id = R.id.btn_diy_tool_background;
            MaterialButton btnDiyToolBackground = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnDiyToolBackground == null) break missingId;
            id = R.id.btn_diy_tool_clock;
            MaterialButton btnDiyToolClock = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnDiyToolClock == null) break missingId;
            id = R.id.btn_diy_tool_effects;
            MaterialButton btnDiyToolEffects = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnDiyToolEffects == null) break missingId;
            id = R.id.btn_diy_tool_mask;
            MaterialButton btnDiyToolMask = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnDiyToolMask == null) break missingId;
            id = R.id.btn_diy_tool_outline;
            MaterialButton btnDiyToolOutline = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnDiyToolOutline == null) break missingId;
            id = R.id.btn_diy_tool_photo;
            MaterialButton btnDiyToolPhoto = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnDiyToolPhoto == null) break missingId;
            id = R.id.btn_diy_tool_stickers;
            MaterialButton btnDiyToolStickers = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnDiyToolStickers == null) break missingId;
            id = R.id.btn_diy_tool_text;
            MaterialButton btnDiyToolText = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnDiyToolText == null) break missingId;
            id = R.id.controls_container;
            FrameLayout controlsContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (controlsContainer == null) break missingId;
            id = R.id.diy_background_controls;
            LinearLayout diyBackgroundControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (diyBackgroundControls == null) break missingId;
            id = R.id.diy_bg_swatches;
            LinearLayout diyBgSwatches = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (diyBgSwatches == null) break missingId;
            id = R.id.diy_canvas;
            DiyCanvasView diyCanvas = (DiyCanvasView) ViewBindings.findChildViewById(rootView, id);
            if (diyCanvas == null) break missingId;
            id = R.id.diy_clock_colors;
            LinearLayout diyClockColors = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (diyClockColors == null) break missingId;
            id = R.id.diy_clock_controls;
            LinearLayout diyClockControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (diyClockControls == null) break missingId;
            id = R.id.diy_clock_fonts;
            LinearLayout diyClockFonts = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (diyClockFonts == null) break missingId;
            id = R.id.diy_depth_text_input;
            EditText diyDepthTextInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (diyDepthTextInput == null) break missingId;
            id = R.id.diy_depth_text_row;
            LinearLayout diyDepthTextRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (diyDepthTextRow == null) break missingId;
            id = R.id.diy_effects_container;
            LinearLayout diyEffectsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (diyEffectsContainer == null) break missingId;
            id = R.id.diy_effects_controls;
            HorizontalScrollView diyEffectsControls = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
            if (diyEffectsControls == null) break missingId;
            id = R.id.diy_empty_hint;
            TextView diyEmptyHint = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (diyEmptyHint == null) break missingId;
            id = R.id.diy_font_container;
            LinearLayout diyFontContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (diyFontContainer == null) break missingId;
            id = R.id.diy_loading;
            FrameLayout diyLoading = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (diyLoading == null) break missingId;
            id = R.id.diy_mask_container;
            LinearLayout diyMaskContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (diyMaskContainer == null) break missingId;
            id = R.id.diy_mask_controls;
            HorizontalScrollView diyMaskControls = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
            if (diyMaskControls == null) break missingId;
            id = R.id.diy_outline_colors;
            LinearLayout diyOutlineColors = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (diyOutlineColors == null) break missingId;
            id = R.id.diy_outline_controls;
            LinearLayout diyOutlineControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (diyOutlineControls == null) break missingId;
            id = R.id.diy_outline_slider;
            Slider diyOutlineSlider = (Slider) ViewBindings.findChildViewById(rootView, id);
            if (diyOutlineSlider == null) break missingId;
            id = R.id.diy_photo_controls;
            LinearLayout diyPhotoControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (diyPhotoControls == null) break missingId;
            id = R.id.diy_text_colors;
            LinearLayout diyTextColors = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (diyTextColors == null) break missingId;
            id = R.id.diy_text_controls;
            LinearLayout diyTextControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (diyTextControls == null) break missingId;
            id = R.id.diy_text_input;
            EditText diyTextInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (diyTextInput == null) break missingId;
            id = R.id.id_btn_close_top;
            MaterialButton idBtnCloseTop = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (idBtnCloseTop == null) break missingId;
            id = R.id.preview_card;
            MaterialCardView previewCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
            if (previewCard == null) break missingId;
            id = R.id.toolbar;
            ConstraintLayout toolbar = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break missingId;
            id = R.id.tools_scroll;
            HorizontalScrollView toolsScroll = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
            if (toolsScroll == null) break missingId;
            id = R.id.tv_diy_title;
            TextView tvDiyTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvDiyTitle == null) break missingId;

            // Reached only after every lookup found a view. The cast of rootView still throws
            // ClassCastException if bind was handed a root of another type, even with every child
            // present. Arguments follow constructor order, which groups views by panel rather than
            // alphabetically, so each name must land on the parameter of the same name.
            return new ActivityDiyWallpaperBinding((CoordinatorLayout) rootView,
                diyCanvas, previewCard, diyEmptyHint,
                btnDiyLayersFab, idBtnCloseTop, tvDiyTitle, toolbar,
                btnDiyToolPhoto, btnDiyToolText, btnDiyToolClock,
                toolsScroll, btnDiyToolStickers, btnDiyToolMask, btnDiyToolEffects, btnDiyToolBackground,
                btnDiyToolOutline,
                controlsContainer,
                diyPhotoControls, btnDiyAddPhoto,
                diyTextControls, diyTextInput, btnDiyAddText, btnDiyAddDepthText, btnDiyDepthText,
                  diyDepthTextRow, diyDepthTextInput, diyTextColors, diyFontContainer,
                  diyClockControls, btnDiyClockDate, diyClockFonts, diyClockColors,
                diyMaskControls, diyMaskContainer,
                diyEffectsControls, diyEffectsContainer, diyOutlineControls, diyOutlineColors, diyOutlineSlider,
                diyBackgroundControls, diyBgSwatches, btnDiyBgGallery,
                btnDiySave, btnDiyApply,
                diyLoading);
        }
        // Reached only through a break, so id is the first required id with no matching view.
        // getResourceName gives the package:type/entry form, a name ending in id/btn_diy_apply for
        // example, so the message names the layout entry instead of a raw integer.
        String resourceName = rootView.getResources().getResourceName(id);
        // Unchecked, so callers of bind and of both inflate overloads receive no binding at all
        // for a layout missing any required view; no partially filled object is ever built.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
