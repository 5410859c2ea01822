/*
 * Wraps an already inflated app-bar view whose root is the toolbar itself, with a settings button
 * inside it.
 */
package com.elrero.oneui.databinding;

import android.view.View;
import android.widget.Button;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import com.bluechip.screen.distance.R;

/**
 * The view binding of layout/app_bar_expand.xml, which dashboard_fragment.xml includes.
 */
public final class AppBarExpandBinding implements ViewBinding {
  private final View rootView;
  public final Toolbar toolbar;
  public final Button menuSetting;

  /**
   * This is public and has no inflate(), because DashboardFragmentBinding builds it from the
   * included view. That view must be a Toolbar for the cast to work.
   */
  public AppBarExpandBinding(View rootView) {
    this.rootView = rootView;
    toolbar = (Toolbar) rootView;
    menuSetting = rootView.findViewById(R.id.menuSetting);
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
