/*
 * Exposes the ListView and SwipeRefreshLayout of the activity_decks_browser layout, plus static
 * factories to inflate or bind it. The overloads without a component forward to those that take
 * one, supplying DataBindingUtil's default. Those in turn call ViewDataBinding with
 * R.layout.activity_decks_browser.
 */
package tbm.matric.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import tbm.matric.client.R;

public abstract class ActivityDecksBrowserBinding extends ViewDataBinding {
  @NonNull
  public final ListView lstDecks;

  @NonNull
  public final SwipeRefreshLayout refreshDecks;

  /**
   * Both views are stored as given. The subclass passes the views it mapped from the inflated
   * tree, and refreshDecks is the root of that tree.
   */
  protected ActivityDecksBrowserBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ListView lstDecks, SwipeRefreshLayout refreshDecks) {
    super(_bindingComponent, _root, _localFieldCount);
    this.lstDecks = lstDecks;
    this.refreshDecks = refreshDecks;
  }

  @NonNull
  public static ActivityDecksBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityDecksBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDecksBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root; with false, root only supplies
    // layout parameters.
    return ViewDataBinding.<ActivityDecksBrowserBinding>inflateInternal(inflater, R.layout.activity_decks_browser, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityDecksBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller must add the returned root view to a container.
    return ViewDataBinding.<ActivityDecksBrowserBinding>inflateInternal(inflater, R.layout.activity_decks_browser, null, false, component);
  }

  public static ActivityDecksBrowserBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDecksBrowserBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from activity_decks_browser.
    return (ActivityDecksBrowserBinding)bind(component, view, R.layout.activity_decks_browser);
  }
}
