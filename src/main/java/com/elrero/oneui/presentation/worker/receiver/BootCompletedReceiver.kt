package com.elrero.oneui.presentation.worker.receiver

import android.content.Context
import android.content.Intent
import datastore.DataStoreManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ua.BootStarter
import va.BaseReceiver

class BootCompletedReceiver : BaseReceiver() {
    lateinit var dataStoreManager: DataStoreManager

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        CoroutineScope(Dispatchers.IO).launch {
            // Starts BootStarter each time the flow emits true; a false value or a null context
            // starts nothing.
            dataStoreManager.settings().bootCompletedFlow().collectLatest { isBootCompleted ->
                if (isBootCompleted) context?.let { BootStarter.start(it) }
            }
        }
    }
}
