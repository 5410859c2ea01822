/*
 * Hilt-injected view model for the settings screen, adding nothing to BaseViewModel.
 */
package com.elrero.oneui.presentation.feature.setting

import com.elrero.oneui.presentation.base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class SettingViewModel @Inject constructor() : BaseViewModel() {

}
