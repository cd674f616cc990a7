/*
 * Tests paying by scanning the payer's code, and the scanner's decode path that payment depends
 * on. Frames are built in memory and handed straight to the camera's preview callback, so no real
 * camera is involved. startPreview fires the preview surface callbacks so the scanner opens its
 * camera, and frame turns a code matrix into the landscape NV21 picture a portrait phone would
 * record. A decoded code leaves the scanner as a SCAN_ACTION broadcast with a "barcode" extra. The
 * tests observe that broadcast directly, or send it by hand to reach the VIP dialog's pay-code
 * check.
 */
package com.talretra.electronichouse;

import static com.talretra.electronichouse.AppDriver.latestDialog;
import static com.talretra.electronichouse.AppDriver.waitFor;
import static com.talretra.electronichouse.VipJobsTest.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.talretra.electronichouse.activity.ActivityMain;
import com.talretra.electronichouse.activity.ActivityQRCodeScanner;
import com.talretra.electronichouse.ads.PayAuthenticator;
import com.talretra.electronichouse.ads.VipOpenDialog;
import com.talretra.electronichouse.common.AdHelper;
import com.talretra.electronichouse.common.AppPreferences;
import com.talretra.electronichouse.entity.PayOrder;
import com.talretra.standin.StandInServer;
import com.xiaotian.util.XiaoTianBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J38, paying by scanning the payer's code, and the scanner's decode path it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class PayScanTest {

    /**
     * The action the scanner broadcasts when it decodes a code, carrying the text in the "barcode"
     * extra. The second test listens for it, and the third sends it itself.
     */
    static final String SCAN_ACTION = "com.talretra.englishdictumstory.CHECK_PAY_STATUS.QRCODE_SCAN_SUCCESS";
    /**
     * Eighteen digits starting with 28. payCodeRules asserts that it passes isValidPayCode, and it
     * is the text drawn into both the QR and the CODE_128 frames.
     */
    static final String PAY_CODE = "281234567890123456";
    /** The camera's preview size (Robolectric's default parameters): landscape frames of a portrait screen. */
    static final int FRAME_WIDTH = 640;
    static final int FRAME_HEIGHT = 480;

    /**
     * Captured each time JUnit builds the instance for a test, so tearDown can put the shared
     * static price list back whatever the test did to it.
     */
    private final String[] amounts = PayOrder.AMOUNT;
    private StandInServer server;
    /**
     * Held in a field so tearDown can end the scanner's lifecycle even when an assertion fails
     * partway through.
     */
    private ActivityController<ActivityQRCodeScanner> scanner;

    @Before
    public void setUp() {
        AppDriver.grantInstallPermissions();
        // Applies an empty ad configuration so the paid and VIP state starts the same way in every
        // test.
        AdHelper.applyAdStatus(prefs(), null);
    }

    @After
    public void tearDown() {
        PayOrder.AMOUNT = amounts;
        if (scanner != null) {
            // Runs the scanner's pause, stop and destroy handlers in the order Android would,
            // after any test that built one.
            scanner.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** J38: tv_scan asks for the camera, the scanner reads the code from a frame, the refused pay client fails it. */
    @Test
    public void payByScanningFails() throws Exception {
        server = VipJobsTest.startServer(true);
        ActivityMain main = VipJobsTest.mainWithServerSettings().get();
        main.findViewById(R.id.rl_close_ad).performClick();
        Dialog dialog = latestDialog();
        dialog.findViewById(R.id.tv_scan).performClick();
        // On the first tap CAMERA is not granted, so the tap only asks for that one permission and
        // no scanner is started.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // (the system's permission screen, not yet the scanner)
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the grant in place, the same tap now starts the scanner, which is built from the
        // intent the dialog sent so it gets the dialog's extras.
        dialog.findViewById(R.id.tv_scan).performClick();
        scanner = Robolectric.buildActivity(ActivityQRCodeScanner.class, shadowOf(main).getNextStartedActivity()).setup();
        Camera camera = startPreview(scanner.get());
        // A 300 x 300 QR frame is delivered straight to the preview callback, as the camera would
        // deliver it.
        shadowOf(camera).invokePreviewCallback(frame(new MultiFormatWriter().encode(PAY_CODE, BarcodeFormat.QR_CODE, 300, 300)));

        // Decoding and the pay attempt finish asynchronously, so the test polls up to 10 s each:
        // first for the scanner to close, then for the failure toast.
        waitFor(() -> scanner.get().isFinishing(), 10000);
        waitFor(() -> "付款失败, 请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(AdHelper.isPaid(prefs()));
        // An empty closeAdOrderId shows that no order was kept from the failed attempt.
        assertEquals("", AppPreferences.closeAdOrderId.getPreference(prefs()));
    }

    /**
     * The decode path: a frame with no code is passed over and the next frame is asked for; a CODE_128 held level in
     * front of the portrait phone (its bars lying across the landscape frame) is read once the frame is turned.
     */
    @Test
    public void scannerSkipsEmptyFramesAndTurnsTheFrame() throws Exception {
        List<String> scanned = new ArrayList<>();
        // Collects every code the scanner broadcasts, so a code decoded twice would show up as a
        // second entry.
        XiaoTianBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .registerReceiver((context, intent, data) -> scanned.add(intent.getStringExtra("barcode")), SCAN_ACTION);
        scanner = Robolectric.buildActivity(ActivityQRCodeScanner.class).setup();
        Camera camera = startPreview(scanner.get());

        // A 1 x 1 matrix with no dark module yields an all-light frame with nothing to decode.
        shadowOf(camera).invokePreviewCallback(frame(new BitMatrix(1, 1)));
        // In this frame the bars run across the rows of the landscape picture, so the app must
        // turn the frame before it can read them.
        byte[] barcode = frame(new MultiFormatWriter().encode(PAY_CODE, BarcodeFormat.CODE_128, 400, 120));
        // (a frame the app did not ask for is dropped: offer the barcode until the app takes it)
        waitFor(() -> {
            // Each pass offers the frame and idles the main looper so the scanner can process it
            // and ask for another; the loop ends as soon as one broadcast arrives.
            shadowOf(camera).invokePreviewCallback(barcode);
            shadowOf(Looper.getMainLooper()).idle();
            return !scanned.isEmpty();
        }, 10000);
        // Exactly one entry: however many times the frame was offered, the code is reported once
        // and the scanner closes.
        assertEquals(Arrays.asList(PAY_CODE), scanned);
        assertTrue(scanner.get().isFinishing());
    }

    /** The payer's code must be an Alipay code; a refused trade key leaves the pay client unready, so nothing is paid. */
    @Test
    public void payCodeRules() throws Exception {
        PayAuthenticator auth = new PayAuthenticator();
        // The samples pin the rule: 18 numeric digits, with starts 25, 28 and 30 accepted, while
        // 24, 31, 17 or 19 digits, a trailing letter, null and empty are all rejected.
        for (String good : new String[]{"251234567890123456", PAY_CODE, "301234567890123456"}) {
            assertTrue(good, auth.isValidPayCode(good));
        }
        for (String bad : new String[]{null, "", "241234567890123456", "311234567890123456", "28123456789012345",
                "2812345678901234567", "28123456789012345x"}) {
            assertFalse(bad, auth.isValidPayCode(bad));
        }

        server = VipJobsTest.startServer(false);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        auth.initClient(main);
        // initClient must run before barCodePay; with the client left unready the call returns a
        // map whose "code" is "-1".
        assertEquals("-1", auth.barCodePay("1", PayOrder.SUBJECT[0], PayOrder.AMOUNT[0], PAY_CODE).get("code"));

        // A scanned code that is no pay code is turned away before any order is made.
        new VipOpenDialog(main).show();
        Bundle extras = new Bundle();
        extras.putString("barcode", "6901234567892");
        // The 13-digit code fails the pay-code rules, so the shown VIP dialog answers with the
        // invalid-code toast instead of making an order. Idling the main looper is what delivers
        // the broadcast.
        XiaoTianBroadcastManager.getInstance(main).sendBroadcast(SCAN_ACTION, extras);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无效付款码 请扫描支付宝付款码", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppPreferences.closeAdOrderId.getPreference(prefs()));
    }

    /** Gives the scanner its preview surface (the host's part) and returns the camera it opened on it. */
    static Camera startPreview(Activity scanner) {
        // The preview SurfaceView is the first child of vbc_capture. Robolectric never creates a
        // real surface, so the callbacks on its fake holder are fired by hand.
        SurfaceView surface = (SurfaceView) ((ViewGroup) scanner.findViewById(R.id.vbc_capture)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Loops over a copy so that a callback which adds or removes callbacks does not disturb
        // the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // the camera manager holds the camera it opened
        return ReflectionHelpers.getField(com.google.zxing.client.android.camera.CameraManager.get(), "camera");
    }

    /**
     * The NV21 frame the camera gives when the phone, held upright, sees the code upright and centred: the sensor's
     * landscape frame is the portrait picture turned a quarter.
     */
    static byte[] frame(BitMatrix code) {
        // NV21 is a full luma plane followed by half as many interleaved chroma bytes: 640 x 480 x
        // 3 / 2 = 460800 bytes. Filling with 0x80 leaves the chroma neutral, and every luma byte
        // is then overwritten below.
        byte[] nv21 = new byte[FRAME_WIDTH * FRAME_HEIGHT * 3 / 2];
        Arrays.fill(nv21, (byte) 0x80);
        // left centres the code across the portrait width, which is the frame's height, and top
        // centres it down the portrait height, which is the frame's width. A 300-wide QR gives
        // left = (480 - 300) / 2 = 90 and top = (640 - 300) / 2 = 170.
        int left = (FRAME_HEIGHT - code.getWidth()) / 2;
        int top = (FRAME_WIDTH - code.getHeight()) / 2;
        for (int y = 0; y < FRAME_HEIGHT; y++) {
            for (int x = 0; x < FRAME_WIDTH; x++) {
                // the portrait picture's point (FRAME_HEIGHT - 1 - y, x)
                int px = FRAME_HEIGHT - 1 - y - left;
                // Frame column x is portrait row x - top, and frame rows walk the portrait columns
                // from the right. So the QR's module (0,0) lands at frame x = 170, y = 479 - 90 =
                // 389.
                int py = x - top;
                // Points outside the matrix stay light, which gives the decoder a quiet border
                // around the code.
                boolean dark = px >= 0 && py >= 0 && px < code.getWidth() && py < code.getHeight() && code.get(px, py);
                // Only the luma plane is written: dark modules become 0 and everything else 255.
                nv21[x + y * FRAME_WIDTH] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }
}
