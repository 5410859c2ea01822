package com.elrero.oneui.presentation.feature.dashboard;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

/**
 * Provides the fully-qualified class name of the dashboard view model.
 */
public final class DashboardViewModelKeys implements Factory<String> {
  /**
   * The key comes from DashboardViewModelName, so renaming that class changes this value.
   */
  public static String viewModelName() {
    return Preconditions.checkNotNullFromProvides(DashboardViewModelName.viewModelName());
  }

  @Override
  public String get() {
    return viewModelName();
  }
}
