package com.elrero.oneui.presentation.feature.setting;

import dagger.internal.Preconditions;

/**
 * Provides the fully-qualified class name of the setting view model.
 */
public final class SettingViewModelKeys implements dagger.internal.Factory<String> {
  public static String viewModelName() {
    // The key comes from SettingViewModelName, so both change together.
    return Preconditions.checkNotNullFromProvides(SettingViewModelName.viewModelName());
  }

  @Override
  public String get() {
    return viewModelName();
  }
}
