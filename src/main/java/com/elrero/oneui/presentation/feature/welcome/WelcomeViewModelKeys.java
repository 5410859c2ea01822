package com.elrero.oneui.presentation.feature.welcome;

import dagger.internal.Preconditions;

/**
 * Provides the fully-qualified class name of the welcome view model.
 */
public final class WelcomeViewModelKeys implements dagger.internal.Factory<String> {
  /**
   * The key comes from WelcomeViewModelName, so both change together.
   */
  public static String viewModelName() {
    return Preconditions.checkNotNullFromProvides(WelcomeViewModelName.viewModelName());
  }

  @Override
  public String get() {
    return viewModelName();
  }
}
