/*
 * Inflates the dashboard layout and looks up each view the dashboard uses, once. These are the
 * included app bar, the detection switch, the two distance texts, the check button and the ad
 * container. The nested app bar gets its own binding object, built from the included view.
 */
package com.elrero.oneui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.bluechip.screen.distance.R;

/**
 * The view binding of layout/dashboard_fragment.xml, in the form the view-binding build step gives it.
 */
public final class DashboardFragmentBinding implements ViewBinding {
  private final View rootView;
  public final AppBarExpandBinding appBarExpand;
  public final Switch switchDetection;
  public final TextView tvDistance;
  public final TextView distanceStatus;
  public final Button btnCheck;
  public final FrameLayout nativeAdContainer;

  private DashboardFragmentBinding(View rootView) {
    this.rootView = rootView;
    // The include's id lands on its root, so this lookup yields the toolbar that
    // AppBarExpandBinding expects.
    appBarExpand = new AppBarExpandBinding(rootView.findViewById(R.id.appBarExpand));
    switchDetection = rootView.findViewById(R.id.switchDetection);
    tvDistance = rootView.findViewById(R.id.tvDistance);
    distanceStatus = rootView.findViewById(R.id.distanceStatus);
    btnCheck = rootView.findViewById(R.id.btnCheck);
    nativeAdContainer = rootView.findViewById(R.id.nativeAdContainer);
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static DashboardFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflation uses parent only for layout params; attaching waits for the addView below.
    View root = inflater.inflate(R.layout.dashboard_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new DashboardFragmentBinding(root);
  }
}
