/*
 * Gives the exceptions view model's fully qualified class name as a string.
 */
package com.elrero.oneui.presentation.feature.exception;

public final class ExceptionsViewModelName {
  public static String viewModelName() {
    // Hard-coded string. Moving or renaming the view model class does not update it.
    return "com.elrero.oneui.presentation.feature.exception.ExceptionsViewModel";
  }
}
