/*
 * Runs the capture state machine on this handler's thread, while frames are decoded on a
 * DecodeThread. The constructor starts the camera preview and the decode thread.
 * restartPreviewAndDecode then moves from SUCCESS to PREVIEW and asks the camera for a frame,
 * delivered to the decode thread's handler. The decode thread answers with decode_succeeded, which
 * hands the Result to the capture view, or with decode_failed, which requests the next frame.
 * Meanwhile auto_focus messages keep refocusing only during PREVIEW, and quitSynchronously ends
 * the cycle and waits for the decode thread to stop.
 */
package com.talretra.electronichouse.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.talretra.electronichouse.R;
import com.talretra.electronichouse.common.LogUtil;

/**
 * This class handles all the messaging which comprises the state machine for capture.
 *
 */
public final class CaptureHandler extends Handler {

    private final MyViewBarcodeCapture capture;
    private final DecodeThread decodeThread;
    private State state;

    CaptureHandler(MyViewBarcodeCapture capture) {

        CameraManager.get().startPreview();

        this.capture = capture;
        decodeThread = new DecodeThread(capture);
        decodeThread.start();

        // Starting in SUCCESS lets the first restartPreviewAndDecode call pass its guard and begin
        // decoding.
        state = State.SUCCESS;
    }

    public void quitSynchronously() {
        // DONE is set first so that a late auto_focus message does not refocus and
        // restartPreviewAndDecode is blocked while shutting down.
        state = State.DONE;
        CameraManager.get().stopPreview();

        Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {

            // Waits until the decode thread's looper exits on the quit message; an interrupt only
            // ends the wait early.
            decodeThread.join();
        } catch (InterruptedException e) {
            // continue
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(R.id.decode_succeeded);
        // Removal comes after the join because the decode thread can still post an outcome until
        // it stops.
        removeMessages(R.id.decode_failed);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.auto_focus) {
            // 仍在预览中时继续请求自动对焦
            if (state == State.PREVIEW) {
                CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            // Leaving PREVIEW ends the auto_focus chain and lets a later restart request pass the
            // SUCCESS guard.
            state = State.SUCCESS;
            capture.handleDecode((Result) message.obj, null);
        } else if (message.what == R.id.decode_failed) {
            // After a failed frame the decode thread's handler is passed to requestPreviewFrame
            // again, keeping the decode cycle going.
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        } else if (message.what == R.id.return_scan_result) {
            LogUtil.info("handleMessage what == R.id.return_scan_result finish");

        } else if (message.what == R.id.launch_product_query) {

            String url = (String) message.obj;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            LogUtil.info("handleMessage what == R.id.launch_product_query start url activity view");

        }
    }

    /**
     * 成功状态下重新开始预览解码并请求自动对焦
     */
    public void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            CameraManager.get().requestAutoFocus(this, R.id.auto_focus);

        }
    }

    public void requestAutoFocus() {
        removeMessages(R.id.auto_focus);//先清空auto_focus消息

        CameraManager.get().requestAutoFocus(this, R.id.auto_focus);//发auto_focus消息
    }

    public void stopPreview() {
        removeMessages(R.id.auto_focus);


        CameraManager.get().e();
    }

    public void setStateSuccess() {
        // Puts the machine back in SUCCESS so the next restartPreviewAndDecode call starts a new
        // decode cycle.
        state = State.SUCCESS;
    }

    /**
     * PREVIEW means frames are being decoded, SUCCESS means idle after start-up or after a result,
     * and DONE means shut down. Only PREVIEW keeps refocusing, and only SUCCESS can restart
     * decoding.
     */
    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

}
