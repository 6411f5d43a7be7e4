/*
 * Stand-in for CameraManager of the barcode capture library jim.h.common.android.lib.zxing,
 * which is not served here. A plain stand-in written from the app's callers
 * (ScanningActivity, and CaptureActivity in this folder): it opens and closes the device camera
 * through android.hardware.Camera and keeps a framing rectangle. No camera device is rebuilt and
 * nothing is decoded.
 */
package jim.h.common.android.lib.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Holds the camera used for the preview. One instance per process: {@link #init(Context)} creates
 * it, {@link #get()} returns it.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();

    private static CameraManager cameraManager;

    private Context context;
    private Camera camera;
    private boolean previewing;
    private Rect framingRect;

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the shared instance once; later calls only refresh the context.
     *
     * @param context any context; its application context is kept
     */
    public static synchronized void init(Context context) {
        Context appContext = context == null ? null : context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (cameraManager == null) {
            cameraManager = new CameraManager(appContext);
        } else if (appContext != null) {
            cameraManager.context = appContext;
        }
    }

    /**
     * @return the shared instance; never null (created without a context if init was not called)
     */
    public static synchronized CameraManager get() {
        if (cameraManager == null) {
            cameraManager = new CameraManager(null);
        }
        return cameraManager;
    }

    /**
     * Opens the camera, if not open yet, and starts its preview on the given surface.
     *
     * @param holder the preview surface; may be null (the camera is then opened without a display)
     * @throws IOException if the preview display cannot be set
     * @throws RuntimeException if the camera cannot be opened (no camera, in use, no permission)
     */
    public synchronized void open(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            Camera opened = Camera.open();
            if (opened == null) {
                throw new RuntimeException("No camera available");
            }
            camera = opened;
        }
        if (holder != null) {
            camera.setPreviewDisplay(holder);
        }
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
                Log.e(TAG, "Preview could not start", e);
            }
        }
    }

    /**
     * Stops the preview and releases the camera. Safe to call when nothing is open.
     */
    public synchronized void close() {
        if (camera == null) {
            return;
        }
        try {
            if (previewing) {
                camera.stopPreview();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Preview could not stop", e);
        } finally {
            try {
                camera.release();
            } catch (RuntimeException e) {
                Log.e(TAG, "Camera could not be released", e);
            }
            previewing = false;
            camera = null;
        }
    }

    /**
     * @return the camera opened for the preview, or null when none is open
     */
    public synchronized Camera getCamera() {
        return camera;
    }

    /**
     * Keeps a framing rectangle of the given size, centred on the screen (at the top left corner
     * when the screen size is unknown). Negative sizes count as 0.
     */
    public synchronized void setManualFramingRect(int width, int height) {
        int w = Math.max(0, width);
        int h = Math.max(0, height);
        int left = 0;
        int top = 0;
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            left = Math.max(0, (dm.widthPixels - w) / 2);
            top = Math.max(0, (dm.heightPixels - h) / 2);
        }
        framingRect = new Rect(left, top, left + w, top + h);
    }
}
