/*
 * Hands blocks either to the main looper or to one background thread shared by every caller.
 */
package utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

object ThreadUtils {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun runOnMainThread(block: () -> Unit) {
        // Posts even when already on the main thread, so the block runs after the current message.
        mainHandler.post { block() }
    }
}

/** Runs blocks off the main thread, one after another. */
object TaskUtils {
    private val executor = Executors.newSingleThreadExecutor()

    fun execute(block: () -> Unit) {
        executor.execute { block() }
    }
}
