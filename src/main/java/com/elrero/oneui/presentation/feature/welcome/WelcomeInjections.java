/*
 * Stores the given InjectedFactory directly in the fragment's factory field, null included.
 */
package com.elrero.oneui.presentation.feature.welcome;

import dependencies.InjectedFactory;

public final class WelcomeInjections {
	public static void injectFactory(WelcomeFragment instance, InjectedFactory factory) {
		instance.factory = factory;
	}
}
