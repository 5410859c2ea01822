package com.elrero.oneui.presentation.feature.welcome;

import hb.b_2;

/**
 * Provides the fully-qualified class name of the welcome view model.
 */
public final class WelcomeViewModelKeys implements nb.a_2 {
  /**
   * The key comes from WelcomeViewModelName, so both change together.
   */
  public static String viewModelName() {
    return b_2.d(WelcomeViewModelName.viewModelName());
  }
}
