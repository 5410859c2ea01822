/*
 * Declares the component's injection entry point for ExceptionsFragment.
 */
package com.elrero.oneui.presentation.feature.exception;

public interface ExceptionsFragmentInjector {
  void inject(ExceptionsFragment fragment);
}
