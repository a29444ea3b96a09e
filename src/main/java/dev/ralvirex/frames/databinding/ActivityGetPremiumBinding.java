/*
 * Binds the activity_get_premium layout to fifteen typed child views plus its LinearLayout root:
 * one ImageView, two LinearLayout rows and twelve TextViews. inflate creates the tree and passes
 * it to bind. bind runs fifteen lookups nested one inside the next, each running only after the
 * previous view was found. Every field is final and set only by the private constructor, so a
 * binding either holds all fifteen views or is never created. Callers who inflate the layout some
 * other way can call bind directly on its root.
 */
package dev.ralvirex.frames.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dev.ralvirex.frames.R;

public final class ActivityGetPremiumBinding {
    /**
     * No public field duplicates the root in this binding, so getRoot is the only way to reach the
     * LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as TextView, so the cast in bind accepts any TextView subclass the layout places under
     * this id.
     */
    @NonNull
    public final TextView btnSubscribe;
    @NonNull
    public final ImageView ivBack;
    @NonNull
    public final LinearLayout llMonthly;
    @NonNull
    public final LinearLayout llYearly;
    @NonNull
    public final TextView tvFirst;
    @NonNull
    public final TextView tvFirstDesc;
    @NonNull
    public final TextView tvMonthly;
    @NonNull
    public final TextView tvPremium;
    @NonNull
    public final TextView tvPrivacy;
    @NonNull
    public final TextView tvRestore;
    @NonNull
    public final TextView tvSecond;
    @NonNull
    public final TextView tvSecondDesc;
    @NonNull
    public final TextView tvTermsCondition;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvYearly;

    /**
     * Private: instances come only from bind after all fifteen lookups succeeded, so no field is
     * ever null.
     */
    private ActivityGetPremiumBinding(@NonNull LinearLayout rootView, @NonNull TextView btnSubscribe, @NonNull ImageView ivBack, @NonNull LinearLayout llMonthly, @NonNull LinearLayout llYearly, @NonNull TextView tvFirst, @NonNull TextView tvFirstDesc, @NonNull TextView tvMonthly, @NonNull TextView tvPremium, @NonNull TextView tvPrivacy, @NonNull TextView tvRestore, @NonNull TextView tvSecond, @NonNull TextView tvSecondDesc, @NonNull TextView tvTermsCondition, @NonNull TextView tvTitle, @NonNull TextView tvYearly) {
        this.rootView = rootView;
        this.btnSubscribe = btnSubscribe;
        this.ivBack = ivBack;
        this.llMonthly = llMonthly;
        this.llYearly = llYearly;
        this.tvFirst = tvFirst;
        this.tvFirstDesc = tvFirstDesc;
        this.tvMonthly = tvMonthly;
        this.tvPremium = tvPremium;
        this.tvPrivacy = tvPrivacy;
        this.tvRestore = tvRestore;
        this.tvSecond = tvSecond;
        this.tvSecondDesc = tvSecondDesc;
        this.tvTermsCondition = tvTermsCondition;
        this.tvTitle = tvTitle;
        this.tvYearly = tvYearly;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGetPremiumBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no parent-derived layout params and stays
        // detached until the caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityGetPremiumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false even when attachToParent is true, because the inflater's
        // attaching form returns the parent instead of this layout's root. The root is added by
        // hand so that bind receives the right view. attachToParent true requires a non-null
        // parent.
        View root = inflater.inflate(R.layout.activity_get_premium, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityGetPremiumBinding bind(@NonNull View rootView) {
        // The lookups run in the order the fields are declared, and id is reassigned before each
        // one. If both tvFirst and tvPremium were missing, the chain would stop at tvFirst and the
        // message would name only that view.
        int id = R.id.btnSubscribe;
        TextView btnSubscribe = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (btnSubscribe != null) {
            id = R.id.ivBack;
            ImageView ivBack = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivBack != null) {
                id = R.id.llMonthly;
                LinearLayout llMonthly = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                if (llMonthly != null) {
                    id = R.id.llYearly;
                    LinearLayout llYearly = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                    if (llYearly != null) {
                        id = R.id.tvFirst;
                        TextView tvFirst = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (tvFirst != null) {
                            id = R.id.tvFirstDesc;
                            TextView tvFirstDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (tvFirstDesc != null) {
                                id = R.id.tvMonthly;
                                TextView tvMonthly = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (tvMonthly != null) {
                                    id = R.id.tvPremium;
                                    TextView tvPremium = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (tvPremium != null) {
                                        id = R.id.tvPrivacy;
                                        TextView tvPrivacy = (TextView) ViewBindings.findChildViewById(rootView, id);
                                        if (tvPrivacy != null) {
                                            id = R.id.tvRestore;
                                            TextView tvRestore = (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (tvRestore != null) {
                                                id = R.id.tvSecond;
                                                TextView tvSecond = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (tvSecond != null) {
                                                    id = R.id.tvSecondDesc;
                                                    TextView tvSecondDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                    if (tvSecondDesc != null) {
                                                        id = R.id.tvTermsCondition;
                                                        TextView tvTermsCondition = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                        if (tvTermsCondition != null) {
                                                            id = R.id.tvTitle;
                                                            TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                            if (tvTitle != null) {
                                                                id = R.id.tvYearly;
                                                                TextView tvYearly = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                if (tvYearly != null) {
                                                                    // Reached only when all fifteen lookups returned
                                                                    // non-null; the root cast requires the layout's top
                                                                    // element to be a LinearLayout.
                                                                    return new ActivityGetPremiumBinding((LinearLayout) rootView, btnSubscribe, ivBack, llMonthly, llYearly, tvFirst, tvFirstDesc, tvMonthly, tvPremium, tvPrivacy, tvRestore, tvSecond, tvSecondDesc, tvTermsCondition, tvTitle, tvYearly);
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

        // Any null in the chain falls through every enclosing if to this throw. getResourceName
        // converts the last assigned id into its resource name, so the message identifies the
        // missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
