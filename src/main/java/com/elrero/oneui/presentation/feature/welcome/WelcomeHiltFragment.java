/*
 * Base class that hooks a welcome fragment into Hilt. On attach it wraps the host context, lazily
 * creates one FragmentComponentManager, and injects the concrete WelcomeFragment through the
 * WelcomeFragmentInjector view of the generated component. After that, getContext and
 * onGetLayoutInflater hand out wrapped contexts, and ViewModels go through Hilt's fragment
 * factory. The wrapper, the manager and the injected flag are each set once and never reset.
 */
package com.elrero.oneui.presentation.feature.welcome;

import kotlin.jvm.functions.Function3;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import common.BaseBindingFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import androidx.viewbinding.ViewBinding;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class WelcomeHiltFragment<VB extends ViewBinding> extends BaseBindingFragment<VB>
    implements GeneratedComponentManager<Object> {
  /**
   * Assigned once by ensureContext and returned by every later getContext call.
   */
  private ContextWrapper contextWrapper;

  private boolean disableGetContextFix;

  /**
   * Volatile so the double-checked creation in getComponentManager gives other threads a fully
   * constructed manager.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentLock = new Object();

  /**
   * Set before injection, so any later onAttach, through either overload, does not inject again.
   */
  private boolean injected = false;

  WelcomeHiltFragment(
      Function3<? super LayoutInflater, ? super ViewGroup, ? super Boolean, ? extends ViewBinding> bindingInflater) {
    // Package-private, so only subclasses in this package can extend it; the binding inflater
    // function is forwarded unchanged to the base class.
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
      ((WelcomeFragmentInjector) generatedComponent()).inject((WelcomeFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      // The superclass default factory becomes the delegate of Hilt's fragment factory.
      return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
          }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A wrapper from an earlier attach must resolve to this same activity, because it is never
    // rebuilt; a different activity fails checkState.
    Preconditions.checkState(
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
    // disableGetContextFix is false until the wrapper is first built, so a null superclass context
    // returns null at that stage.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    ensureContext();
    return contextWrapper;
          }
}
