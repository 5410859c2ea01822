package com.elrero.oneui.presentation.feature.welcome;

import ac.q_2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import common.BaseBindingFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import g1.a_2;

import gb.b_2;
import gb.c_2;
import gb.d_2;

/**
 * Base for the welcome fragment. It creates its component on first use and injects at most once.
 */
public abstract class WelcomeHiltFragment<VB extends a_2> extends BaseBindingFragment<VB>
    implements b_2 {
  private ContextWrapper contextWrapper;

  private boolean hasParentContext;

  private volatile FragmentComponentManager componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;

  WelcomeHiltFragment(
      q_2<? super LayoutInflater, ? super ViewGroup, ? super Boolean, ? extends a_2> bindingInflater) {
    super(bindingInflater);
  }

  /**
   * Only the first call builds the wrapper, because nothing sets contextWrapper back to null.
   */
  private void ensureContext() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.w(), this);
      hasParentContext = ab.a_2.a(super.w());
    }
  }

  /**
   * Returns the cloned LayoutInflater with the contextWrapper added by
   * {@link FragmentComponentManager}
   */
  @Override
  public LayoutInflater C0(Bundle savedInstanceState) {
    LayoutInflater result = super.C0(savedInstanceState);
    // Wraps the inflater's own context in a fresh wrapper on every clone.
    return result.cloneInContext(FragmentComponentManager.createContextWrapper(result, this));
  }

  /**
   * Returns the component manager, creating it once on first use.
   * This method is final.
   */
  public final FragmentComponentManager getComponentManager() {
    // Double-checked locking on a volatile field. At most one manager exists per fragment, even
    // under concurrent first calls.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates a {@link FragmentComponentManager} for this fragment.
   */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  protected void inject() {
    if (!injected) {
      // The flag is set ahead of injection, so re-entry is harmless. After a throw, injection is
      // skipped from then on.
      injected = true;
      ((WelcomeFragmentInjector) e()).inject((WelcomeFragment) d_2.a(this));
    }
  }

  @Override
  public final Object e() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory k() {
      return db.a_2.b(this, super.k());
          }

  @Override
  public void p0(Activity activity) {
    super.p0(activity);
    ContextWrapper wrappedContext = contextWrapper;
    // Fails when a wrapper already exists for a different activity than the one given.
    c_2.d(
        wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureContext();
    inject();
  }

  @Override
  public void q0(Context context) {
    super.q0(context);
    ensureContext();
    inject();
  }

  @Override
  public Context w() {
    // HasParentContext is false until the wrapper is first built, so a null superclass context
    // returns null at that stage.
    if (super.w() == null && !hasParentContext) {
      return null;
    }
    ensureContext();
    return contextWrapper;
          }
}
