/*
 * Runs a looper thread that hosts a DecodeHandler; getHandler blocks callers on a one-count latch
 * until run has created that handler.
 */
package com.talretra.electronichouse.view;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * 解码线程
 *
 */
public class DecodeThread extends Thread {

    private final MyViewBarcodeCapture capture;
    private final CountDownLatch handlerReadyLatch;
    private Handler handler;

    DecodeThread(MyViewBarcodeCapture capture) {
        this.capture = capture;
        handlerReadyLatch = new CountDownLatch(1);
    }

    Handler getHandler() {
        try {
            // If the wait is interrupted before run creates the handler, this returns null.
            handlerReadyLatch.await();
        } catch (InterruptedException ie) {
            // continue
        }
        return handler;
    }

    @Override
    public void run() {
        // The looper must exist before the DecodeHandler is built, since a Handler binds to the
        // creating thread's looper. Counting down only after the assignment publishes the handler
        // to waiting callers.
        Looper.prepare();
        handler = new DecodeHandler(capture);
        handlerReadyLatch.countDown();
        Looper.loop();
    }

}
