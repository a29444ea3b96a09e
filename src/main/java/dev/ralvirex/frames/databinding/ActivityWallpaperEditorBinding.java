/*
 * Holds typed references to the views of the wallpaper editor layout, so an activity can reach
 * each one without calling findViewById itself. A caller gets an instance in one of two ways: from
 * inflate, which inflates R.layout.activity_wallpaper_editor and passes the new tree to bind, or
 * from bind directly on a tree it already has. bind looks up 92 child views by id in a fixed
 * order. It stops at the first absent one and throws with that id's resource name; otherwise it
 * passes every view to the private constructor. The resulting object keeps only final references,
 * and getRoot returns the top-level CoordinatorLayout.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.slider.Slider;
import com.ortiz.touchview.TouchImageView;

import dev.ralvirex.frames.R;
import dev.ralvirex.frames.ui.widgets.CropOverlayView;

import androidx.viewbinding.ViewBindings;

public final class ActivityWallpaperEditorBinding implements ViewBinding {

    /**
     * Top of the bound tree. Unlike the other fields it is private and reaches callers only
     * through getRoot. bind stores the very view it was given, cast to CoordinatorLayout, rather
     * than a child found by id.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * Bound to R.id.bg_remove_controls, the first id bind checks. When several views are absent,
     * the error names whichever comes earliest in bind's order, so a missing bg_remove_controls
     * hides every later gap until it is present.
     */
    @NonNull
    public final LinearLayout bgRemoveControls;

    /**
     * Bound to R.id.bg_remove_loading. This view and bgRemoveControls are found separately under
     * the root. bind checks only that both ids resolve to a view and that each cast to
     * LinearLayout succeeds, not that one sits inside or beside the other.
     */
    @NonNull
    public final LinearLayout bgRemoveLoading;

    @NonNull
    public final LinearLayout blurControls;

    /**
     * Slider bound to R.id.blur_slider, with blurValueText as its text partner by name only. This
     * class attaches no listeners, so nothing here copies a slider value into a text view; any
     * such link has to be wired by the code that uses the binding.
     */
    @NonNull
    public final Slider blurSlider;

    @NonNull
    public final TextView blurValueText;

    /**
     * Bound to R.id.bottom_actions. Its children, such as the undo or save buttons, are bound as
     * separate fields and are found from the root rather than through this layout, so bind does
     * not check that they are nested inside it.
     */
    @NonNull
    public final LinearLayout bottomActions;

    /**
     * Several effect blocks are bound with the same three pieces: a LinearLayout for the controls,
     * a Slider and a TextView ending in ValueText. These are brightness here, and also blur,
     * contrast, glitch, grain, pixel art, saturation and vignette. Glitch, grain and pixel art
     * each add a badge TextView.
     */
    @NonNull
    public final LinearLayout brightnessControls;

    @NonNull
    public final Slider brightnessSlider;

    @NonNull
    public final TextView brightnessValueText;

    /**
     * btnApplyChanges and btnSaveChanges are distinct ids with distinct fields. bind casts each to
     * MaterialButton, so a view of another class under either id makes bind throw
     * ClassCastException rather than the NullPointerException used for absent views.
     */
    @NonNull
    public final MaterialButton btnApplyChanges;

    /**
     * The four btnBlur buttons (Gaussian, Motion, Tiltshift, Zoom) are separate fields with no
     * grouping object. A caller that treats them as one set has to collect them itself.
     */
    @NonNull
    public final MaterialButton btnBlurGaussian;

    @NonNull
    public final MaterialButton btnBlurMotion;

    @NonNull
    public final MaterialButton btnBlurTiltshift;

    @NonNull
    public final MaterialButton btnBlurZoom;

    @NonNull
    public final MaterialButton btnPickGallery;

    @NonNull
    public final MaterialButton btnSaveChanges;

    /**
     * btnToggleBgRemove is bound under R.id.btn_toggle_bg_remove, a different id from
     * btnToolBgRemove's R.id.btn_tool_bg_remove. The two are separate buttons and are looked up
     * independently.
     */
    @NonNull
    public final MaterialButton btnToggleBgRemove;

    /**
     * btnToolBgRemove through btnToolVignette are fourteen buttons, each bound to its own
     * btn_tool_ id. All are looked up from the root no matter which container holds them. Moving
     * one within the tree below the root needs no change here, as long as its id and class stay
     * the same.
     */
    @NonNull
    public final MaterialButton btnToolBgRemove;

    @NonNull
    public final MaterialButton btnToolBlur;

    @NonNull
    public final MaterialButton btnToolBrightness;

    @NonNull
    public final MaterialButton btnToolColorGrade;

    @NonNull
    public final MaterialButton btnToolContrast;

    @NonNull
    public final MaterialButton btnToolCrop;

    @NonNull
    public final MaterialButton btnToolFilters;

    @NonNull
    public final MaterialButton btnToolGlass;

    @NonNull
    public final MaterialButton btnToolGlitch;

    @NonNull
    public final MaterialButton btnToolGrain;

    @NonNull
    public final MaterialButton btnToolPixelArt;

    @NonNull
    public final MaterialButton btnToolSaturation;

    @NonNull
    public final MaterialButton btnToolTextBrush;

    @NonNull
    public final MaterialButton btnToolVignette;

    /**
     * btnUndo is the last button in bind's order. bind checks ids in alphabetical order of the
     * field names, the same order as the fields and the constructor parameters.
     */
    @NonNull
    public final MaterialButton btnUndo;

    /**
     * This chip group and the grade chips are bound independently. This class does not record
     * which chips belong to which group, so membership is whatever the layout declares.
     */
    @NonNull
    public final ChipGroup colorGradeChipGroup;

    /**
     * Typed as HorizontalScrollView, while ten of the twelve Controls fields are LinearLayout;
     * filterControls is the other exception. If the root element of either block changes in the
     * layout, the field type here and the matching cast in bind have to change together.
     */
    @NonNull
    public final HorizontalScrollView colorGradeControls;

    /**
     * colorGradeProBadge, glassProBadge, glitchProBadge, grainProBadge and pixelArtProBadge are
     * all TextView fields. bind requires each of them like every other view, so none can be left
     * out of the layout without bind throwing.
     */
    @NonNull
    public final TextView colorGradeProBadge;

    @NonNull
    public final LinearLayout contrastControls;

    @NonNull
    public final Slider contrastSlider;

    @NonNull
    public final TextView contrastValueText;

    /**
     * A FrameLayout bound to R.id.controls_container. This class sets no visibility on it or on
     * any control block, so choosing which block is shown is left to the caller.
     */
    @NonNull
    public final FrameLayout controlsContainer;

    /**
     * Typed as CropOverlayView from dev.ralvirex.frames.ui.widgets. The cast in bind needs the
     * layout to inflate that class, or a subclass, under R.id.crop_overlay.
     */
    @NonNull
    public final CropOverlayView cropOverlay;

    /**
     * editorExportLoading is a FrameLayout and editorExportLoadingIndicator a
     * CircularProgressIndicator, each bound under its own id. bind checks both exist, and this
     * class does not show or hide either.
     */
    @NonNull
    public final FrameLayout editorExportLoading;

    @NonNull
    public final CircularProgressIndicator editorExportLoadingIndicator;

    /**
     * One of the six filter chips (Bw, Cool, Cp, None, Vivid, Warm). They are bound in
     * alphabetical order of field name, with filterChipGroup and filterControls between them, not
     * in any on-screen order; the order only affects which id is reported when more than one is
     * missing.
     */
    @NonNull
    public final Chip filterBw;

    @NonNull
    public final ChipGroup filterChipGroup;

    @NonNull
    public final HorizontalScrollView filterControls;

    @NonNull
    public final Chip filterCool;

    @NonNull
    public final Chip filterCp;

    @NonNull
    public final Chip filterNone;

    @NonNull
    public final Chip filterVivid;

    @NonNull
    public final Chip filterWarm;

    /**
     * The glass block has four sliders: blur, distortion, lighting and reed. Each has a TextView
     * whose field ends in Value rather than the ValueText used by the single-slider blocks; both
     * endings are only field names tied to their ids.
     */
    @NonNull
    public final Slider glassBlurSlider;

    @NonNull
    public final TextView glassBlurValue;

    @NonNull
    public final LinearLayout glassControls;

    @NonNull
    public final Slider glassDistortionSlider;

    @NonNull
    public final TextView glassDistortionValue;

    @NonNull
    public final Slider glassLightingSlider;

    @NonNull
    public final TextView glassLightingValue;

    @NonNull
    public final TextView glassProBadge;

    @NonNull
    public final Slider glassReedSlider;

    @NonNull
    public final TextView glassReedValue;

    @NonNull
    public final LinearLayout glitchControls;

    @NonNull
    public final TextView glitchProBadge;

    @NonNull
    public final Slider glitchSlider;

    @NonNull
    public final TextView glitchValueText;

    /**
     * One of the seven grade chips: Cinematic, GoldenHour, Matte, Moonlight, None, TealOrange and
     * Vintage. Like the filter chips, each is a separate field with no link to colorGradeChipGroup
     * kept here.
     */
    @NonNull
    public final Chip gradeCinematic;

    @NonNull
    public final Chip gradeGoldenHour;

    @NonNull
    public final Chip gradeMatte;

    @NonNull
    public final Chip gradeMoonlight;

    @NonNull
    public final Chip gradeNone;

    @NonNull
    public final Chip gradeTealOrange;

    @NonNull
    public final Chip gradeVintage;

    @NonNull
    public final LinearLayout grainControls;

    @NonNull
    public final TextView grainProBadge;

    @NonNull
    public final Slider grainSlider;

    @NonNull
    public final TextView grainValueText;

    /**
     * Bound to R.id.id_btn_close_top. Unlike the other buttons, its field name starts with id,
     * matching that id.
     */
    @NonNull
    public final MaterialButton idBtnCloseTop;

    @NonNull
    public final LinearLayout pixelArtControls;

    @NonNull
    public final TextView pixelArtProBadge;

    @NonNull
    public final Slider pixelArtSlider;

    @NonNull
    public final TextView pixelArtValueText;

    /**
     * A MaterialCardView bound to R.id.preview_card. It and previewImage are looked up separately
     * from the root, so this class does not rely on the image being inside the card.
     */
    @NonNull
    public final MaterialCardView previewCard;

    /**
     * TouchImageView from com.ortiz.touchview. Like cropOverlay, it comes from outside the Android
     * and Material libraries, and the layout must inflate that class or a subclass under
     * R.id.preview_image for the cast in bind to pass.
     */
    @NonNull
    public final TouchImageView previewImage;

    @NonNull
    public final LinearLayout saturationControls;

    @NonNull
    public final Slider saturationSlider;

    @NonNull
    public final TextView saturationValueText;

    /**
     * A ConstraintLayout, not a Toolbar widget, despite the field name. It is bound under
     * R.id.toolbar and cast to ConstraintLayout in bind.
     */
    @NonNull
    public final ConstraintLayout toolbar;

    /**
     * toolsContainer is a LinearLayout and toolsScroll a HorizontalScrollView, each bound under
     * its own id. The tool buttons are still found from the root rather than through either one.
     */
    @NonNull
    public final LinearLayout toolsContainer;

    @NonNull
    public final HorizontalScrollView toolsScroll;

    @NonNull
    public final TextView tvEditorTitle;

    /**
     * vignetteValueText, the field after this block's slider, has the last id bind checks. An
     * error naming it means every earlier lookup succeeded.
     */
    @NonNull
    public final LinearLayout vignetteControls;

    @NonNull
    public final Slider vignetteSlider;

    @NonNull
    public final TextView vignetteValueText;

    private ActivityWallpaperEditorBinding(@NonNull CoordinatorLayout rootView,
            @NonNull LinearLayout bgRemoveControls,
            @NonNull LinearLayout bgRemoveLoading,
            @NonNull LinearLayout blurControls,
            @NonNull Slider blurSlider,
            @NonNull TextView blurValueText,
            @NonNull LinearLayout bottomActions,
            @NonNull LinearLayout brightnessControls,
            @NonNull Slider brightnessSlider,
            @NonNull TextView brightnessValueText,
            @NonNull MaterialButton btnApplyChanges,
            @NonNull MaterialButton btnBlurGaussian,
            @NonNull MaterialButton btnBlurMotion,
            @NonNull MaterialButton btnBlurTiltshift,
            @NonNull MaterialButton btnBlurZoom,
            @NonNull MaterialButton btnPickGallery,
            @NonNull MaterialButton btnSaveChanges,
            @NonNull MaterialButton btnToggleBgRemove,
            @NonNull MaterialButton btnToolBgRemove,
            @NonNull MaterialButton btnToolBlur,
            @NonNull MaterialButton btnToolBrightness,
            @NonNull MaterialButton btnToolColorGrade,
            @NonNull MaterialButton btnToolContrast,
            @NonNull MaterialButton btnToolCrop,
            @NonNull MaterialButton btnToolFilters,
            @NonNull MaterialButton btnToolGlass,
            @NonNull MaterialButton btnToolGlitch,
            @NonNull MaterialButton btnToolGrain,
            @NonNull MaterialButton btnToolPixelArt,
            @NonNull MaterialButton btnToolSaturation,
            @NonNull MaterialButton btnToolTextBrush,
            @NonNull MaterialButton btnToolVignette,
            @NonNull MaterialButton btnUndo,
            @NonNull ChipGroup colorGradeChipGroup,
            @NonNull HorizontalScrollView colorGradeControls,
            @NonNull TextView colorGradeProBadge,
            @NonNull LinearLayout contrastControls,
            @NonNull Slider contrastSlider,
            @NonNull TextView contrastValueText,
            @NonNull FrameLayout controlsContainer,
            @NonNull CropOverlayView cropOverlay,
            @NonNull FrameLayout editorExportLoading,
            @NonNull CircularProgressIndicator editorExportLoadingIndicator,
            @NonNull Chip filterBw,
            @NonNull ChipGroup filterChipGroup,
            @NonNull HorizontalScrollView filterControls,
            @NonNull Chip filterCool,
            @NonNull Chip filterCp,
            @NonNull Chip filterNone,
            @NonNull Chip filterVivid,
            @NonNull Chip filterWarm,
            @NonNull Slider glassBlurSlider,
            @NonNull TextView glassBlurValue,
            @NonNull LinearLayout glassControls,
            @NonNull Slider glassDistortionSlider,
            @NonNull TextView glassDistortionValue,
            @NonNull Slider glassLightingSlider,
            @NonNull TextView glassLightingValue,
            @NonNull TextView glassProBadge,
            @NonNull Slider glassReedSlider,
            @NonNull TextView glassReedValue,
            @NonNull LinearLayout glitchControls,
            @NonNull TextView glitchProBadge,
            @NonNull Slider glitchSlider,
            @NonNull TextView glitchValueText,
            @NonNull Chip gradeCinematic,
            @NonNull Chip gradeGoldenHour,
            @NonNull Chip gradeMatte,
            @NonNull Chip gradeMoonlight,
            @NonNull Chip gradeNone,
            @NonNull Chip gradeTealOrange,
            @NonNull Chip gradeVintage,
            @NonNull LinearLayout grainControls,
            @NonNull TextView grainProBadge,
            @NonNull Slider grainSlider,
            @NonNull TextView grainValueText,
            @NonNull MaterialButton idBtnCloseTop,
            @NonNull LinearLayout pixelArtControls,
            @NonNull TextView pixelArtProBadge,
            @NonNull Slider pixelArtSlider,
            @NonNull TextView pixelArtValueText,
            @NonNull MaterialCardView previewCard,
            @NonNull TouchImageView previewImage,
            @NonNull LinearLayout saturationControls,
            @NonNull Slider saturationSlider,
            @NonNull TextView saturationValueText,
            @NonNull ConstraintLayout toolbar,
            @NonNull LinearLayout toolsContainer,
            @NonNull HorizontalScrollView toolsScroll,
            @NonNull TextView tvEditorTitle,
            @NonNull LinearLayout vignetteControls,
            @NonNull Slider vignetteSlider,
            @NonNull TextView vignetteValueText) {
        // Stores each argument as given and configures nothing, so each field refers to the view
        // object bind found in the tree.
        this.rootView = rootView;
        this.bgRemoveControls = bgRemoveControls;
        this.bgRemoveLoading = bgRemoveLoading;
        this.blurControls = blurControls;
        this.blurSlider = blurSlider;
        this.blurValueText = blurValueText;
        this.bottomActions = bottomActions;
        this.brightnessControls = brightnessControls;
        this.brightnessSlider = brightnessSlider;
        this.brightnessValueText = brightnessValueText;
        this.btnApplyChanges = btnApplyChanges;
        this.btnBlurGaussian = btnBlurGaussian;
        this.btnBlurMotion = btnBlurMotion;
        this.btnBlurTiltshift = btnBlurTiltshift;
        this.btnBlurZoom = btnBlurZoom;
        this.btnPickGallery = btnPickGallery;
        this.btnSaveChanges = btnSaveChanges;
        this.btnToggleBgRemove = btnToggleBgRemove;
        this.btnToolBgRemove = btnToolBgRemove;
        this.btnToolBlur = btnToolBlur;
        this.btnToolBrightness = btnToolBrightness;
        this.btnToolColorGrade = btnToolColorGrade;
        this.btnToolContrast = btnToolContrast;
        this.btnToolCrop = btnToolCrop;
        this.btnToolFilters = btnToolFilters;
        this.btnToolGlass = btnToolGlass;
        this.btnToolGlitch = btnToolGlitch;
        this.btnToolGrain = btnToolGrain;
        this.btnToolPixelArt = btnToolPixelArt;
        this.btnToolSaturation = btnToolSaturation;
        this.btnToolTextBrush = btnToolTextBrush;
        this.btnToolVignette = btnToolVignette;
        this.btnUndo = btnUndo;
        this.colorGradeChipGroup = colorGradeChipGroup;
        this.colorGradeControls = colorGradeControls;
        this.colorGradeProBadge = colorGradeProBadge;
        this.contrastControls = contrastControls;
        this.contrastSlider = contrastSlider;
        this.contrastValueText = contrastValueText;
        this.controlsContainer = controlsContainer;
        this.cropOverlay = cropOverlay;
        this.editorExportLoading = editorExportLoading;
        this.editorExportLoadingIndicator = editorExportLoadingIndicator;
        this.filterBw = filterBw;
        this.filterChipGroup = filterChipGroup;
        this.filterControls = filterControls;
        this.filterCool = filterCool;
        this.filterCp = filterCp;
        this.filterNone = filterNone;
        this.filterVivid = filterVivid;
        this.filterWarm = filterWarm;
        this.glassBlurSlider = glassBlurSlider;
        this.glassBlurValue = glassBlurValue;
        this.glassControls = glassControls;
        this.glassDistortionSlider = glassDistortionSlider;
        this.glassDistortionValue = glassDistortionValue;
        this.glassLightingSlider = glassLightingSlider;
        this.glassLightingValue = glassLightingValue;
        this.glassProBadge = glassProBadge;
        this.glassReedSlider = glassReedSlider;
        this.glassReedValue = glassReedValue;
        this.glitchControls = glitchControls;
        this.glitchProBadge = glitchProBadge;
        this.glitchSlider = glitchSlider;
        this.glitchValueText = glitchValueText;
        this.gradeCinematic = gradeCinematic;
        this.gradeGoldenHour = gradeGoldenHour;
        this.gradeMatte = gradeMatte;
        this.gradeMoonlight = gradeMoonlight;
        this.gradeNone = gradeNone;
        this.gradeTealOrange = gradeTealOrange;
        this.gradeVintage = gradeVintage;
        this.grainControls = grainControls;
        this.grainProBadge = grainProBadge;
        this.grainSlider = grainSlider;
        this.grainValueText = grainValueText;
        this.idBtnCloseTop = idBtnCloseTop;
        this.pixelArtControls = pixelArtControls;
        this.pixelArtProBadge = pixelArtProBadge;
        this.pixelArtSlider = pixelArtSlider;
        this.pixelArtValueText = pixelArtValueText;
        this.previewCard = previewCard;
        this.previewImage = previewImage;
        this.saturationControls = saturationControls;
        this.saturationSlider = saturationSlider;
        this.saturationValueText = saturationValueText;
        this.toolbar = toolbar;
        this.toolsContainer = toolsContainer;
        this.toolsScroll = toolsScroll;
        this.tvEditorTitle = tvEditorTitle;
        this.vignetteControls = vignetteControls;
        this.vignetteSlider = vignetteSlider;
        this.vignetteValueText = vignetteValueText;
    }

    /**
     * Returns the view bind received, as a CoordinatorLayout. This is the view to pass to
     * setContentView, or to add to a parent when inflate was called with attachToParent false.
     */
    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Calls the three-argument inflate with no parent and attachToParent false. The root therefore
     * gets no layout params from a parent and stays detached until the caller adds it, for example
     * through setContentView(getRoot()).
     */
    @NonNull
    public static ActivityWallpaperEditorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Precondition: parent must be non-null when attachToParent is true, because parent.addView is
     * then called on it. With attachToParent false, parent may be null.
     */
    @NonNull
    public static ActivityWallpaperEditorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes attachToRoot false, so LayoutInflater returns the inflated view itself
        // rather than parent; a non-null parent still supplies that view's layout params. root is
        // therefore the new view in both cases, which bind needs.
        View root = inflater.inflate(R.layout.activity_wallpaper_editor, parent, false);
        // Adding the view here gives the same tree as attachToRoot true would, while root keeps
        // pointing at the new view. When attachToParent is true, bind then runs on a tree already
        // inside parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // If bind throws, a root added just above stays in parent, because nothing here removes
        // it.
        return bind(root);
    }

    /**
     * Returns a binding only when every required view is found; there is no partial result.
     * Example: bg_remove_controls is present but bg_remove_loading is absent. The first check
     * passes, id is set to R.id.bg_remove_loading, its null check breaks out, and the message ends
     * in that id's resource name, of the form package:id/bg_remove_loading.
     */
    @NonNull
    public static ActivityWallpaperEditorBinding bind(@NonNull View rootView) {
        // The first lookup that fails leaves the block with the id of the missing view.
        int id;
        // A successful run leaves through the return at the end of the labeled block; every break
        // skips that return. The statements after the block therefore run only when a lookup
        // failed.
        missingId: {
            // id is set before each lookup, so at any break it holds the id just searched for; an
            // assignment placed after its lookup would report the previous id. Because this is the
            // block's first statement, id is definitely assigned at every break, which Java
            // requires for its use after the block.
            id = R.id.bg_remove_controls;
            // findChildViewById returns null when no view with this id is found below rootView,
            // and casting null passes it through to the check below. A view with this id but of
            // another class fails at the cast with ClassCastException, before any null check.
            LinearLayout bgRemoveControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (bgRemoveControls == null) {
                // Leaves the labeled block, not a loop. The views found so far are local variables
                // and are dropped.
                break missingId;
            }

            id = R.id.bg_remove_loading;
            LinearLayout bgRemoveLoading = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (bgRemoveLoading == null) {
                break missingId;
            }

            id = R.id.blur_controls;
            LinearLayout blurControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (blurControls == null) {
                break missingId;
            }

            id = R.id.blur_slider;
            Slider blurSlider = (Slider) ViewBindings.findChildViewById(rootView, id);
            if (blurSlider == null) {
                break missingId;
            }

            id = R.id.blur_value_text;
            TextView blurValueText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (blurValueText == null) {
                break missingId;
            }

            id = R.id.bottom_actions;
            LinearLayout bottomActions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (bottomActions == null) {
                break missingId;
            }

            id = R.id.brightness_controls;
            LinearLayout brightnessControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (brightnessControls == null) {
                break missingId;
            }

            id = R.id.brightness_slider;
            Slider brightnessSlider = (Slider) ViewBindings.findChildViewById(rootView, id);
            if (brightnessSlider == null) {
                break missingId;
            }

            id = R.id.brightness_value_text;
            TextView brightnessValueText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (brightnessValueText == null) {
                break missingId;
            }

            id = R.id.btn_apply_changes;
            MaterialButton btnApplyChanges = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnApplyChanges == null) {
                break missingId;
            }

            id = R.id.btn_blur_gaussian;
            MaterialButton btnBlurGaussian = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnBlurGaussian == null) {
                break missingId;
            }

            id = R.id.btn_blur_motion;
            MaterialButton btnBlurMotion = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnBlurMotion == null) {
                break missingId;
            }

            id = R.id.btn_blur_tiltshift;
            MaterialButton btnBlurTiltshift = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnBlurTiltshift == null) {
                break missingId;
            }

            id = R.id.btn_blur_zoom;
            MaterialButton btnBlurZoom = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnBlurZoom == null) {
                break missingId;
            }

            id = R.id.btn_pick_gallery;
            MaterialButton btnPickGallery = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnPickGallery == null) {
                break missingId;
            }

            id = R.id.btn_save_changes;
            MaterialButton btnSaveChanges = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnSaveChanges == null) {
                break missingId;
            }

            id = R.id.btn_toggle_bg_remove;
            MaterialButton btnToggleBgRemove = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnToggleBgRemove == null) {
                break missingId;
            }

            id = R.id.btn_tool_bg_remove;
            MaterialButton btnToolBgRemove = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnToolBgRemove == null) {
                break missingId;
            }

            id = R.id.btn_tool_blur;
            MaterialButton btnToolBlur = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnToolBlur == null) {
                break missingId;
            }

            id = R.id.btn_tool_brightness;
            MaterialButton btnToolBrightness = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnToolBrightness == null) {
                break missingId;
            }

            id = R.id.btn_tool_color_grade;
            MaterialButton btnToolColorGrade = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnToolColorGrade == null) {
                break missingId;
            }

            id = R.id.btn_tool_contrast;
            MaterialButton btnToolContrast = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnToolContrast == null) {
                break missingId;
            }

            id = R.id.btn_tool_crop;
            MaterialButton btnToolCrop = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnToolCrop == null) {
                break missingId;
            }

            id = R.id.btn_tool_filters;
            MaterialButton btnToolFilters = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnToolFilters == null) {
                break missingId;
            }

            id = R.id.btn_tool_glass;
            MaterialButton btnToolGlass = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnToolGlass == null) {
                break missingId;
            }

            id = R.id.btn_tool_glitch;
            MaterialButton btnToolGlitch = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnToolGlitch == null) {
                break missingId;
            }

            id = R.id.btn_tool_grain;
            MaterialButton btnToolGrain = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnToolGrain == null) {
                break missingId;
            }

            id = R.id.btn_tool_pixel_art;
            MaterialButton btnToolPixelArt = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnToolPixelArt == null) {
                break missingId;
            }

            id = R.id.btn_tool_saturation;
            MaterialButton btnToolSaturation = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnToolSaturation == null) {
                break missingId;
            }

            id = R.id.btn_tool_text_brush;
            MaterialButton btnToolTextBrush = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnToolTextBrush == null) {
                break missingId;
            }

            id = R.id.btn_tool_vignette;
            MaterialButton btnToolVignette = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnToolVignette == null) {
                break missingId;
            }

            id = R.id.btn_undo;
            MaterialButton btnUndo = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnUndo == null) {
                break missingId;
            }

            id = R.id.color_grade_chip_group;
            ChipGroup colorGradeChipGroup = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
            if (colorGradeChipGroup == null) {
                break missingId;
            }

            // Cast to HorizontalScrollView, matching the field type. A LinearLayout under this id
            // would fail here even though most other Controls ids are LinearLayouts.
            id = R.id.color_grade_controls;
            HorizontalScrollView colorGradeControls = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
            if (colorGradeControls == null) {
                break missingId;
            }

            id = R.id.color_grade_pro_badge;
            TextView colorGradeProBadge = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (colorGradeProBadge == null) {
                break missingId;
            }

            id = R.id.contrast_controls;
            LinearLayout contrastControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (contrastControls == null) {
                break missingId;
            }

            id = R.id.contrast_slider;
            Slider contrastSlider = (Slider) ViewBindings.findChildViewById(rootView, id);
            if (contrastSlider == null) {
                break missingId;
            }

            id = R.id.contrast_value_text;
            TextView contrastValueText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (contrastValueText == null) {
                break missingId;
            }

            id = R.id.controls_container;
            FrameLayout controlsContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (controlsContainer == null) {
                break missingId;
            }

            // The cast needs the view under R.id.crop_overlay to be a CropOverlayView or a
            // subclass; any other class throws ClassCastException here.
            id = R.id.crop_overlay;
            CropOverlayView cropOverlay = (CropOverlayView) ViewBindings.findChildViewById(rootView, id);
            if (cropOverlay == null) {
                break missingId;
            }

            id = R.id.editor_export_loading;
            FrameLayout editorExportLoading = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (editorExportLoading == null) {
                break missingId;
            }

            id = R.id.editor_export_loading_indicator;
            CircularProgressIndicator editorExportLoadingIndicator = (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
            if (editorExportLoadingIndicator == null) {
                break missingId;
            }

            id = R.id.filter_bw;
            Chip filterBw = (Chip) ViewBindings.findChildViewById(rootView, id);
            if (filterBw == null) {
                break missingId;
            }

            id = R.id.filter_chip_group;
            ChipGroup filterChipGroup = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
            if (filterChipGroup == null) {
                break missingId;
            }

            id = R.id.filter_controls;
            HorizontalScrollView filterControls = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
            if (filterControls == null) {
                break missingId;
            }

            id = R.id.filter_cool;
            Chip filterCool = (Chip) ViewBindings.findChildViewById(rootView, id);
            if (filterCool == null) {
                break missingId;
            }

            id = R.id.filter_cp;
            Chip filterCp = (Chip) ViewBindings.findChildViewById(rootView, id);
            if (filterCp == null) {
                break missingId;
            }

            id = R.id.filter_none;
            Chip filterNone = (Chip) ViewBindings.findChildViewById(rootView, id);
            if (filterNone == null) {
                break missingId;
            }

            id = R.id.filter_vivid;
            Chip filterVivid = (Chip) ViewBindings.findChildViewById(rootView, id);
            if (filterVivid == null) {
                break missingId;
            }

            id = R.id.filter_warm;
            Chip filterWarm = (Chip) ViewBindings.findChildViewById(rootView, id);
            if (filterWarm == null) {
                break missingId;
            }

            id = R.id.glass_blur_slider;
            Slider glassBlurSlider = (Slider) ViewBindings.findChildViewById(rootView, id);
            if (glassBlurSlider == null) {
                break missingId;
            }

            id = R.id.glass_blur_value;
            TextView glassBlurValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (glassBlurValue == null) {
                break missingId;
            }

            id = R.id.glass_controls;
            LinearLayout glassControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (glassControls == null) {
                break missingId;
            }

            id = R.id.glass_distortion_slider;
            Slider glassDistortionSlider = (Slider) ViewBindings.findChildViewById(rootView, id);
            if (glassDistortionSlider == null) {
                break missingId;
            }

            id = R.id.glass_distortion_value;
            TextView glassDistortionValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (glassDistortionValue == null) {
                break missingId;
            }

            id = R.id.glass_lighting_slider;
            Slider glassLightingSlider = (Slider) ViewBindings.findChildViewById(rootView, id);
            if (glassLightingSlider == null) {
                break missingId;
            }

            id = R.id.glass_lighting_value;
            TextView glassLightingValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (glassLightingValue == null) {
                break missingId;
            }

            id = R.id.glass_pro_badge;
            TextView glassProBadge = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (glassProBadge == null) {
                break missingId;
            }

            id = R.id.glass_reed_slider;
            Slider glassReedSlider = (Slider) ViewBindings.findChildViewById(rootView, id);
            if (glassReedSlider == null) {
                break missingId;
            }

            id = R.id.glass_reed_value;
            TextView glassReedValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (glassReedValue == null) {
                break missingId;
            }

            id = R.id.glitch_controls;
            LinearLayout glitchControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (glitchControls == null) {
                break missingId;
            }

            id = R.id.glitch_pro_badge;
            TextView glitchProBadge = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (glitchProBadge == null) {
                break missingId;
            }

            id = R.id.glitch_slider;
            Slider glitchSlider = (Slider) ViewBindings.findChildViewById(rootView, id);
            if (glitchSlider == null) {
                break missingId;
            }

            id = R.id.glitch_value_text;
            TextView glitchValueText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (glitchValueText == null) {
                break missingId;
            }

            id = R.id.grade_cinematic;
            Chip gradeCinematic = (Chip) ViewBindings.findChildViewById(rootView, id);
            if (gradeCinematic == null) {
                break missingId;
            }

            id = R.id.grade_golden_hour;
            Chip gradeGoldenHour = (Chip) ViewBindings.findChildViewById(rootView, id);
            if (gradeGoldenHour == null) {
                break missingId;
            }

            id = R.id.grade_matte;
            Chip gradeMatte = (Chip) ViewBindings.findChildViewById(rootView, id);
            if (gradeMatte == null) {
                break missingId;
            }

            id = R.id.grade_moonlight;
            Chip gradeMoonlight = (Chip) ViewBindings.findChildViewById(rootView, id);
            if (gradeMoonlight == null) {
                break missingId;
            }

            id = R.id.grade_none;
            Chip gradeNone = (Chip) ViewBindings.findChildViewById(rootView, id);
            if (gradeNone == null) {
                break missingId;
            }

            id = R.id.grade_teal_orange;
            Chip gradeTealOrange = (Chip) ViewBindings.findChildViewById(rootView, id);
            if (gradeTealOrange == null) {
                break missingId;
            }

            id = R.id.grade_vintage;
            Chip gradeVintage = (Chip) ViewBindings.findChildViewById(rootView, id);
            if (gradeVintage == null) {
                break missingId;
            }

            id = R.id.grain_controls;
            LinearLayout grainControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (grainControls == null) {
                break missingId;
            }

            id = R.id.grain_pro_badge;
            TextView grainProBadge = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (grainProBadge == null) {
                break missingId;
            }

            id = R.id.grain_slider;
            Slider grainSlider = (Slider) ViewBindings.findChildViewById(rootView, id);
            if (grainSlider == null) {
                break missingId;
            }

            id = R.id.grain_value_text;
            TextView grainValueText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (grainValueText == null) {
                break missingId;
            }

            id = R.id.id_btn_close_top;
            MaterialButton idBtnCloseTop = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (idBtnCloseTop == null) {
                break missingId;
            }

            id = R.id.pixel_art_controls;
            LinearLayout pixelArtControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (pixelArtControls == null) {
                break missingId;
            }

            id = R.id.pixel_art_pro_badge;
            TextView pixelArtProBadge = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (pixelArtProBadge == null) {
                break missingId;
            }

            id = R.id.pixel_art_slider;
            Slider pixelArtSlider = (Slider) ViewBindings.findChildViewById(rootView, id);
            if (pixelArtSlider == null) {
                break missingId;
            }

            id = R.id.pixel_art_value_text;
            TextView pixelArtValueText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (pixelArtValueText == null) {
                break missingId;
            }

            id = R.id.preview_card;
            MaterialCardView previewCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
            if (previewCard == null) {
                break missingId;
            }

            // As with cropOverlay, the cast needs a TouchImageView or subclass under
            // R.id.preview_image; a plain ImageView would fail here.
            id = R.id.preview_image;
            TouchImageView previewImage = (TouchImageView) ViewBindings.findChildViewById(rootView, id);
            if (previewImage == null) {
                break missingId;
            }

            id = R.id.saturation_controls;
            LinearLayout saturationControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (saturationControls == null) {
                break missingId;
            }

            id = R.id.saturation_slider;
            Slider saturationSlider = (Slider) ViewBindings.findChildViewById(rootView, id);
            if (saturationSlider == null) {
                break missingId;
            }

            id = R.id.saturation_value_text;
            TextView saturationValueText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (saturationValueText == null) {
                break missingId;
            }

            // Cast to ConstraintLayout, so a Toolbar widget under R.id.toolbar would throw
            // ClassCastException here rather than produce a binding.
            id = R.id.toolbar;
            ConstraintLayout toolbar = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.tools_container;
            LinearLayout toolsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (toolsContainer == null) {
                break missingId;
            }

            id = R.id.tools_scroll;
            HorizontalScrollView toolsScroll = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
            if (toolsScroll == null) {
                break missingId;
            }

            id = R.id.tv_editor_title;
            TextView tvEditorTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvEditorTitle == null) {
                break missingId;
            }

            id = R.id.vignette_controls;
            LinearLayout vignetteControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (vignetteControls == null) {
                break missingId;
            }

            id = R.id.vignette_slider;
            Slider vignetteSlider = (Slider) ViewBindings.findChildViewById(rootView, id);
            if (vignetteSlider == null) {
                break missingId;
            }

            // Last of the 92 lookups. Passing this check is the only way to reach the return
            // below.
            id = R.id.vignette_value_text;
            TextView vignetteValueText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (vignetteValueText == null) {
                break missingId;
            }

            // rootView is cast to CoordinatorLayout only here, after the children. A root of
            // another class with every child present throws ClassCastException, while a root
            // missing a child reports the missing id first.
            return new ActivityWallpaperEditorBinding((CoordinatorLayout) rootView, bgRemoveControls,
                    bgRemoveLoading, blurControls, blurSlider, blurValueText, bottomActions,
                    brightnessControls, brightnessSlider, brightnessValueText, btnApplyChanges,
                    btnBlurGaussian, btnBlurMotion, btnBlurTiltshift, btnBlurZoom, btnPickGallery,
                    btnSaveChanges, btnToggleBgRemove, btnToolBgRemove, btnToolBlur, btnToolBrightness,
                    btnToolColorGrade, btnToolContrast, btnToolCrop, btnToolFilters, btnToolGlass,
                    btnToolGlitch, btnToolGrain, btnToolPixelArt, btnToolSaturation, btnToolTextBrush,
                    btnToolVignette, btnUndo, colorGradeChipGroup, colorGradeControls,
                    colorGradeProBadge, contrastControls, contrastSlider, contrastValueText,
                    controlsContainer, cropOverlay, editorExportLoading, editorExportLoadingIndicator,
                    filterBw, filterChipGroup, filterControls, filterCool, filterCp, filterNone,
                    filterVivid, filterWarm, glassBlurSlider, glassBlurValue, glassControls,
                    glassDistortionSlider, glassDistortionValue, glassLightingSlider, glassLightingValue,
                    glassProBadge, glassReedSlider, glassReedValue, glitchControls, glitchProBadge,
                    glitchSlider, glitchValueText, gradeCinematic, gradeGoldenHour, gradeMatte,
                    gradeMoonlight, gradeNone, gradeTealOrange, gradeVintage, grainControls,
                    grainProBadge, grainSlider, grainValueText, idBtnCloseTop, pixelArtControls,
                    pixelArtProBadge, pixelArtSlider, pixelArtValueText, previewCard, previewImage,
                    saturationControls, saturationSlider, saturationValueText, toolbar, toolsContainer,
                    toolsScroll, tvEditorTitle, vignetteControls, vignetteSlider, vignetteValueText);
        }
        // Runs only after a break. getResourceName turns the numeric id into its
        // package:type/entry name; if the id cannot be resolved, it throws
        // Resources.NotFoundException and the message below is never built.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception type is NullPointerException even though nothing was dereferenced. Callers
        // that catch failures from bind or inflate must catch this type, and also
        // ClassCastException for a view of the wrong class.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
