/*
 * Stand-in for CaptureActivity of the barcode capture library jim.h.common.android.lib.zxing,
 * which is not served here. A plain stand-in written from the app's callers (ScanningActivity
 * extends it): it builds its views in code, opens and closes the camera through
 * CameraManager and receives decodes in handleDecode. No camera device is rebuilt and nothing is
 * decoded here; a decoded barcode is whatever a caller hands to handleDecode.
 */
package jim.h.common.android.lib.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.Result;

import java.io.IOException;

import jim.h.common.android.lib.zxing.camera.CameraManager;

/**
 * Scanner screen: a camera preview with a viewfinder, a status line and a scan button.
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    /** Status line under the preview. */
    protected TextView statusView;
    /** Drawn over the preview where the barcode should be held. */
    protected View viewfinderView;
    /** Button that asks for the next scan. */
    protected Button startScan;
    /** Always null here: the app's theme keeps its window action bar. */
    protected Toolbar toolbar;

    private SurfaceView surfaceView;
    private boolean hasSurface;
    private boolean resumed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildViews();
    }

    private void buildViews() {
        FrameLayout root = new FrameLayout(this);

        surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);

        viewfinderView = new View(this);
        viewfinderView.setBackgroundColor(Color.TRANSPARENT);
        root.addView(viewfinderView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setGravity(Gravity.CENTER_HORIZONTAL);
        bottom.setBackgroundColor(0x80000000);

        statusView = new TextView(this);
        statusView.setTextColor(Color.WHITE);
        statusView.setGravity(Gravity.CENTER);
        bottom.addView(statusView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        startScan = new Button(this);
        startScan.setText("Scan");
        bottom.addView(startScan, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        root.addView(bottom, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        initOnResume();
    }

    /**
     * Opens the camera once the preview surface exists (otherwise surfaceCreated does it) and
     * shows the status views.
     */
    protected void initOnResume() {
        if (hasSurface) {
            initCamera(surfaceView.getHolder());
        }
        resetStatusView();
    }

    @Override
    protected void onPause() {
        resumed = false;
        CameraManager.get().close();
        super.onPause();
    }

    /**
     * Opens the camera and starts its preview on the surface. A failure is logged, the activity
     * stays open.
     */
    public void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().open(surfaceHolder);
        } catch (IOException e) {
            Log.w(TAG, "Camera preview could not be set", e);
        } catch (RuntimeException e) {
            Log.w(TAG, "Camera could not be opened", e);
        }
    }

    /**
     * Shows the status views again; subclasses (ScanningActivity) do it.
     */
    protected void resetStatusView() {
    }

    /**
     * Called with a decoded barcode. Subclasses act on it; here nothing happens and the activity
     * stays open.
     *
     * @param rawResult the decoded contents, may be null
     * @param barcode   the image it was decoded from, may be null
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // Nothing to do in the stand-in.
    }

    /**
     * Gets ready for the next barcode: the status views are shown again and the preview keeps
     * running (restarted if it was stopped while the camera is still open).
     */
    public void startNewscan() {
        resetStatusView();
        CameraManager.get().startPreview();
    }

    /**
     * Closes the camera. The activity itself stays until it is finished.
     */
    public void finishActivity() {
        CameraManager.get().close();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            if (resumed) {
                initCamera(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Nothing to do: the preview follows the surface.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
