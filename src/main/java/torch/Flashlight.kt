/*
 * Finds the first camera that reports a flash unit and switches its torch off; when no camera has
 * a flash, nothing happens.
 */
package torch

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager

object Flashlight {
    /** Turns the torch off on the camera that has a flash. */
    fun disable(context: Context) {
        val manager = context.getSystemService(CameraManager::class.java)
        manager.cameraIdList
            .firstOrNull {
                // Compared with true because the characteristic can be null.
                manager.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
            }
            ?.let { manager.setTorchMode(it, false) }
    }
}
