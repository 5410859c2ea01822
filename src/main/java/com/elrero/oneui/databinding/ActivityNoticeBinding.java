/*
 * Inflates the notice layout and holds its root plus three child views, each looked up once by id
 * in the constructor.
 */
package com.elrero.oneui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.bluechip.screen.distance.R;

/**
 * The view binding of layout/activity_notice.xml, in the form the view-binding build step gives it.
 */
public final class ActivityNoticeBinding implements ViewBinding {
  private final View rootView;
  public final LinearLayout layoutClose;
  public final TextView layoutOK;
  public final Button buttonAction;

  private ActivityNoticeBinding(View rootView) {
    this.rootView = rootView;
    layoutClose = rootView.findViewById(R.id.layoutClose);
    layoutOK = rootView.findViewById(R.id.layoutOK);
    buttonAction = rootView.findViewById(R.id.buttonAction);
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static ActivityNoticeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout params; the root joins parent solely through the addView
    // below.
    View root = inflater.inflate(R.layout.activity_notice, parent, false);
    // When attachToParent is true, parent must be non-null or addView fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return new ActivityNoticeBinding(root);
  }
}
