/*
 * Inflates the setting layout and holds its root and four option buttons, each looked up by id
 * once when the binding is built.
 */
package com.elrero.oneui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.viewbinding.ViewBinding;
import com.bluechip.screen.distance.R;

/**
 * The view binding of layout/setting_fragment.xml, in the form the view-binding build step gives it.
 */
public final class SettingFragmentBinding implements ViewBinding {
  private final View rootView;
  public final Button optionOne;
  public final Button optionTwo;
  public final Button optionThree;
  public final Button optionFour;

  private SettingFragmentBinding(View rootView) {
    this.rootView = rootView;
    // Lookups happen only here, so views added later under these ids are not picked up.
    optionOne = rootView.findViewById(R.id.optionOne);
    optionTwo = rootView.findViewById(R.id.optionTwo);
    optionThree = rootView.findViewById(R.id.optionThree);
    optionFour = rootView.findViewById(R.id.optionFour);
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static SettingFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Parent gives layout params only; the addView below attaches the root when attachToParent is
    // true, and that path then needs a non-null parent.
    View root = inflater.inflate(R.layout.setting_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new SettingFragmentBinding(root);
  }
}
