/*
 * Stores the given InjectedFactory directly in the fragment's factory field, null included.
 */
package com.elrero.oneui.presentation.feature.dashboard;

import dependencies.InjectedFactory;

public final class DashboardInjections {
  public static void injectFactory(DashboardFragment instance, InjectedFactory factory) {
    instance.factory = factory;
  }
}
