/*
 * Abstract binding for the settings layout. It holds final references to a seek bar, five
 * switches, six text views and the discovery-port field, which the subclass constructor fills
 * once. Its static inflate and bind helpers all end in ViewDataBinding's internal inflate or bind
 * with the activity_settings layout id, and the helpers without a component argument pass the
 * default component.
 */
package tbm.matric.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import tbm.matric.client.R;

/**
 * Binding for R.layout.activity_settings: the settings controls and the labels that act on them.
 */
public abstract class ActivitySettingsBinding extends ViewDataBinding {
  @NonNull
  public final SeekBar sbScreensaverTimeout;

  @NonNull
  public final Switch swAutoConnect;

  @NonNull
  public final Switch swHaptic;

  @NonNull
  public final Switch swIframeHack;

  @NonNull
  public final Switch swImmersive;

  @NonNull
  public final Switch swSound;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv2;

  @NonNull
  public final TextView tv3;

  @NonNull
  public final TextView tv4;

  @NonNull
  public final TextView tv5;

  @NonNull
  public final TextView tv6;

  /**
   * BridgeTest expects this field to show the saved udpBroadcastPort as text on the settings
   * screen.
   */
  @NonNull
  public final EditText txtServerDiscoveryPort;

  /**
   * Parameters come in alphabetical order of the field names, which is the order the
   * implementation passes them. The fields are final and are set only here.
   */
  protected ActivitySettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SeekBar sbScreensaverTimeout, Switch swAutoConnect, Switch swHaptic, Switch swIframeHack,
      Switch swImmersive, Switch swSound, TextView tv1, TextView tv2, TextView tv3, TextView tv4,
      TextView tv5, TextView tv6, EditText txtServerDiscoveryPort) {
    super(_bindingComponent, _root, _localFieldCount);
    this.sbScreensaverTimeout = sbScreensaverTimeout;
    this.swAutoConnect = swAutoConnect;
    this.swHaptic = swHaptic;
    this.swIframeHack = swIframeHack;
    this.swImmersive = swImmersive;
    this.swSound = swSound;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tv3 = tv3;
    this.tv4 = tv4;
    this.tv5 = tv5;
    this.tv6 = tv6;
    this.txtServerDiscoveryPort = txtServerDiscoveryPort;
  }

  /**
   * Inflates with no parent and no attachment, so the caller must add the returned root view.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component. Per LayoutInflater, root only supplies layout params unless
    // attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The other inflate overloads end here or in the no-parent variant below; inflateInternal
   * inflates R.layout.activity_settings and returns its binding.
   */
  @NonNull
  @Deprecated
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingsBinding>inflateInternal(inflater, R.layout.activity_settings, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attachment, so the caller must add the returned root view.
    return ViewDataBinding.<ActivitySettingsBinding>inflateInternal(inflater, R.layout.activity_settings, null, false, component);
  }

  /**
   * Binds an already inflated activity_settings root, using the default component.
   */
  public static ActivitySettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an activity_settings hierarchy. The result is cast to this
    // type.
    return (ActivitySettingsBinding)bind(component, view, R.layout.activity_settings);
  }
}
