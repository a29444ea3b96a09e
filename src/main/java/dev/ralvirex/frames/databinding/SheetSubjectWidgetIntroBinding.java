/*
 * Binds the sheet_subject_widget_intro layout, whose top view is a NestedScrollView, to typed
 * references for a button and three LinearLayout children. The inflate overloads create the tree
 * and pass it to bind, and bind can also take a tree inflated elsewhere. bind looks up the four
 * views by id and fails with a NullPointerException naming the first absent one, so a returned
 * binding has every field set.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class SheetSubjectWidgetIntroBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton subjectWidgetIntroCta;

  @NonNull
  public final LinearLayout subjectWidgetIntroStepOne;

  @NonNull
  public final LinearLayout subjectWidgetIntroStepThree;

  @NonNull
  public final LinearLayout subjectWidgetIntroStepTwo;

  private SheetSubjectWidgetIntroBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton subjectWidgetIntroCta,
      @NonNull LinearLayout subjectWidgetIntroStepOne,
      @NonNull LinearLayout subjectWidgetIntroStepThree,
      @NonNull LinearLayout subjectWidgetIntroStepTwo) {
    this.rootView = rootView;
    this.subjectWidgetIntroCta = subjectWidgetIntroCta;
    this.subjectWidgetIntroStepOne = subjectWidgetIntroStepOne;
    this.subjectWidgetIntroStepThree = subjectWidgetIntroStepThree;
    this.subjectWidgetIntroStepTwo = subjectWidgetIntroStepTwo;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetSubjectWidgetIntroBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetSubjectWidgetIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the addView below, so the binding is always built around the layout's
    // own root and never around parent. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.sheet_subject_widget_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetSubjectWidgetIntroBinding bind(@NonNull View rootView) {
    // Tracks the id being searched, so the error path after the block can name it.
    int id;
    missingId: {
      id = R.id.subject_widget_intro_cta;
      MaterialButton subjectWidgetIntroCta = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (subjectWidgetIntroCta == null) {
        break missingId;
      }

      // The steps are searched in the order one, three, two, so a layout missing both step_three
      // and step_two reports step_three.
      id = R.id.subject_widget_intro_step_one;
      LinearLayout subjectWidgetIntroStepOne = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (subjectWidgetIntroStepOne == null) {
        break missingId;
      }

      id = R.id.subject_widget_intro_step_three;
      LinearLayout subjectWidgetIntroStepThree = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (subjectWidgetIntroStepThree == null) {
        break missingId;
      }

      id = R.id.subject_widget_intro_step_two;
      LinearLayout subjectWidgetIntroStepTwo = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (subjectWidgetIntroStepTwo == null) {
        break missingId;
      }

      // Reached only when all four lookups returned views; the cast fails with ClassCastException
      // if the root is not a NestedScrollView.
      return new SheetSubjectWidgetIntroBinding((NestedScrollView) rootView, subjectWidgetIntroCta,
          subjectWidgetIntroStepOne, subjectWidgetIntroStepThree, subjectWidgetIntroStepTwo);
    }
    // Converts the failing numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
