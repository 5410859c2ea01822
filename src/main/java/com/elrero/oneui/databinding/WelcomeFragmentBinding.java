/*
 * Inflates the welcome layout and holds its root, a permission button and a warning text, each
 * found by id once in the constructor.
 */
package com.elrero.oneui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.bluechip.screen.distance.R;

/**
 * The view binding of layout/welcome_fragment.xml, in the form the view-binding build step gives it.
 */
public final class WelcomeFragmentBinding implements ViewBinding {
  private final View rootView;
  public final Button permissionButton;
  public final TextView welcomeWarningContainer;

  private WelcomeFragmentBinding(View rootView) {
    this.rootView = rootView;
    permissionButton = rootView.findViewById(R.id.permissionButton);
    welcomeWarningContainer = rootView.findViewById(R.id.welcomeWarningContainer);
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static WelcomeFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Parent gives only layout params; the addView below attaches the root, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.welcome_fragment, parent, false);
    // parent must be non-null on this path.
    if (attachToParent) {
      parent.addView(root);
    }
    return new WelcomeFragmentBinding(root);
  }
}
