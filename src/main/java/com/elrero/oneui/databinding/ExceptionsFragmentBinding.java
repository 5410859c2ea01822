/*
 * Inflates the exceptions layout; the binding keeps only the root, because no child view is looked
 * up.
 */
package com.elrero.oneui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import com.bluechip.screen.distance.R;

/**
 * The view binding of layout/exceptions_fragment.xml, in the form the view-binding build step gives it.
 */
public final class ExceptionsFragmentBinding implements ViewBinding {
  private final View rootView;

  private ExceptionsFragmentBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static ExceptionsFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The false keeps inflate from adding the root; the addView below does that, and only when
    // asked.
    View root = inflater.inflate(R.layout.exceptions_fragment, parent, false);
    // This path requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return new ExceptionsFragmentBinding(root);
  }
}
