/*
 * Stand-in for CameraManager of the barcode capture library jim.h.common.android.lib.zxing,
 * which is not served here. A plain stand-in written from the app's callers
 * (ScanningActivity, and CaptureActivity in this folder): it opens and closes the device camera
 * through android.hardware.Camera. No camera device is rebuilt and nothing is decoded.
 */
package jim.h.common.android.lib.zxing.camera;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Holds the camera used for the preview; one instance per process.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

    private static final CameraManager cameraManager = new CameraManager();

    private Camera camera;
    private boolean previewing;

    private CameraManager() {
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * Opens the camera, if not open yet, and starts its preview on the given surface.
     *
     * @throws IOException if the preview display cannot be set
     * @throws RuntimeException if the camera cannot be opened (no camera, in use, no permission)
     */
    public synchronized void open(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("No camera available");
            }
        }
        camera.setPreviewDisplay(holder);
        startPreview();
    }

    /**
     * Starts the preview if a camera is open and it is not running yet.
     */
    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            try {
                camera.startPreview();
                previewing = true;
            } catch (RuntimeException e) {
                Log.e("CameraManager", "Preview could not start", e);
            }
        }
    }

    /**
     * Stops the preview and releases the camera, if one is open.
     */
    public synchronized void close() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    /**
     * @return the camera opened for the preview, or null when none is open
     */
    public synchronized Camera getCamera() {
        return camera;
    }

    /**
     * The stand-in draws no framing rectangle, so the size is not kept.
     */
    public void setManualFramingRect(int width, int height) {
    }
}
