package com.elrero.oneui.presentation.worker.receiver

import android.content.Context
import android.content.Intent
import datastore.DataStoreManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import ua.BootStarter
import va.BaseReceiver

class BootCompletedReceiver : BaseReceiver() {
    lateinit var dataStoreManager: DataStoreManager

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        val result = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            // Starts BootStarter once if the stored value is true; a false value or a null context
            // starts nothing.
            val isBootCompleted = dataStoreManager.settings().bootCompletedFlow().first()
            if (isBootCompleted) context?.let { BootStarter.start(it) }
            result.finish()
        }
    }
}
