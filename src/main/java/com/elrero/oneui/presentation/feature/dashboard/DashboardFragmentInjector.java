/*
 * Declares the component's injection entry point for DashboardFragment.
 */
package com.elrero.oneui.presentation.feature.dashboard;

public interface DashboardFragmentInjector {
  void inject(DashboardFragment fragment);
}
