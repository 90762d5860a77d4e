/*
 * Data-binding implementation for the purchase screen layout, which has no bound variables. It
 * maps view ids to fixed slots, casts the views that mapBindings finds into the base class's
 * fields, and keeps one dirty flag that invalidateAll sets and executeBindings clears. With
 * nothing to bind, a rebind only clears that flag.
 */
package tbm.matric.client.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import tbm.matric.client.R;

public class ActivityPurchaseBindingImpl extends ActivityPurchaseBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each value is the view's index in the array that mapBindings fills. Index 0 is the root
        // and is not listed, so the 21 ids plus the root give the array size of 22 used below.
        sViewsWithIds.put(R.id.nestedScroll, 1);
        sViewsWithIds.put(R.id.ivLogo, 2);
        sViewsWithIds.put(R.id.tvGoPremium, 3);
        sViewsWithIds.put(R.id.lblPremiumFeaturesIntro, 4);
        sViewsWithIds.put(R.id.inAppContainer, 5);
        sViewsWithIds.put(R.id.textView10, 6);
        sViewsWithIds.put(R.id.llProductsListContainer, 7);
        sViewsWithIds.put(R.id.subsContainer, 8);
        sViewsWithIds.put(R.id.lblSubscriptionsTitle, 9);
        sViewsWithIds.put(R.id.lblSubscriptionsExplained, 10);
        sViewsWithIds.put(R.id.llSubscriptions, 11);
        sViewsWithIds.put(R.id.llMonthly, 12);
        sViewsWithIds.put(R.id.textView11, 13);
        sViewsWithIds.put(R.id.lblMonthlyTerms, 14);
        sViewsWithIds.put(R.id.lblMonthlySubscribed, 15);
        sViewsWithIds.put(R.id.btnSubscribeMonthly, 16);
        sViewsWithIds.put(R.id.llYearly, 17);
        sViewsWithIds.put(R.id.lblYearlyTerms, 18);
        sViewsWithIds.put(R.id.lblYearlySubscribed, 19);
        sViewsWithIds.put(R.id.btnSubscribeYearly, 20);
        sViewsWithIds.put(R.id.btnManageSubscriptions, 21);
    }

    public ActivityPurchaseBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 22 must exceed the largest index in sViewsWithIds (21), or mapBindings would have no
        // slot for that view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private ActivityPurchaseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order must match the base constructor's parameters, and each cast must
        // match the view type the layout has at that slot, or a ClassCastException is thrown here.
        // The 0 is the count of observed local fields, which fits onFieldChange always returning
        // false.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[21]
            , (android.widget.Button) bindings[16]
            , (android.widget.Button) bindings[20]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ImageView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[18]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[17]
            , (androidx.core.widget.NestedScrollView) bindings[1]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the root's tag so that setRootTag can mark the root as belonging to this binding.
        this.layoutRoot.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so the first rebind pass runs executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Every read and write of mDirtyFlags happens under this instance's lock.
        synchronized(this) {
                // The single dirty bit. It is set here and cleared in executeBindings, with no
                // variables to bind in between.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Reports any variable id as set, although nothing is stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flag makes hasPendingBindings return false until the next invalidateAll.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
