/*
 * Holds final references to the views of the activity_purchase layout. These are three Buttons,
 * ten TextViews, six LinearLayouts, an ImageView, a ConstraintLayout and a NestedScrollView.
 * Static inflate and bind factories resolve R.layout.activity_purchase through ViewDataBinding,
 * and the overloads without a component pass DataBindingUtil's default. A subclass supplies the
 * mapped views through the constructor, which only stores them. Correct wiring therefore depends
 * entirely on the subclass passing each view in the right parameter position.
 */
package tbm.matric.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import tbm.matric.client.R;

public abstract class ActivityPurchaseBinding extends ViewDataBinding {
  @NonNull
  public final Button btnManageSubscriptions;

  @NonNull
  public final Button btnSubscribeMonthly;

  @NonNull
  public final Button btnSubscribeYearly;

  @NonNull
  public final LinearLayout inAppContainer;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ConstraintLayout layoutRoot;

  @NonNull
  public final TextView lblMonthlySubscribed;

  @NonNull
  public final TextView lblMonthlyTerms;

  @NonNull
  public final TextView lblPremiumFeaturesIntro;

  @NonNull
  public final TextView lblSubscriptionsExplained;

  @NonNull
  public final TextView lblSubscriptionsTitle;

  @NonNull
  public final TextView lblYearlySubscribed;

  @NonNull
  public final TextView lblYearlyTerms;

  @NonNull
  public final LinearLayout llMonthly;

  @NonNull
  public final LinearLayout llProductsListContainer;

  @NonNull
  public final LinearLayout llSubscriptions;

  @NonNull
  public final LinearLayout llYearly;

  @NonNull
  public final NestedScrollView nestedScroll;

  @NonNull
  public final LinearLayout subsContainer;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final TextView tvGoPremium;

  /**
   * Takes 22 views in alphabetical order of their field names and stores each one unchanged. Many
   * parameters share a type: ten are TextViews and six are LinearLayouts. Swapping two of the same
   * type, such as lblMonthlyTerms and lblYearlyTerms, therefore compiles but makes one field point
   * at the other's view.
   */
  protected ActivityPurchaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnManageSubscriptions, Button btnSubscribeMonthly, Button btnSubscribeYearly,
      LinearLayout inAppContainer, ImageView ivLogo, ConstraintLayout layoutRoot,
      TextView lblMonthlySubscribed, TextView lblMonthlyTerms, TextView lblPremiumFeaturesIntro,
      TextView lblSubscriptionsExplained, TextView lblSubscriptionsTitle,
      TextView lblYearlySubscribed, TextView lblYearlyTerms, LinearLayout llMonthly,
      LinearLayout llProductsListContainer, LinearLayout llSubscriptions, LinearLayout llYearly,
      NestedScrollView nestedScroll, LinearLayout subsContainer, TextView textView10,
      TextView textView11, TextView tvGoPremium) {
    // The field count is passed on to ViewDataBinding untouched; this class adds no observed
    // fields of its own.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnManageSubscriptions = btnManageSubscriptions;
    this.btnSubscribeMonthly = btnSubscribeMonthly;
    this.btnSubscribeYearly = btnSubscribeYearly;
    this.inAppContainer = inAppContainer;
    this.ivLogo = ivLogo;
    this.layoutRoot = layoutRoot;
    this.lblMonthlySubscribed = lblMonthlySubscribed;
    this.lblMonthlyTerms = lblMonthlyTerms;
    this.lblPremiumFeaturesIntro = lblPremiumFeaturesIntro;
    this.lblSubscriptionsExplained = lblSubscriptionsExplained;
    this.lblSubscriptionsTitle = lblSubscriptionsTitle;
    this.lblYearlySubscribed = lblYearlySubscribed;
    this.lblYearlyTerms = lblYearlyTerms;
    this.llMonthly = llMonthly;
    this.llProductsListContainer = llProductsListContainer;
    this.llSubscriptions = llSubscriptions;
    this.llYearly = llYearly;
    this.nestedScroll = nestedScroll;
    this.subsContainer = subsContainer;
    this.textView10 = textView10;
    this.textView11 = textView11;
    this.tvGoPremium = tvGoPremium;
  }

  @NonNull
  public static ActivityPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root comes back detached. Use the overload that takes a root to
    // inflate straight into a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing a root with attachToRoot false still lets the inflater build layout parameters from
    // that parent, without adding the view to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both deprecated inflate overloads end in this call, with the layout id fixed to
    // activity_purchase.
    return ViewDataBinding.<ActivityPurchaseBinding>inflateInternal(inflater, R.layout.activity_purchase, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The same as above, with a null parent and no attachment.
    return ViewDataBinding.<ActivityPurchaseBinding>inflateInternal(inflater, R.layout.activity_purchase, null, false, component);
  }

  public static ActivityPurchaseBinding bind(@NonNull View view) {
    // Uses the default component; the single-argument inflate overload relies on the same
    // fallback.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPurchaseBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from activity_purchase. A view from another layout
    // resolves to a different binding type.
    return (ActivityPurchaseBinding)bind(component, view, R.layout.activity_purchase);
  }
}
