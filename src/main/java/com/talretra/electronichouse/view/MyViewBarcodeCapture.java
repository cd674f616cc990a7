/*
 * Runs a camera barcode scanner inside a frame that holds one full-size SurfaceView. The camera
 * opens only when two flags are both true: hasSurface, kept by the SurfaceHolder callbacks, and
 * resumed, kept by the host's onResume and onPause. Whichever of the two arrives second calls
 * initCamera. onPause stops the capture handler and closes the shared CameraManager driver, and
 * decoded results come back through handleDecode to the listener.
 */
package com.talretra.electronichouse.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.talretra.electronichouse.common.LogUtil;

import java.io.IOException;

/**
 * 条码扫描预览视图: shows the camera preview on its SurfaceView and runs the CaptureHandler /
 * DecodeThread loop while the surface exists and the host is resumed; a decoded text goes to the
 * listener the host sets.
 */
public class MyViewBarcodeCapture extends FrameLayout implements SurfaceHolder.Callback {

    /** Receives the text of a decoded barcode (on the main thread). */
    public interface OnDecodeListener {
        void onDecode(String text);
    }

    private final SurfaceView surfaceView;
    private CaptureHandler captureHandler;
    private OnDecodeListener decodeListener;
    /**
     * Set and cleared only by the surface callbacks.
     */
    private boolean hasSurface;
    /**
     * Set by onResume and cleared by onPause.
     */
    private boolean resumed;

    public MyViewBarcodeCapture(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Registering the callback is what makes surfaceCreated and surfaceDestroyed reach this
        // view.
        surfaceView.getHolder().addCallback(this);
    }

    public void setOnDecodeListener(OnDecodeListener listener) {
        this.decodeListener = listener;
    }

    /**
     * The capture state machine's handler; null while the camera is closed, so a late decode
     * result is dropped.
     */
    @Override
    public Handler getHandler() {
        // Overriding View.getHandler means any code that asks this view for its handler gets the
        // capture handler instead of the UI thread's handler.
        return captureHandler;
    }

    /** Called by CaptureHandler on a decoded frame; the bitmap is not produced (null). */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // With no listener or a null result the decode is dropped silently, and the bitmap
        // argument is never read.
        if (decodeListener != null && rawResult != null) {
            decodeListener.onDecode(rawResult.getText());
        }
    }

    /** From the host's onResume: starts scanning again if the surface is still there. */
    public void onResume() {
        resumed = true;
        if (hasSurface) {
            initCamera(surfaceView.getHolder());
        }
    }

    /** From the host's onPause: ends the decode loop and releases the camera. */
    public void onPause() {
        resumed = false;
        // The handler is stopped before the driver closes, so the decode loop ends before the
        // camera goes away.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        // The driver is closed even when no handler existed, for example when opening the camera
        // failed.
        CameraManager.get().closeDriver();
    }

    private void initCamera(SurfaceHolder holder) {
        // An existing handler means the camera is already open, so a second trigger from onResume
        // or surfaceCreated does not reopen it.
        if (captureHandler != null) {
            return;
        }
        try {
            // On failure captureHandler stays null, so the next onResume or surfaceCreated tries
            // again.
            CameraManager.get().openDriver(holder);
        } catch (IOException e) {
            LogUtil.printException(e);
            Toast.makeText(getContext(), "无法打开摄像头", Toast.LENGTH_SHORT).show();
            return;
        }
        // The handler is created only after the driver opened.
        captureHandler = new CaptureHandler(this);
        captureHandler.restartPreviewAndDecode();
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        hasSurface = true;
        if (resumed) {
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // The camera is not closed here; this flag only stops onResume from reopening it on a
        // surface that no longer exists.
        hasSurface = false;
    }
}
