/*
 * Settings screen that, after the base view setup runs, binds four option rows so each tap calls
 * its matching SettingsActions function with the fragment's context.
 */
package com.elrero.oneui.presentation.feature.setting

import com.elrero.oneui.databinding.SettingFragmentBinding
import com.elrero.oneui.util.SettingsActions
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SettingFragment : SettingHiltFragment<SettingFragmentBinding>(SettingFragmentBinding::inflate) {

    override fun initViews() {
        super.initViews()
        // Each listener fetches the context at tap time, and requireContext throws if the fragment
        // is not attached then.
        binding.optionOne.setOnClickListener {
            SettingsActions.openOne(requireContext())
        }
        binding.optionTwo.setOnClickListener {
            SettingsActions.openTwo(requireContext())
        }
        binding.optionThree.setOnClickListener {
            SettingsActions.openThree(requireContext())
        }
        binding.optionFour.setOnClickListener {
            SettingsActions.openFour(requireContext())
        }
    }

}
