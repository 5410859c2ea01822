/*
 * Inflates the main activity layout and exposes its root and the bottom navigation bar, found by
 * id.
 */
package com.elrero.oneui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import com.bluechip.screen.distance.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The view binding of layout/activity_one_ui.xml, in the form the view-binding build step gives it.
 */
public final class ActivityOneUiBinding implements ViewBinding {
  private final View rootView;
  public final BottomNavigationView navView;

  private ActivityOneUiBinding(View rootView) {
    this.rootView = rootView;
    navView = rootView.findViewById(R.id.navView);
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static ActivityOneUiBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params here; the root joins parent solely through the addView
    // below.
    View root = inflater.inflate(R.layout.activity_one_ui, parent, false);
    // BaseActivity passes null and false, so this branch does not run for it.
    if (attachToParent) {
      parent.addView(root);
    }
    return new ActivityOneUiBinding(root);
  }
}
