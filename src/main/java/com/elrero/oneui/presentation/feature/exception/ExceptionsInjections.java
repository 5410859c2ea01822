/*
 * Stores the given InjectedFactory directly in the fragment's factory field, null included.
 */
package com.elrero.oneui.presentation.feature.exception;

import dependencies.InjectedFactory;

public final class ExceptionsInjections {
  public static void injectFactory(ExceptionsFragment instance, InjectedFactory factory) {
    instance.factory = factory;
  }
}
