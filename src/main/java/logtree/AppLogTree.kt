/*
 * Every message is written at debug level under the fixed tag OneApp.
 */
package logtree

import android.util.Log
import logging.Logs

/** Writes the app's log messages to the system log. */
class AppLogTree : Logs.Tree {
    override fun log(message: String) {
        Log.d("OneApp", message)
    }
}
