/*
 * Declares the component's injection entry point for WelcomeFragment.
 */
package com.elrero.oneui.presentation.feature.welcome;

public interface WelcomeFragmentInjector {
  void inject(WelcomeFragment fragment);
}
