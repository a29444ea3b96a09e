/*
 * Holds typed references to the views of the activity_text_brush layout so callers can reach them
 * without repeated lookups. The inflate overloads build the view tree from that layout and pass
 * its root to bind, and bind can also be called on a tree inflated elsewhere. bind looks up each
 * required child by resource ID in a fixed order and builds an instance only when every one is
 * found. The first ID that yields nothing becomes a NullPointerException naming that resource.
 * Every field is final and set once in the private constructor, so an instance never changes after
 * bind returns it.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import dev.ralvirex.frames.R;
import dev.ralvirex.frames.ui.editor.TextBrushView;

import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, because the constructor is private, so each public field refers
 * to a view that was under the root when bind ran. The binding keeps references only; the views
 * stay part of the tree they came from.
 */
public final class ActivityTextBrushBinding {
    /**
     * Root of the bound tree, typed as ConstraintLayout because bind casts the given view to that
     * type; the two getters expose it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed as the app's own TextBrushView, so the layout must put that class under this ID;
     * otherwise bind fails with a ClassCastException when it assigns the lookup result.
     */
    @NonNull
    public final TextBrushView tbBrushView;

    @NonNull
    public final MaterialButton tbBtnClose;

    @NonNull
    public final MaterialButton tbBtnDone;

    @NonNull
    public final MaterialButton tbBtnUndo;

    @NonNull
    public final LinearLayout tbColorContainer;

    @NonNull
    public final LinearLayout tbControls;

    @NonNull
    public final MaterialButton tbCtrlClear;

    @NonNull
    public final MaterialButton tbCtrlColor;

    @NonNull
    public final MaterialButton tbCtrlFont;

    @NonNull
    public final MaterialButton tbCtrlOpacity;

    @NonNull
    public final MaterialButton tbCtrlSize;

    @NonNull
    public final MaterialButton tbCtrlSpacing;

    @NonNull
    public final MaterialButton tbCtrlStyle;

    @NonNull
    public final LinearLayout tbFontContainer;

    @NonNull
    public final TextInputEditText tbInput;

    @NonNull
    public final TextInputLayout tbInputLayout;

    @NonNull
    public final Slider tbOpacitySlider;

    @NonNull
    public final ImageView tbPhoto;

    @NonNull
    public final MaterialCardView tbPreviewCard;

    @NonNull
    public final TextView tbPreviewHint;

    /**
     * Not looked up among the children: bind fills it by casting rootView, so it is the same
     * object that getRootView returns.
     */
    @NonNull
    public final ConstraintLayout tbRoot;

    @NonNull
    public final Slider tbSizeSlider;

    @NonNull
    public final Slider tbSpacingSlider;

    @NonNull
    public final MaterialButton tbStyleFill;

    @NonNull
    public final MaterialButton tbStyleOutline;

    @NonNull
    public final TextView tbTitle;

    @NonNull
    public final LinearLayout tbTopBar;

    @NonNull
    public final FrameLayout tbTray;

    @NonNull
    public final HorizontalScrollView tbTrayColor;

    @NonNull
    public final HorizontalScrollView tbTrayFont;

    @NonNull
    public final LinearLayout tbTrayStyle;

    /**
     * Takes one argument per field, in field declaration order. bind passes the found views by
     * position, so adding or reordering a view means changing both this parameter list and the
     * call in bind.
     */
    private ActivityTextBrushBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull TextBrushView tb_brush_view,
            @NonNull MaterialButton tb_btn_close,
            @NonNull MaterialButton tb_btn_done,
            @NonNull MaterialButton tb_btn_undo,
            @NonNull LinearLayout tb_color_container,
            @NonNull LinearLayout tb_controls,
            @NonNull MaterialButton tb_ctrl_clear,
            @NonNull MaterialButton tb_ctrl_color,
            @NonNull MaterialButton tb_ctrl_font,
            @NonNull MaterialButton tb_ctrl_opacity,
            @NonNull MaterialButton tb_ctrl_size,
            @NonNull MaterialButton tb_ctrl_spacing,
            @NonNull MaterialButton tb_ctrl_style,
            @NonNull LinearLayout tb_font_container,
            @NonNull TextInputEditText tb_input,
            @NonNull TextInputLayout tb_input_layout,
            @NonNull Slider tb_opacity_slider,
            @NonNull ImageView tb_photo,
            @NonNull MaterialCardView tb_preview_card,
            @NonNull TextView tb_preview_hint,
            @NonNull ConstraintLayout tb_root,
            @NonNull Slider tb_size_slider,
            @NonNull Slider tb_spacing_slider,
            @NonNull MaterialButton tb_style_fill,
            @NonNull MaterialButton tb_style_outline,
            @NonNull TextView tb_title,
            @NonNull LinearLayout tb_top_bar,
            @NonNull FrameLayout tb_tray,
            @NonNull HorizontalScrollView tb_tray_color,
            @NonNull HorizontalScrollView tb_tray_font,
            @NonNull LinearLayout tb_tray_style
    ) {
        // Plain assignments with no checks; non-null values depend on bind having tested each
        // lookup before calling here.
        this.rootView = rootView;
        this.tbBrushView = tb_brush_view;
        this.tbBtnClose = tb_btn_close;
        this.tbBtnDone = tb_btn_done;
        this.tbBtnUndo = tb_btn_undo;
        this.tbColorContainer = tb_color_container;
        this.tbControls = tb_controls;
        this.tbCtrlClear = tb_ctrl_clear;
        this.tbCtrlColor = tb_ctrl_color;
        this.tbCtrlFont = tb_ctrl_font;
        this.tbCtrlOpacity = tb_ctrl_opacity;
        this.tbCtrlSize = tb_ctrl_size;
        this.tbCtrlSpacing = tb_ctrl_spacing;
        this.tbCtrlStyle = tb_ctrl_style;
        this.tbFontContainer = tb_font_container;
        this.tbInput = tb_input;
        this.tbInputLayout = tb_input_layout;
        this.tbOpacitySlider = tb_opacity_slider;
        this.tbPhoto = tb_photo;
        this.tbPreviewCard = tb_preview_card;
        this.tbPreviewHint = tb_preview_hint;
        this.tbRoot = tb_root;
        this.tbSizeSlider = tb_size_slider;
        this.tbSpacingSlider = tb_spacing_slider;
        this.tbStyleFill = tb_style_fill;
        this.tbStyleOutline = tb_style_outline;
        this.tbTitle = tb_title;
        this.tbTopBar = tb_top_bar;
        this.tbTray = tb_tray;
        this.tbTrayColor = tb_tray_color;
        this.tbTrayFont = tb_tray_font;
        this.tbTrayStyle = tb_tray_style;
    }

    /**
     * Returns the same object as getRootView, widened to View for callers that only need a plain
     * View.
     */
    @NonNull
    public View getRoot() {
        return getRootView();
    }

    /**
     * Returns the root with its concrete ConstraintLayout type, so callers can use
     * constraint-specific calls without a cast.
     */
    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    /**
     * Shortcut for inflating with no parent and no attaching. The root then gets no layout params
     * derived from a parent.
     */
    @NonNull
    public static ActivityTextBrushBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout and binds it. If attachToParent is true, parent must be non-null,
     * because it receives addView directly.
     */
    @NonNull
    public static ActivityTextBrushBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attachToRoot false lets the inflater build the root's layout
        // params from the parent without adding it. inflate then returns the layout's own root
        // rather than the parent, and that root is the view bind expects to cast and search.
        View root = inflater.inflate(R.layout.activity_text_brush, parent, false);
        // Attaching is done by hand after inflating so that root is the layout's root whatever the
        // flag is.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after attaching, so if a view is missing, the exception is thrown while the
        // root is already in the parent.
        return bind(root);
    }

    /**
     * Checks each required child ID in turn and builds the binding only if all are found;
     * otherwise it throws. Works on any tree whose root is a ConstraintLayout and whose IDs
     * resolve to views of the field types.
     */
    @NonNull
    public static ActivityTextBrushBinding bind(@NonNull View rootView) {
        // Holds the ID under test. It is set before each lookup, so when the chain stops it
        // identifies the view that was absent.
        int id;
        // Labeled block: the success path returns from inside it, so the code after the block runs
        // only when a lookup came back null. The label has the same name as the later String
        // local, which Java allows because labels have their own namespace.
        missingId: {
            // Lookups run in alphabetical order of ID name, and the first missing one in that
            // order is the one reported. For example, if both tb_btn_done and tb_title are absent,
            // the error names tb_btn_done.
            id = R.id.tb_brush_view;
            // findChildViewById searches the subtrees of rootView's children and returns null if
            // rootView is not a ViewGroup. The result is cast to the local's declared type.
            TextBrushView tb_brush_view = ViewBindings.findChildViewById(rootView, id);
            // A null here skips every nested block down to the break and leaves id at
            // R.id.tb_brush_view.
            if (tb_brush_view != null) {
                id = R.id.tb_btn_close;
                MaterialButton tb_btn_close = ViewBindings.findChildViewById(rootView, id);
                if (tb_btn_close != null) {
                    id = R.id.tb_btn_done;
                    MaterialButton tb_btn_done = ViewBindings.findChildViewById(rootView, id);
                    if (tb_btn_done != null) {
                        id = R.id.tb_btn_undo;
                        MaterialButton tb_btn_undo = ViewBindings.findChildViewById(rootView, id);
                        if (tb_btn_undo != null) {
                            id = R.id.tb_color_container;
                            LinearLayout tb_color_container = ViewBindings.findChildViewById(rootView, id);
                            if (tb_color_container != null) {
                                id = R.id.tb_controls;
                                LinearLayout tb_controls = ViewBindings.findChildViewById(rootView, id);
                                if (tb_controls != null) {
                                    id = R.id.tb_ctrl_clear;
                                    MaterialButton tb_ctrl_clear = ViewBindings.findChildViewById(rootView, id);
                                    if (tb_ctrl_clear != null) {
                                        id = R.id.tb_ctrl_color;
                                        MaterialButton tb_ctrl_color = ViewBindings.findChildViewById(rootView, id);
                                        if (tb_ctrl_color != null) {
                                            id = R.id.tb_ctrl_font;
                                            MaterialButton tb_ctrl_font = ViewBindings.findChildViewById(rootView, id);
                                            if (tb_ctrl_font != null) {
                                                id = R.id.tb_ctrl_opacity;
                                                MaterialButton tb_ctrl_opacity = ViewBindings.findChildViewById(rootView, id);
                                                if (tb_ctrl_opacity != null) {
                                                    id = R.id.tb_ctrl_size;
                                                    MaterialButton tb_ctrl_size = ViewBindings.findChildViewById(rootView, id);
                                                    if (tb_ctrl_size != null) {
                                                        id = R.id.tb_ctrl_spacing;
                                                        MaterialButton tb_ctrl_spacing = ViewBindings.findChildViewById(rootView, id);
                                                        if (tb_ctrl_spacing != null) {
                                                            id = R.id.tb_ctrl_style;
                                                            MaterialButton tb_ctrl_style = ViewBindings.findChildViewById(rootView, id);
                                                            if (tb_ctrl_style != null) {
                                                                id = R.id.tb_font_container;
                                                                LinearLayout tb_font_container = ViewBindings.findChildViewById(rootView, id);
                                                                if (tb_font_container != null) {
                                                                    id = R.id.tb_input;
                                                                    TextInputEditText tb_input = ViewBindings.findChildViewById(rootView, id);
                                                                    if (tb_input != null) {
                                                                        id = R.id.tb_input_layout;
                                                                        TextInputLayout tb_input_layout = ViewBindings.findChildViewById(rootView, id);
                                                                        if (tb_input_layout != null) {
                                                                            id = R.id.tb_opacity_slider;
                                                                            Slider tb_opacity_slider = ViewBindings.findChildViewById(rootView, id);
                                                                            if (tb_opacity_slider != null) {
                                                                                id = R.id.tb_photo;
                                                                                ImageView tb_photo = ViewBindings.findChildViewById(rootView, id);
                                                                                if (tb_photo != null) {
                                                                                    id = R.id.tb_preview_card;
                                                                                    MaterialCardView tb_preview_card = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (tb_preview_card != null) {
                                                                                        id = R.id.tb_preview_hint;
                                                                                        TextView tb_preview_hint = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (tb_preview_hint != null) {
                                                                                            // tb_root is the root view itself, taken by cast
                                                                                            // with no lookup. A root that is not a
                                                                                            // ConstraintLayout fails here with a
                                                                                            // ClassCastException, and only after the twenty
                                                                                            // lookups before this point have succeeded.
                                                                                            ConstraintLayout tb_root = (ConstraintLayout) rootView;

                                                                                            // Lookups resume after tb_root; tb_root needs no
                                                                                            // null test because rootView is a non-null
                                                                                            // parameter.
                                                                                            id = R.id.tb_size_slider;
                                                                                            Slider tb_size_slider = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (tb_size_slider != null) {
                                                                                                id = R.id.tb_spacing_slider;
                                                                                                Slider tb_spacing_slider = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (tb_spacing_slider != null) {
                                                                                                    id = R.id.tb_style_fill;
                                                                                                    MaterialButton tb_style_fill = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (tb_style_fill != null) {
                                                                                                        id = R.id.tb_style_outline;
                                                                                                        MaterialButton tb_style_outline = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (tb_style_outline != null) {
                                                                                                            id = R.id.tb_title;
                                                                                                            TextView tb_title = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (tb_title != null) {
                                                                                                                id = R.id.tb_top_bar;
                                                                                                                LinearLayout tb_top_bar = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (tb_top_bar != null) {
                                                                                                                    id = R.id.tb_tray;
                                                                                                                    FrameLayout tb_tray = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (tb_tray != null) {
                                                                                                                        id = R.id.tb_tray_color;
                                                                                                                        HorizontalScrollView tb_tray_color = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (tb_tray_color != null) {
                                                                                                                            id = R.id.tb_tray_font;
                                                                                                                            HorizontalScrollView tb_tray_font = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (tb_tray_font != null) {
                                                                                                                                id = R.id.tb_tray_style;
                                                                                                                                LinearLayout tb_tray_style = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (tb_tray_style != null) {
                                                                                                                                    // Reached only when all thirty lookups and the cast
                                                                                                                                    // have succeeded. rootView is cast again for the
                                                                                                                                    // first argument, which gives the same object as
                                                                                                                                    // tb_root.
                                                                                                                                    return new ActivityTextBrushBinding((ConstraintLayout) rootView, tb_brush_view, tb_btn_close, tb_btn_done, tb_btn_undo, tb_color_container, tb_controls, tb_ctrl_clear, tb_ctrl_color, tb_ctrl_font, tb_ctrl_opacity, tb_ctrl_size, tb_ctrl_spacing, tb_ctrl_style, tb_font_container, tb_input, tb_input_layout, tb_opacity_slider, tb_photo, tb_preview_card, tb_preview_hint, tb_root, tb_size_slider, tb_spacing_slider, tb_style_fill, tb_style_outline, tb_title, tb_top_bar, tb_tray, tb_tray_color, tb_tray_font, tb_tray_style);
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Only a null lookup gets here, because full success returns earlier. Leaving the
            // block leads to the error below, with id still set to the missing view.
            break missingId;
        }
        // Converts the numeric ID into its full resource name so the message names the view, for
        // example in the package:id/tb_title form when tb_title is missing.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws instead of returning null, so a caller never receives a binding with an absent
        // view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
