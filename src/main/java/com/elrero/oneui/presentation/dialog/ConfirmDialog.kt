/*
 * Shows a two-button confirm dialog whose texts travel in the fragment arguments, while the OK
 * action is held in a plain field set by newInstance.
 */
package com.elrero.oneui.presentation.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/**
 * A title, a message and two buttons: OK runs onConfirm, Cancel only closes the dialog.
 */
class ConfirmDialog : DialogFragment() {
    private var onConfirm: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if arguments were never set; newInstance always sets them.
        val arguments = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(arguments.getString(TITLE))
            .setMessage(arguments.getString(MESSAGE))
            .setPositiveButton(arguments.getString(OK)) { _, _ -> onConfirm() }
            .setNegativeButton(arguments.getString(CANCEL), null)
            .create()
    }

    companion object {
        /**
         * These Bundle keys are shared by newInstance and onCreateDialog; renaming one side alone
         * loses that text.
         */
        private const val TITLE = "title"
        private const val MESSAGE = "message"
        private const val OK = "ok"
        private const val CANCEL = "cancel"

        fun newInstance(
            title: String,
            message: String,
            ok: String,
            cancel: String,
            onConfirm: () -> Unit
        ) = ConfirmDialog().apply {
            // The texts go in the arguments so the system can restore them when it re-creates the
            // dialog.
            arguments = bundleOf(TITLE to title, MESSAGE to message, OK to ok, CANCEL to cancel)
            this.onConfirm = onConfirm
        }
    }
}
