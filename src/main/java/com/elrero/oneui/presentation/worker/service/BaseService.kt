/*
 * Gives services field injection from the app graph at creation, plus a binder to return on bind.
 */
package com.elrero.oneui.presentation.worker.service

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.lifecycle.LifecycleService
import base.BaseApplication

/** The services' base: the app's graph sets their fields when they are created. */
open class BaseService : LifecycleService() {
    override fun onCreate() {
        (application as BaseApplication).component.inject(this)
        super.onCreate()
    }

    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        return LocalBinder()
    }
}

class LocalBinder : Binder()
