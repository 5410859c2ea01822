/*
 * Base class that hooks an exceptions fragment into Hilt. On attach it wraps the host context,
 * lazily creates one FragmentComponentManager, and injects the concrete ExceptionsFragment through
 * the ExceptionsFragmentInjector view of the generated component. After that, getContext and
 * onGetLayoutInflater return wrapped contexts, and ViewModels come from Hilt's fragment factory.
 * The wrapper, the manager and the injected flag are each set once and never reset.
 */
package com.elrero.oneui.presentation.feature.exception;

import kotlin.jvm.functions.Function3;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import base.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import androidx.viewbinding.ViewBinding;

public abstract class ExceptionsHiltFragment<VB extends ViewBinding> extends BaseFragment<VB>
    implements dagger.hilt.internal.GeneratedComponentManager<Object> {
  /**
   * Created once by ensureContext and returned by getContext after that.
   */
  private ContextWrapper contextWrapper;

  private boolean disableGetContextFix;

  /**
   * Volatile so the double-checked locking in getComponentManager hands other threads a fully
   * constructed manager.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentLock = new Object();

  /**
   * Set before injecting, so a later onAttach from either overload skips injection.
   */
  private boolean injected = false;

  ExceptionsHiltFragment(
      Function3<? super LayoutInflater, ? super ViewGroup, ? super Boolean, ? extends ViewBinding> bindingInflater) {
    // Package-private constructor; only subclasses in this package can extend the class, and the
    // inflater function passes through to the base class.
    super(bindingInflater);
  }

  private void ensureContext() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  /**
   * Returns the cloned LayoutInflater with the contextWrapper added by
   * {@link FragmentComponentManager}
   */
  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater result = super.onGetLayoutInflater(savedInstanceState);
    return result.cloneInContext(FragmentComponentManager.createContextWrapper(result, this));
  }

  /**
   * Returns the component manager, creating it once on first use.
   * This method is final.
   */
  public final FragmentComponentManager getComponentManager() {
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
      injected = true;
      ((ExceptionsFragmentInjector) generatedComponent()).inject((ExceptionsFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      // The superclass default factory is passed to Hilt's fragment factory as its delegate.
      return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
          }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Any wrapper from an earlier attach must point to the same activity, since it is never
    // rebuilt; a different activity makes checkState fail.
    dagger.hilt.internal.Preconditions.checkState(
        contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureContext();
    inject();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureContext();
    inject();
  }

  @Override
  public Context getContext() {
    // Null comes back only while disableGetContextFix is false, which includes every call before
    // ensureContext has run.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    ensureContext();
    return contextWrapper;
          }
}
