/*
 * A single callback; AppComponent casts the dashboard's host activity to it.
 */
package callback

/** Told when a screen leaves the app. */
interface ExitListener {
    fun onExit()
}
