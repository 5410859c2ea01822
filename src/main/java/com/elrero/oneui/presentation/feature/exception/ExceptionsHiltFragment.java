package com.elrero.oneui.presentation.feature.exception;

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

/**
 * Base for the exceptions fragment. It builds its component lazily and injects itself at most once
 * per instance.
 */
public abstract class ExceptionsHiltFragment<VB extends a_2> extends BaseFragment<VB>
    implements gb.b_2 {
  private ContextWrapper contextWrapper;

  private boolean hasParentContext;

  private volatile FragmentComponentManager componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;

  ExceptionsHiltFragment(
      q_2<? super LayoutInflater, ? super ViewGroup, ? super Boolean, ? extends a_2> bindingInflater) {
    super(bindingInflater);
  }

  /**
   * The first wrapper is kept. Later calls do nothing, even if the superclass context has changed.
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
    // Every clone is wrapped anew around the inflater's context. The cached contextWrapper is not
    // reused here.
    return result.cloneInContext(FragmentComponentManager.createContextWrapper(result, this));
  }

  /**
   * Returns the component manager, creating it once on first use.
   * This method is final.
   */
  public final FragmentComponentManager getComponentManager() {
    // The volatile field plus a recheck under componentLock ensure that only one manager is ever
    // created.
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
      // Set first so a nested call during injection returns early. A failed injection is not
      // attempted again.
      injected = true;
      ((ExceptionsFragmentInjector) e()).inject((ExceptionsFragment) gb.d_2.a(this));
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
    // A second attach is accepted only when it comes with the same activity the existing wrapper
    // belongs to.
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
    // Null comes back only while hasParentContext is false, which includes every call before
    // ensureContext has run.
    if (super.w() == null && !hasParentContext) {
      return null;
    }
    ensureContext();
    return contextWrapper;
          }
}
