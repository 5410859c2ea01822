/*
 * Runs the welcome screen's camera-permission step and moves to the app destination, popping back
 * to the dashboard, once permission is held. A click stamps the time and either requests CAMERA
 * or, if permission is held and onboarding is done, navigates. A refused request opens a dialog
 * leading to system settings or reports denial to the listener. The return from settings is
 * checked again. An activity-wide permission state also navigates or reveals a warning.
 */
package com.elrero.oneui.presentation.feature.welcome

import android.Manifest
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.bluechip.screen.distance.R
import com.elrero.oneui.databinding.WelcomeFragmentBinding
import com.elrero.oneui.presentation.base.OneUIViewModel
import com.elrero.oneui.presentation.dialog.ConfirmDialog
import com.elrero.oneui.util.createSettingsIntent
import com.elrero.oneui.util.hasCameraPermission
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collectLatest
import listener.WelcomeListener

@AndroidEntryPoint
class WelcomeFragment : WelcomeHiltFragment<WelcomeFragmentBinding>(WelcomeFragmentBinding::inflate) {

    /**
     * Click time in milliseconds; it stays 0 until the first click, so a result that comes without
     * a click never counts as a fast denial.
     */
    private var permissionRequestTime: Long = 0
    // ======================= VIEWMODEL =======================
    private val sharedViewModel: OneUIViewModel by activityViewModels()
    /**
     * Scoped to this fragment, while sharedViewModel is shared by every fragment of the host
     * activity.
     */
    private val welcomeViewModel by viewModels<WelcomeViewModel>()
    // ======================= NAV LISTENER =======================
    lateinit var listener: WelcomeListener

    // Camera permission launcher
    private val cameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            onPermissionResult(isGranted)
        }

    /**
     * listener must be assigned before any denial arrives, since both denial branches call it.
     */
    private fun onPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            navigateTo(
                actionId = R.id.action_to_app,
                popUpTo = R.id.dashboardFragment
            )
            welcomeViewModel.setPermissionGranted(true)
        } else {
            // Check if it was a rapid denial (permanent denial)
            val currentTime = System.currentTimeMillis()
            val timeDiff = currentTime - permissionRequestTime

            // A result this soon after the click is taken to mean no system prompt appeared. A
            // click at 1000 and a result at 1120 give 120, so the dialog opens; a result at 3000
            // gives 2000, and only the denial is reported.
            if (timeDiff < 350) {
                ConfirmDialog.newInstance(
                    getString(R.string.permission),
                    getString(R.string.guide_to_grant_permission_again),
                    getString(R.string.ok),
                    getString(R.string.cancel)
                ) {
                    // Denial is reported as soon as settings opens, before the user comes back;
                    // onSettingsResult handles the return.
                    settingsLauncher.launch(requireContext().createSettingsIntent()) //Guide to setting
                    listener.onPermissionDenied()
                }.show(childFragmentManager, "ConfirmDialog")
            } else {
                listener.onPermissionDenied()
            }
        }
    }

    // Settings launcher for handling settings result
    private val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onSettingsResult(result)
        }

    private fun onSettingsResult(result: androidx.activity.result.ActivityResult) {
        // Check if permission is now granted after returning from settings
        if (requireContext().hasCameraPermission() && !welcomeViewModel.isOnboardingDone()) {
            // Setting the flag first means later returns from settings fail the check above and do
            // not navigate again.
            welcomeViewModel.setOnboardingDone(true)
            navigateTo(
                actionId = R.id.action_to_app,
                popUpTo = R.id.dashboardFragment
            )
        }
    }

    /**
     * If permission is already held but onboarding is not done, a click does nothing.
     */
    private fun onPermissionButtonClick(view: View) {
        permissionRequestTime = System.currentTimeMillis()

        if (!requireContext().hasCameraPermission()) {
            // Launch the permission request
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        } else {
            if (welcomeViewModel.isOnboardingDone()) {
                navigateTo(
                    actionId = R.id.action_to_app,
                    popUpTo = R.id.dashboardFragment
                )
            }

        }
    }

    override fun initListeners() {
        super.initListeners()
        // ============= PERMISSION BUTTON CLICK =============
        binding.permissionButton.setOnClickListener(this::onPermissionButtonClick)
    }

    override fun onDataReady() {
        super.onDataReady()

        // collectLatest drops work for an older value when a newer one arrives. Every true value
        // navigates, and every false value shows the warning, which nothing here hides again.
        launchOnLifecycle {
            sharedViewModel.permissionState.asFlow().collectLatest { hasPermission ->
                if (hasPermission) {
                    navigateTo(
                        actionId = R.id.action_to_app,
                        popUpTo = R.id.dashboardFragment
                    )
                } else {
                    binding.welcomeWarningContainer.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Marks the welcome screen as shown each time views are set up, after the base setup.
     */
    override fun initViews() {
        super.initViews()
        // Creating the view model runs its startup bookkeeping.
        welcomeViewModel.welcomeShown = true
    }
}
