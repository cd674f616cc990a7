/*
 * Stand-in for the camera manager of ZXing's Android app (the CameraManager singleton of the Barcode
 * Scanner client, not part of ZXing core and served by no registry), holding only the members the app
 * calls, plus the driver open/close its host needs. It drives android.hardware.Camera.
 */
package com.google.zxing.client.android.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Camera manager: opens the back camera onto a SurfaceHolder, runs the preview, hands single preview
 * frames to a decode handler and cycles auto focus.
 */
public final class CameraManager {

    private static final String TAG = "CameraManager";
    /** Pause between the end of one auto focus and the message asking for the next. */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    private static CameraManager cameraManager;

    private Camera camera;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            Handler handler = previewHandler;
            previewHandler = null;
            if (handler == null || data == null) {
                return;
            }
            Camera.Size size = cam.getParameters().getPreviewSize();
            handler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera cam) {
            Handler handler = autoFocusHandler;
            autoFocusHandler = null;
            if (handler != null) {
                handler.sendMessageDelayed(handler.obtainMessage(autoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
            }
        }
    };

    private CameraManager() {
    }

    /** The single camera manager. */
    public static synchronized CameraManager get() {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
        return cameraManager;
    }

    /**
     * Opens the back camera (once) and shows its preview on the holder's surface, turned for the
     * portrait screen the decoder expects (it turns each frame back by 90 degrees).
     *
     * @throws IOException when there is no camera or the surface can't take the preview
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                throw new IOException("camera unavailable", e);
            }
            if (camera == null) {
                throw new IOException("no back-facing camera");
            }
        }
        // Camera parameters stay at the camera's defaults here, unlike ZXing's manager, which sets
        // the preview size and other parameters when it opens the driver.
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(holder);
    }

    /** Releases the camera; stops the preview first if it still runs. */
    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Starts the preview. */
    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /** Stops the preview and drops pending frame and focus requests. */
    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        previewHandler = null;
        autoFocusHandler = null;
    }

    /**
     * The second no-argument stop, under the name the app calls (its real name is not known):
     * stops the preview, as stopPreview() does.
     */
    public synchronized void e() {
        stopPreview();
    }

    /**
     * Asks for the next preview frame: it arrives at the handler as message what with
     * arg1 = width, arg2 = height, obj = the NV21 bytes.
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * Focuses once; when focusing ends the handler gets message what after
     * AUTO_FOCUS_INTERVAL_MS, with obj = whether focus succeeded.
     */
    public synchronized void requestAutoFocus(Handler handler, int what) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = what;
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                // A low-level camera fault: the auto focus cycle ends here, the preview goes on.
                autoFocusHandler = null;
                Log.w(TAG, "auto focus failed", e);
            }
        }
    }

    /**
     * Luminance source over a whole YUV frame; null when the data is shorter than
     * width * height.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        // Covers the whole frame, unlike ZXing's manager, which crops the source to its framing
        // rectangle.
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
}
