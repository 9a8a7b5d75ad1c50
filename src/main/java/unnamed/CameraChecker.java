/*
 * Decides whether a usable camera exists by first looking for a back or front camera and then
 * actually opening one, and keeps the last answer in a static field. getCachedAvailable returns
 * null until checkCameraAvailable has run.
 */
package unnamed;

import android.hardware.Camera;
import android.os.Build;

public final class CameraChecker {
    private static Boolean cachedAvailable = null;

    /**
     * Any exception yields false, including the one a still-null camera causes at setParameters.
     * The finally block releases whatever camera was opened.
     */
    private static boolean canOpenCamera() {
        Camera camera = null;
        try {
            camera = Camera.open();
            if (camera == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                camera = Camera.open(0);
            }
            camera.setParameters(camera.getParameters());
            return true;
        } catch (Exception e) {
            Logger.infoThrowable(e);
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
        return false;
    }

    private static boolean hasCameraFacing(int cameraFacing) {
        // Below Gingerbread no camera info is queried, so the result is false and
        // checkCameraAvailable reports no camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            int cameraCount = Camera.getNumberOfCameras();

            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraFacing == cameraInfo.facing) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean checkCameraAvailable() {
        cachedAvailable = hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK) || hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);

        if (cachedAvailable) {
            cachedAvailable = canOpenCamera();
        }

        Logger.info(cachedAvailable);
        return cachedAvailable;
    }

    public static Boolean getCachedAvailable() {
        return cachedAvailable;
    }
}
