/*
 * Gives final, typed access to the views of activity_main: a WebView, three Buttons, a
 * DrawerLayout, a NavigationView and two LinearLayouts. Static factories inflate that layout or
 * bind to a view already inflated from it. Every path resolves R.layout.activity_main through
 * ViewDataBinding, using DataBindingUtil's default component unless the caller supplies one.
 */
package tbm.matric.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import tbm.matric.client.R;

public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final WebView browser;

  @NonNull
  public final Button btnDeck;

  @NonNull
  public final Button btnMenu;

  @NonNull
  public final Button btnServer;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final LinearLayout pnlTop;

  @NonNull
  public final LinearLayout screenSaverContainer;

  /**
   * A subclass must pass the views in exactly this parameter order. Arguments of the same type can
   * be swapped without a compile error: swapping btnDeck and btnMenu, for example, would compile
   * and wire the wrong button.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WebView browser, Button btnDeck, Button btnMenu, Button btnServer, DrawerLayout drawerLayout,
      NavigationView navView, LinearLayout pnlTop, LinearLayout screenSaverContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.browser = browser;
    this.btnDeck = btnDeck;
    this.btnMenu = btnMenu;
    this.btnServer = btnServer;
    this.drawerLayout = drawerLayout;
    this.navView = navView;
    this.pnlTop = pnlTop;
    this.screenSaverContainer = screenSaverContainer;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the overload that takes a component, which inflates with no parent and no
    // attachment.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // A non-null root with attachToRoot false still lets the inflater build layout parameters from
    // that parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // All inflation ends here, with the layout id fixed to activity_main.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }

  public static ActivityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from activity_main.
    return (ActivityMainBinding)bind(component, view, R.layout.activity_main);
  }
}
