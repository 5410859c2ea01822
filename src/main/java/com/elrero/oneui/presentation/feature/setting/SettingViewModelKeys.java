package com.elrero.oneui.presentation.feature.setting;

import hb.b_2;

/**
 * Provides the fully-qualified class name of the setting view model.
 */
public final class SettingViewModelKeys implements nb.a_2 {
  public static String viewModelName() {
    // The key comes from SettingViewModelName, so both change together.
    return b_2.d(SettingViewModelName.viewModelName());
  }
}
