/*
 * Fields are injected inside onReceive, so a subclass can use them only after calling
 * super.onReceive; an application that is not a BaseApplication makes the cast throw.
 */
package va

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import base.BaseApplication

/** The receivers' base: the app's graph sets their fields when a broadcast arrives. */
open class BaseReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        (context!!.applicationContext as BaseApplication).component.inject(this)
    }
}
