/*
 * Concrete binding for activity_main. Its static table gives slots 1 to 7 to the views with ids.
 * The constructor maps an eight-slot array from the tree, with the DrawerLayout root in slot 0,
 * and hands the slots to the parent in the parent's parameter order. No variables are bound, so
 * after the forced rebind in the constructor, executeBindings only clears the pending flag.
 */
package tbm.matric.client.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import tbm.matric.client.R;

public class ActivityMainBindingImpl extends ActivityMainBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each value here is the index the constructor reads, so changing one slot means changing
        // the matching cast as well: for example, browser at 6 becomes bindings[6] cast to
        // WebView.
        sViewsWithIds.put(R.id.screenSaverContainer, 1);
        sViewsWithIds.put(R.id.pnlTop, 2);
        sViewsWithIds.put(R.id.btnMenu, 3);
        sViewsWithIds.put(R.id.btnServer, 4);
        sViewsWithIds.put(R.id.btnDeck, 5);
        sViewsWithIds.put(R.id.browser, 6);
        sViewsWithIds.put(R.id.nav_view, 7);
    }

    public ActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: the root plus the seven ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the parent's parameter order, not the slot order: browser 6,
        // btnDeck 5, btnMenu 3, btnServer 4, drawerLayout 0, navView 7, pnlTop 2,
        // screenSaverContainer 1.
        super(bindingComponent, root, 0
            , (android.webkit.WebView) bindings[6]
            , (android.widget.Button) bindings[5]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[4]
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
            , (com.google.android.material.navigation.NavigationView) bindings[7]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            );
        // drawerLayout is the root, so this clears the root's tag before setRootTag records this
        // binding on it.
        this.drawerLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Narrows the all-ones start value to the single full-rebind bit.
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
        boolean variableSet = true;
            // Any id is accepted and nothing is stored.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is set on the views; only the pending flag is cleared.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
