package com.elrero.oneui.presentation.feature.exception;

import nb.a_2;

/**
 * Provides the fully-qualified class name of the exceptions view model.
 */
public final class ExceptionsViewModelKeys implements a_2 {
  /**
   * The key comes from ExceptionsViewModelName, so renaming that class changes this value.
   */
  public static String viewModelName() {
    return hb.b_2.d(ExceptionsViewModelName.viewModelName());
  }
}
