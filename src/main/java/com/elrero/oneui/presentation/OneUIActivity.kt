/*
 * Hosts the navigation graph, binds the bottom navigation view to its controller and, on each
 * destination change, logs some screens and sets that view's visibility. After onCreate wires this
 * up, the activity utility runs on every resume, each pause shows an ad when the settings flow
 * holds true, and the exit and welcome callbacks finish the activity or set the permission state
 * to false.
 */
package com.elrero.oneui.presentation

import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.Navigation
import androidx.navigation.ui.NavigationUI
import com.bluechip.screen.distance.R
import com.elrero.oneui.databinding.ActivityOneUiBinding
import com.elrero.oneui.presentation.base.OneUIViewModel
import ads.AdManager
import utils.ActivityUtils
import kotlinx.coroutines.launch
import helper.NavigationHelper
import adhelper.AdUtils
import app.AppInstance
import callback.ExitListener
import listener.WelcomeListener

open class OneUIActivity : BaseActivity<ActivityOneUiBinding>(
    ActivityOneUiBinding::inflate
), ExitListener, WelcomeListener {


    /**
     * The getter returns null on every read.
     */
    val adManager: AdManager?
        get() = null
    val viewModel: OneUIViewModel by viewModels()
    private val topLevelDestinations = setOf(R.id.welcomeFragment)
    val navController
        get() = Navigation.findNavController(this, R.id.nav_host_fragment)
    lateinit var navigationHelper: NavigationHelper

    private val instanceLazy by lazy { AppInstance.newInstance() }


    /**
     * Only the dashboard and exceptions destinations log a SCREEN event; any other id logs
     * nothing.
     */
    private fun logScreenView(destinationId: Int) {
        when (destinationId) {
            R.id.dashboardFragment -> {
                viewModel.logEvent(
                    "SCREEN",
                    bundleOf("FROM" to "DASHBOARD")
                )
            }

            R.id.exceptionsFragment -> {
                viewModel.logEvent(
                    "SCREEN",
                    bundleOf("FROM" to "EXCEPTION")
                )
            }
        }
    }

    private fun onNavDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        logScreenView(destination.id)
        // With one id in the set, the size check is false, so the bottom navigation stays hidden
        // on every destination.
        val showBottomNav =
            destination.id in topLevelDestinations && topLevelDestinations.size > 1
        binding.navView.isVisible = showBottomNav
    }

    private fun configData() {
        lifecycleScope.launch{
            launch {
                // The block starts each time the activity reaches RESUMED and is cancelled when it
                // leaves that state, so execute runs again on every resume.
                repeatOnLifecycle(Lifecycle.State.RESUMED){
                    ActivityUtils.from(this@OneUIActivity).execute()
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NavigationUI.setupWithNavController(binding.navView, navController)
        // The nav controller also calls the listener at once for the current destination, so the
        // first screen is logged too.
        navController.addOnDestinationChangedListener(::onNavDestinationChanged)
        configData()

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        if (viewModel.settings().flow().value) {
            AdUtils.showAd(this@OneUIActivity)
        }
    }

    override fun onExit() {
        finish()
    }

    // A false state makes the welcome screen show its warning.
    override fun onPermissionDenied() {
        viewModel.permissionState.value = false
    }
}
