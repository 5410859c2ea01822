package com.elrero.oneui.presentation.feature.exception;

import dagger.internal.Factory;

/**
 * Provides the fully-qualified class name of the exceptions view model.
 */
public final class ExceptionsViewModelKeys implements Factory<String> {
  /**
   * The key comes from ExceptionsViewModelName, so renaming that class changes this value.
   */
  public static String viewModelName() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(ExceptionsViewModelName.viewModelName());
  }

  @Override
  public String get() {
    return viewModelName();
  }
}
