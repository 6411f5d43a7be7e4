/*
 * Stand-in for CaptureActivity of the barcode capture library jim.h.common.android.lib.zxing,
 * which is not served here. A plain stand-in written from the app's callers (ScanningActivity
 * extends it; MainActivity, NewDocumentActivity, ItemActivity and StockActivity pass it the
 * "SCAN_FORMATS" extra): it builds its views in code, opens and closes the camera through
 * CameraManager and receives decodes in handleDecode. No camera device is rebuilt and nothing is
 * decoded here; a decoded barcode is whatever a caller hands to handleDecode.
 */
package jim.h.common.android.lib.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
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

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import jim.h.common.android.lib.zxing.camera.CameraManager;

/**
 * Scanner screen: a camera preview with a viewfinder, a status line and a scan button.
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    /** Intent extra: comma list of {@link BarcodeFormat} names; absent or null means the defaults. */
    private static final String SCAN_FORMATS = "SCAN_FORMATS";

    /** Formats used when the intent names none. */
    private static final Set<BarcodeFormat> DEFAULT_FORMATS = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.PDF_417, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93));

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
    private Collection<BarcodeFormat> decodeFormats = DEFAULT_FORMATS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraManager.init(getApplication() != null ? getApplication() : this);
        decodeFormats = parseFormats(getIntent() == null ? null : getIntent().getStringExtra(SCAN_FORMATS));
        buildViews();
        hasSurface = false;
        toolbar = null;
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

    /**
     * Reads a comma list of format names. Unknown names are logged and skipped; null, blank or a
     * list with no known name gives the default formats.
     */
    private static Collection<BarcodeFormat> parseFormats(String formats) {
        if (formats == null || formats.trim().isEmpty()) {
            return DEFAULT_FORMATS;
        }
        EnumSet<BarcodeFormat> result = EnumSet.noneOf(BarcodeFormat.class);
        for (String name : formats.split(",")) {
            String trimmed = name.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            try {
                result.add(BarcodeFormat.valueOf(trimmed));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Unknown barcode format: " + trimmed);
            }
        }
        return result.isEmpty() ? DEFAULT_FORMATS : Collections.unmodifiableSet(result);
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
        SurfaceHolder holder = surfaceView == null ? null : surfaceView.getHolder();
        if (!hasSurface && holder != null && isSurfaceValid(holder)) {
            // The surface may have come up while a subclass held surfaceCreated back.
            hasSurface = true;
        }
        if (hasSurface && holder != null) {
            initCamera(holder);
        }
        resetStatusView();
    }

    private static boolean isSurfaceValid(SurfaceHolder holder) {
        try {
            Surface surface = holder.getSurface();
            return surface != null && surface.isValid();
        } catch (RuntimeException e) {
            return false;
        }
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
     * Shows the status line and the viewfinder.
     */
    protected void resetStatusView() {
        if (statusView != null) {
            statusView.setVisibility(View.VISIBLE);
        }
        if (viewfinderView != null) {
            viewfinderView.setVisibility(View.VISIBLE);
        }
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
