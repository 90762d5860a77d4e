/*
 * Holds the two views of the activity_server_browser layout: the server list and the
 * pull-to-refresh container around it. Every inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with R.layout.activity_server_browser,
 * so the object returned is the runtime's concrete binding for that layout. Overloads that take no
 * component pass DataBindingUtil.getDefaultComponent().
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

/**
 * Binding for R.layout.activity_server_browser: the list of servers inside its pull-to-refresh root.
 */
public abstract class ActivityServerBrowserBinding extends ViewDataBinding {
  /**
   * The constructor sets this from the view the concrete binding found in the layout, and being
   * final it never changes for this binding.
   */
  @NonNull
  public final ListView lstServers;

  @NonNull
  public final SwipeRefreshLayout refreshServers;

  /**
   * Concrete bindings call this with the views they located, and the base class receives the count
   * of observed local fields.
   */
  protected ActivityServerBrowserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ListView lstServers, SwipeRefreshLayout refreshServers) {
    super(_bindingComponent, _root, _localFieldCount);
    this.lstServers = lstServers;
    this.refreshServers = refreshServers;
  }

  @NonNull
  public static ActivityServerBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    // This goes through the component overload, which inflates with no parent and attachToRoot
    // false, so the caller must attach the returned root itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityServerBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The root gives the inflated view its layout parameters; when attachToRoot is true the view
    // is also added to the root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityServerBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityServerBrowserBinding>inflateInternal(inflater, R.layout.activity_server_browser, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityServerBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityServerBrowserBinding>inflateInternal(inflater, R.layout.activity_server_browser, null, false, component);
  }

  /**
   * The view must already be inflated from activity_server_browser; this binds it to the default
   * component without inflating anything new.
   */
  public static ActivityServerBrowserBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityServerBrowserBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an activity_server_browser hierarchy. The result is cast to this
    // type.
    return (ActivityServerBrowserBinding)bind(component, view, R.layout.activity_server_browser);
  }
}
