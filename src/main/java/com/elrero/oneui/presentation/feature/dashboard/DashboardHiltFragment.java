package com.elrero.oneui.presentation.feature.dashboard;

import ac.q_2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import base.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import g1.a_2;

import gb.b_2;

/**
 * Base for the dashboard fragment. It builds its component lazily and injects itself at most once
 * per instance.
 */
public abstract class DashboardHiltFragment<VB extends a_2> extends BaseFragment<VB>
    implements b_2 {
  private ContextWrapper contextWrapper;

  private boolean hasParentContext;

  private volatile FragmentComponentManager componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;

  DashboardHiltFragment(
      q_2<? super LayoutInflater, ? super ViewGroup, ? super Boolean, ? extends a_2> bindingInflater) {
    super(bindingInflater);
  }

  /**
   * Builds the wrapper only once. Later calls keep the first wrapper even if the superclass
   * context changes.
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
    // Each clone gets a fresh wrapper around the inflater's own context, separate from
    // contextWrapper.
    return result.cloneInContext(FragmentComponentManager.createContextWrapper(result, this));
  }

  /**
   * Returns the component manager, creating it once on first use.
   * This method is final.
   */
  public final FragmentComponentManager getComponentManager() {
    // Double-checked locking. The volatile read skips the lock once the manager is set, and the
    // second check stops two threads from each creating a manager.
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
      // The flag is set before injecting, so a re-entrant call cannot inject twice. If injection
      // throws, it is not retried.
      injected = true;
      ((DashboardFragmentInjector) e()).inject((DashboardFragment) gb.d_2.a(this));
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
    // Passes on the first call, when there is no wrapper yet, or when the wrapper's activity is
    // the one passed in.
    gb.c_2.d(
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
    // HasParentContext stays false until ensureContext first runs. Until then, a null superclass
    // context yields null instead of a wrapper around null.
    if (super.w() == null && !hasParentContext) {
      return null;
    }
    ensureContext();
    return contextWrapper;
          }
}
