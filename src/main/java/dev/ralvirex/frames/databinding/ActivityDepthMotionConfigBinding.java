/*
 * Gives typed access to the views of the activity_depth_motion_config layout, so callers do not
 * have to look views up themselves. Either inflate overload builds the tree and hands it to bind,
 * and bind can also be applied to an existing tree. bind resolves twenty-four IDs under the root,
 * then casts the root to CoordinatorLayout and builds the instance. Any missing view throws, so a
 * returned instance has no null field. The binding only stores references: it sets no listeners,
 * values or state on the views.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.slider.Slider;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityDepthMotionConfigBinding {
    /**
     * Top of the bound tree, exposed through getRootLayout and, as a plain View, through getRoot.
     * bind obtains it by casting, not by lookup.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final AppBarLayout dmAppBar;

    @NonNull
    public final MaterialButton dmApplyButton;

    @NonNull
    public final MaterialButton dmBtnGallery;

    @NonNull
    public final MaterialButton dmBtnLibrary;

    /**
     * Found by its own ID, separately from the chips inside it. The binding keeps no record of
     * which chip belongs to which group, so dmChipCalibDefault, dmChipCalibDynamic and the group
     * are three independent references.
     */
    @NonNull
    public final ChipGroup dmCalibrationGroup;

    /**
     * Each chip is resolved by its own ID, not through a ChipGroup, so moving a chip to another
     * group in the layout leaves this field working as long as its ID stays the same.
     */
    @NonNull
    public final Chip dmChipBoth;

    @NonNull
    public final Chip dmChipCalibDefault;

    @NonNull
    public final Chip dmChipCalibDynamic;

    @NonNull
    public final Chip dmChipHome;

    @NonNull
    public final Chip dmChipLock;

    /**
     * The slider and the value label beside it are separate lookups. Nothing here keeps the
     * label's text in step with the slider; that is up to the caller.
     */
    @NonNull
    public final Slider dmIntensitySlider;

    @NonNull
    public final TextView dmIntensityValue;

    @NonNull
    public final CircularProgressIndicator dmLoadingIndicator;

    @NonNull
    public final TextView dmLoadingLabel;

    /**
     * Only a reference to the layout's overlay container. Its visibility and the indicator and
     * label fields are not touched by the binding.
     */
    @NonNull
    public final FrameLayout dmLoadingOverlay;

    @NonNull
    public final TextView dmNoSensorLabel;

    @NonNull
    public final MaterialSwitch dmPowerSaverSwitch;

    @NonNull
    public final TextView dmPreviewHint;

    /**
     * Stored as a reference only. The binding registers no SurfaceHolder callback, so whoever
     * draws to it must handle surface creation and destruction itself.
     */
    @NonNull
    public final SurfaceView dmPreviewSurface;

    @NonNull
    public final ChipGroup dmScreenTargetGroup;

    @NonNull
    public final NestedScrollView dmScroll;

    @NonNull
    public final Slider dmSpeedSlider;

    @NonNull
    public final TextView dmSpeedValue;

    @NonNull
    public final MaterialToolbar dmToolbar;

    /**
     * Private, so bind is the only way to create an instance. It assigns the references in
     * parameter order and performs no checks.
     */
    private ActivityDepthMotionConfigBinding(@NonNull CoordinatorLayout rootView,
            @NonNull AppBarLayout dmAppBar, @NonNull MaterialButton dmApplyButton,
            @NonNull MaterialButton dmBtnGallery, @NonNull MaterialButton dmBtnLibrary,
            @NonNull ChipGroup dmCalibrationGroup, @NonNull Chip dmChipBoth,
            @NonNull Chip dmChipCalibDefault, @NonNull Chip dmChipCalibDynamic,
            @NonNull Chip dmChipHome, @NonNull Chip dmChipLock, @NonNull Slider dmIntensitySlider,
            @NonNull TextView dmIntensityValue, @NonNull CircularProgressIndicator dmLoadingIndicator,
            @NonNull TextView dmLoadingLabel, @NonNull FrameLayout dmLoadingOverlay,
            @NonNull TextView dmNoSensorLabel, @NonNull MaterialSwitch dmPowerSaverSwitch,
            @NonNull TextView dmPreviewHint, @NonNull SurfaceView dmPreviewSurface,
            @NonNull ChipGroup dmScreenTargetGroup, @NonNull NestedScrollView dmScroll,
            @NonNull Slider dmSpeedSlider, @NonNull TextView dmSpeedValue,
            @NonNull MaterialToolbar dmToolbar) {
        this.rootView = rootView;
        this.dmAppBar = dmAppBar;
        this.dmApplyButton = dmApplyButton;
        this.dmBtnGallery = dmBtnGallery;
        this.dmBtnLibrary = dmBtnLibrary;
        this.dmCalibrationGroup = dmCalibrationGroup;
        this.dmChipBoth = dmChipBoth;
        this.dmChipCalibDefault = dmChipCalibDefault;
        this.dmChipCalibDynamic = dmChipCalibDynamic;
        this.dmChipHome = dmChipHome;
        this.dmChipLock = dmChipLock;
        this.dmIntensitySlider = dmIntensitySlider;
        this.dmIntensityValue = dmIntensityValue;
        this.dmLoadingIndicator = dmLoadingIndicator;
        this.dmLoadingLabel = dmLoadingLabel;
        this.dmLoadingOverlay = dmLoadingOverlay;
        this.dmNoSensorLabel = dmNoSensorLabel;
        this.dmPowerSaverSwitch = dmPowerSaverSwitch;
        this.dmPreviewHint = dmPreviewHint;
        this.dmPreviewSurface = dmPreviewSurface;
        this.dmScreenTargetGroup = dmScreenTargetGroup;
        this.dmScroll = dmScroll;
        this.dmSpeedSlider = dmSpeedSlider;
        this.dmSpeedValue = dmSpeedValue;
        this.dmToolbar = dmToolbar;
    }

    /**
     * Returns the same object as getRootLayout, widened to View.
     */
    @NonNull
    public View getRoot() {
        return getRootLayout();
    }

    @NonNull
    public CoordinatorLayout getRootLayout() {
        return rootView;
    }

    /**
     * Passes no parent and does not attach, so the caller must put getRoot() into a hierarchy
     * itself.
     */
    @NonNull
    public static ActivityDepthMotionConfigBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToRoot set to false, so parent only supplies layout parameters. When
     * attachToParent is true, the root is then added to parent with addView, which needs a
     * non-null parent. Either way the tree goes through bind, so a missing view throws.
     */
    @NonNull
    public static ActivityDepthMotionConfigBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_depth_motion_config, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks views up in alphabetical ID order, from dm_app_bar to dm_toolbar, so when several are
     * missing the earliest in that order is the one reported. A view found under an ID but of the
     * wrong class fails with ClassCastException at its assignment instead.
     */
    @NonNull
    public static ActivityDepthMotionConfigBinding bind(@NonNull View rootView) {
        // Looks up each required view; the first one missing is reported by its ID.
        int id;
        // A failed lookup breaks out of this labeled block with id still set to that lookup's ID.
        // The block ends only in a return, so control reaches the code after it only for a missing
        // view.
        missingId: {
            id = R.id.dm_app_bar;
            // findChildViewById searches below the root, not the root itself, so an ID placed on
            // the root CoordinatorLayout would not be found here.
            AppBarLayout dmAppBar = ViewBindings.findChildViewById(rootView, id);
            if (dmAppBar == null) {
                break missingId;
            }

            id = R.id.dm_apply_button;
            MaterialButton dmApplyButton = ViewBindings.findChildViewById(rootView, id);
            if (dmApplyButton == null) {
                break missingId;
            }

            id = R.id.dm_btn_gallery;
            MaterialButton dmBtnGallery = ViewBindings.findChildViewById(rootView, id);
            if (dmBtnGallery == null) {
                break missingId;
            }

            id = R.id.dm_btn_library;
            MaterialButton dmBtnLibrary = ViewBindings.findChildViewById(rootView, id);
            if (dmBtnLibrary == null) {
                break missingId;
            }

            id = R.id.dm_calibration_group;
            ChipGroup dmCalibrationGroup = ViewBindings.findChildViewById(rootView, id);
            if (dmCalibrationGroup == null) {
                break missingId;
            }

            id = R.id.dm_chip_both;
            Chip dmChipBoth = ViewBindings.findChildViewById(rootView, id);
            if (dmChipBoth == null) {
                break missingId;
            }

            id = R.id.dm_chip_calib_default;
            Chip dmChipCalibDefault = ViewBindings.findChildViewById(rootView, id);
            if (dmChipCalibDefault == null) {
                break missingId;
            }

            id = R.id.dm_chip_calib_dynamic;
            Chip dmChipCalibDynamic = ViewBindings.findChildViewById(rootView, id);
            if (dmChipCalibDynamic == null) {
                break missingId;
            }

            id = R.id.dm_chip_home;
            Chip dmChipHome = ViewBindings.findChildViewById(rootView, id);
            if (dmChipHome == null) {
                break missingId;
            }

            id = R.id.dm_chip_lock;
            Chip dmChipLock = ViewBindings.findChildViewById(rootView, id);
            if (dmChipLock == null) {
                break missingId;
            }

            id = R.id.dm_intensity_slider;
            Slider dmIntensitySlider = ViewBindings.findChildViewById(rootView, id);
            if (dmIntensitySlider == null) {
                break missingId;
            }

            id = R.id.dm_intensity_value;
            TextView dmIntensityValue = ViewBindings.findChildViewById(rootView, id);
            if (dmIntensityValue == null) {
                break missingId;
            }

            id = R.id.dm_loading_indicator;
            CircularProgressIndicator dmLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
            if (dmLoadingIndicator == null) {
                break missingId;
            }

            id = R.id.dm_loading_label;
            TextView dmLoadingLabel = ViewBindings.findChildViewById(rootView, id);
            if (dmLoadingLabel == null) {
                break missingId;
            }

            id = R.id.dm_loading_overlay;
            FrameLayout dmLoadingOverlay = ViewBindings.findChildViewById(rootView, id);
            if (dmLoadingOverlay == null) {
                break missingId;
            }

            id = R.id.dm_no_sensor_label;
            TextView dmNoSensorLabel = ViewBindings.findChildViewById(rootView, id);
            if (dmNoSensorLabel == null) {
                break missingId;
            }

            id = R.id.dm_power_saver_switch;
            MaterialSwitch dmPowerSaverSwitch = ViewBindings.findChildViewById(rootView, id);
            if (dmPowerSaverSwitch == null) {
                break missingId;
            }

            id = R.id.dm_preview_hint;
            TextView dmPreviewHint = ViewBindings.findChildViewById(rootView, id);
            if (dmPreviewHint == null) {
                break missingId;
            }

            id = R.id.dm_preview_surface;
            SurfaceView dmPreviewSurface = ViewBindings.findChildViewById(rootView, id);
            if (dmPreviewSurface == null) {
                break missingId;
            }

            id = R.id.dm_screen_target_group;
            ChipGroup dmScreenTargetGroup = ViewBindings.findChildViewById(rootView, id);
            if (dmScreenTargetGroup == null) {
                break missingId;
            }

            id = R.id.dm_scroll;
            NestedScrollView dmScroll = ViewBindings.findChildViewById(rootView, id);
            if (dmScroll == null) {
                break missingId;
            }

            id = R.id.dm_speed_slider;
            Slider dmSpeedSlider = ViewBindings.findChildViewById(rootView, id);
            if (dmSpeedSlider == null) {
                break missingId;
            }

            id = R.id.dm_speed_value;
            TextView dmSpeedValue = ViewBindings.findChildViewById(rootView, id);
            if (dmSpeedValue == null) {
                break missingId;
            }

            id = R.id.dm_toolbar;
            MaterialToolbar dmToolbar = ViewBindings.findChildViewById(rootView, id);
            if (dmToolbar == null) {
                break missingId;
            }

            // The root is cast to CoordinatorLayout only here, after all twenty-four lookups. A
            // layout that is missing a view therefore reports the missing ID first, and only a
            // complete layout with a different root type fails with ClassCastException.
            return new ActivityDepthMotionConfigBinding((CoordinatorLayout) rootView, dmAppBar,
                    dmApplyButton, dmBtnGallery, dmBtnLibrary, dmCalibrationGroup, dmChipBoth,
                    dmChipCalibDefault, dmChipCalibDynamic, dmChipHome, dmChipLock, dmIntensitySlider,
                    dmIntensityValue, dmLoadingIndicator, dmLoadingLabel, dmLoadingOverlay,
                    dmNoSensorLabel, dmPowerSaverSwitch, dmPreviewHint, dmPreviewSurface,
                    dmScreenTargetGroup, dmScroll, dmSpeedSlider, dmSpeedValue, dmToolbar);
        }
        // getResourceName returns the package:type/entry form. If dm_scroll were the first missing
        // view, the message would end with :id/dm_scroll after the app package. The variable can
        // reuse the label's name because Java keeps labels in a separate namespace.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown as NullPointerException, so a caller that catches that type also catches a layout
        // that lacks one of these IDs.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
