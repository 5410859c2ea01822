package com.elrero.oneui.presentation.feature.exception

import com.elrero.oneui.databinding.ExceptionsFragmentBinding

/**
 * The exceptions screen: its title only.
 */
class ExceptionsFragment :
    ExceptionsHiltFragment<ExceptionsFragmentBinding>(ExceptionsFragmentBinding::inflate)
