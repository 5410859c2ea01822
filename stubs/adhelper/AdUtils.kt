package adhelper

import android.app.Activity

/** Stand-in for the ad service's helper: there is no ad service here, so no ad is shown. */
object AdUtils {
    fun showAd(activity: Activity) {}
}
