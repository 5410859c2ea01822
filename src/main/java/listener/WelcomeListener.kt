/*
 * A one-method callback; the implementer decides what a denial leads to.
 */
package listener

/** Told when the welcome screen's camera permission is denied. */
interface WelcomeListener {
    fun onPermissionDenied()
}
