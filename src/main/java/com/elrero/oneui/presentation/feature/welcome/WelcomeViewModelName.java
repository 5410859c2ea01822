/*
 * Returns the welcome view model's fully qualified class name as a constant.
 */
package com.elrero.oneui.presentation.feature.welcome;

public final class WelcomeViewModelName {
  public static String viewModelName() {
    return "com.elrero.oneui.presentation.feature.welcome.WelcomeViewModel";
  }
}
