/*
 * Scans a code with MyViewBarcodeCapture and hands the decoded text back through a local broadcast
 * rather than an activity result. The decode listener puts the text under "barcode", sends
 * ACTION_SCAN_SUCCESS and closes the screen. The capture view is resumed and paused together with
 * the activity.
 */
package com.talretra.electronichouse.activity;

import android.os.Bundle;

import com.talretra.electronichouse.R;
import com.talretra.electronichouse.view.MyViewBarcodeCapture;
import com.xiaotian.util.XiaoTianBroadcastManager;

/**
 * 扫描付款码: scans a barcode from the camera (the caller has asked for the camera permission),
 * broadcasts its text as "barcode" and finishes.
 */
public class ActivityQRCodeScanner extends BaseActivity {

    /**
     * Receivers must register for this exact action string to get the scanned text.
     */
    private static final String ACTION_SCAN_SUCCESS = "com.talretra.englishdictumstory.CHECK_PAY_STATUS.QRCODE_SCAN_SUCCESS";

    private MyViewBarcodeCapture captureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scanner);
        captureView = findViewById(R.id.vbc_capture);
        captureView.setOnDecodeListener(text -> {
            Bundle bundle = new Bundle();
            bundle.putString("barcode", text);
            XiaoTianBroadcastManager.getInstance(this).sendBroadcast(ACTION_SCAN_SUCCESS, bundle);
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureView.onResume();
    }

    @Override
    protected void onPause() {
        // Paused before super.onPause, the reverse of onResume, which resumes it after super.
        captureView.onPause();
        super.onPause();
    }
}
