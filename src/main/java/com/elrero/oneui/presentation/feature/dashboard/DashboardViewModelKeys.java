package com.elrero.oneui.presentation.feature.dashboard;

import hb.b_2;

import nb.a_2;

/**
 * Provides the fully-qualified class name of the dashboard view model.
 */
public final class DashboardViewModelKeys implements a_2 {
  /**
   * The key comes from DashboardViewModelName, so renaming that class changes this value.
   */
  public static String viewModelName() {
    return b_2.d(DashboardViewModelName.viewModelName());
  }
}
