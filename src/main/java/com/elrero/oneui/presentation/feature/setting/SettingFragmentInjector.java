/*
 * Declares the component's injection entry point for SettingFragment.
 */
package com.elrero.oneui.presentation.feature.setting;

public interface SettingFragmentInjector {
  void inject(SettingFragment fragment);
}
