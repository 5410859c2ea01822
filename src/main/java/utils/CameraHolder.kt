/*
 * Opens the front camera through the legacy Camera API and returns null rather than throwing.
 */
package utils

import android.hardware.Camera

object CameraHolder {
    /** The front camera, opened; null when there is none or it can't be opened. */
    fun open(): Camera? {
        val info = Camera.CameraInfo()
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Only the first front camera is tried; if opening it throws, null is returned
                // without trying another.
                return try {
                    Camera.open(id)
                } catch (e: RuntimeException) {
                    null
                }
            }
        }
        return null
    }
}
