/*
 * Holds typed references to the views of the bottom_sheet_flip_card_library layout. inflate builds
 * that tree and passes its root to bind, which can also be called on a tree inflated elsewhere.
 * bind finds each of eight required children by resource ID and builds an instance only if all are
 * present; otherwise it throws a NullPointerException naming the first missing ID.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

/**
 * The constructor is private, so bind is the only way to get an instance, and every field refers
 * to a view found under the root.
 */
public final class BottomSheetFlipCardLibraryBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton btnLibraryAdd;

    @NonNull
    public final ChipGroup libraryCategoryChips;

    @NonNull
    public final HorizontalScrollView libraryCategoryScroll;

    @NonNull
    public final TextView libraryEmptySearch;

    @NonNull
    public final RecyclerView libraryRv;

    @NonNull
    public final TextInputEditText librarySearchEdit;

    @NonNull
    public final TextInputLayout librarySearchLayout;

    @NonNull
    public final TextView librarySelectionCount;

    /**
     * Parameters follow the field order, and bind passes them by position, so the two lists must
     * change together.
     */
    private BottomSheetFlipCardLibraryBinding(
            @NonNull LinearLayout rootView,
            @NonNull MaterialButton btn_library_add,
            @NonNull ChipGroup library_category_chips,
            @NonNull HorizontalScrollView library_category_scroll,
            @NonNull TextView library_empty_search,
            @NonNull RecyclerView library_rv,
            @NonNull TextInputEditText library_search_edit,
            @NonNull TextInputLayout library_search_layout,
            @NonNull TextView library_selection_count
    ) {
        this.rootView = rootView;
        this.btnLibraryAdd = btn_library_add;
        this.libraryCategoryChips = library_category_chips;
        this.libraryCategoryScroll = library_category_scroll;
        this.libraryEmptySearch = library_empty_search;
        this.libraryRv = library_rv;
        this.librarySearchEdit = library_search_edit;
        this.librarySearchLayout = library_search_layout;
        this.librarySelectionCount = library_selection_count;
    }

    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params derived from a parent.
     */
    @NonNull
    public static BottomSheetFlipCardLibraryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * If attachToParent is true, parent must be non-null, since addView is called on it.
     */
    @NonNull
    public static BottomSheetFlipCardLibraryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so this returns the layout's own root, and the parent is used
        // only for layout params. The method then attaches the root by hand if asked.
        View root = inflater.inflate(R.layout.bottom_sheet_flip_card_library, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Requires a LinearLayout root, because the success path casts rootView to that type; each
     * child must also match the type of its local.
     */
    @NonNull
    public static BottomSheetFlipCardLibraryBinding bind(@NonNull View rootView) {
        // Set before each lookup, so when the chain stops it holds the first ID that was not
        // found.
        int id;
        // Every success returns inside this labeled block, so the code after it runs only after a
        // null lookup.
        missingId: {
            // IDs are tested in alphabetical order; if several are missing, only the first in this
            // order is reported.
            id = R.id.btn_library_add;
            MaterialButton btn_library_add = ViewBindings.findChildViewById(rootView, id);
            if (btn_library_add != null) {
                id = R.id.library_category_chips;
                ChipGroup library_category_chips = ViewBindings.findChildViewById(rootView, id);
                if (library_category_chips != null) {
                    id = R.id.library_category_scroll;
                    HorizontalScrollView library_category_scroll = ViewBindings.findChildViewById(rootView, id);
                    if (library_category_scroll != null) {
                        id = R.id.library_empty_search;
                        TextView library_empty_search = ViewBindings.findChildViewById(rootView, id);
                        if (library_empty_search != null) {
                            id = R.id.library_rv;
                            RecyclerView library_rv = ViewBindings.findChildViewById(rootView, id);
                            if (library_rv != null) {
                                id = R.id.library_search_edit;
                                TextInputEditText library_search_edit = ViewBindings.findChildViewById(rootView, id);
                                if (library_search_edit != null) {
                                    id = R.id.library_search_layout;
                                    TextInputLayout library_search_layout = ViewBindings.findChildViewById(rootView, id);
                                    if (library_search_layout != null) {
                                        id = R.id.library_selection_count;
                                        TextView library_selection_count = ViewBindings.findChildViewById(rootView, id);
                                        if (library_selection_count != null) {
                                            // Reached only when all eight lookups have succeeded.
                                            // A root that is not a LinearLayout fails here with a
                                            // ClassCastException.
                                            return new BottomSheetFlipCardLibraryBinding((LinearLayout) rootView, btn_library_add, library_category_chips, library_category_scroll, library_empty_search, library_rv, library_search_edit, library_search_layout, library_selection_count);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // The numeric ID becomes its full resource name so the message names the view, for example
        // the library_rv entry when the list view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
