/*
 * Decodes camera preview frames on the decode thread's looper. Each decode message carries a frame
 * in obj and its width and height in arg1 and arg2. The frame's luminance bytes are rotated
 * clockwise, wrapped by the camera manager into a luminance source, and read by one reused
 * MultiFormatReader limited to product, 1D, QR, Data Matrix, Aztec and PDF417 formats. The outcome
 * goes back to the capture view's handler as decode_succeeded carrying the Result, or as
 * decode_failed. A quit message stops this thread's looper.
 */
package com.talretra.electronichouse.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.talretra.electronichouse.R;
import com.talretra.electronichouse.common.LogUtil;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class DecodeHandler extends Handler {

    private static final String TAG = DecodeHandler.class.getSimpleName();

    private final MyViewBarcodeCapture capture;
    private final MultiFormatReader multiFormatReader;
    private boolean running = true;

    /**
     * Builds the hint map once. The reader keeps these hints, and decodeWithState reuses them for
     * every frame.
     */
    DecodeHandler(MyViewBarcodeCapture capture) {
        this.capture = capture;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

        Collection<BarcodeFormat> decodeFormats = EnumSet.noneOf(BarcodeFormat.class);

        decodeFormats.addAll(FormatSets.PRODUCT_FORMATS);

        decodeFormats.addAll(FormatSets.ONE_D_FORMATS);

        decodeFormats.addAll(FormatSets.QR_CODE_FORMATS);

        decodeFormats.addAll(FormatSets.DATA_MATRIX_FORMATS);

        decodeFormats.addAll(FormatSets.AZTEC_FORMATS);

        decodeFormats.addAll(FormatSets.PDF417_FORMATS);

        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, null);


        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    /**
     * 向结果消息附加额外数据(当前不附加任何数据)
     *
     * @param source    解码使用的亮度源
     * @param bundle    结果消息的数据
     */
    private static void populateExtras(PlanarYUVLuminanceSource source, Bundle bundle) {


    }

    @Override
    public void handleMessage(Message message) {

        if (message.what == R.id.decode) {
            decodeFrame((byte[]) message.obj, message.arg1, message.arg2);

        } else if (message.what == R.id.quit) {
            // Ends the loop started in DecodeThread.run, which lets the capture handler's join
            // return.
            Looper.myLooper().quit();

        }
    }


    /**
     * Decode the preview frame, and time how long it took. For efficiency,
     * reuse the same reader objects from one decode to the next.
     *
     * @param data   The YUV preview frame.
     * @param width  The width of the preview frame.
     * @param height The height of the preview frame.
     */
    private void decodeFrame(byte[] data, int width, int height) {

        long start = System.currentTimeMillis();

        //将预览帧顺时针旋转90度
        byte[] rotatedData = new byte[data.length];

        // Source pixel (x, y) lands at row x, column height-1-y of an image that is height pixels
        // wide. For a 4x3 frame, (0,0) at index 0 goes to 0*3+3-0-1 = 2, the right end of the
        // first row, and (3,2) at index 11 goes to 9, the left end of the last row. Only the first
        // width*height bytes are copied; any bytes after them in rotatedData stay zero.
        for (int y = 0; y < height; y++) {

            for (int x = 0; x < width; x++) {

                rotatedData[x * height + height - y - 1] = data[x + y * width];

            }
        }

        // The rotated image is height pixels wide and width pixels tall, so the dimensions are
        // swapped before the source is built.
        int tmp = width;
        width = height;
        height = tmp;

        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(rotatedData, width, height);

        Result rawResult = null;

        // A null source is handled like a frame with no barcode and leads to decode_failed.
        if (source != null) {

            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {

                // A thrown ReaderException is treated as no barcode in this frame.
                rawResult = multiFormatReader.decodeWithState(bitmap);

            } catch (ReaderException re) {
                // 未识别到条码
            } finally {
                // Runs after success and failure alike, so the reused reader starts clean for the
                // next frame.
                multiFormatReader.reset();

            }
        }

        // If the capture view has no handler, the outcome is dropped and this method requests no
        // further frame.
        Handler captureHandler = capture.getHandler();

        if (rawResult != null) {

            long end = System.currentTimeMillis();
            LogUtil.info(TAG, "Found barcode in " + (end - start) + " ms");

            if (captureHandler != null) {


                Message message = Message.obtain(captureHandler, R.id.decode_succeeded, rawResult);
                Bundle bundle = new Bundle();
                populateExtras(source, bundle);
                message.setData(bundle);

                message.sendToTarget();
            }

        } else {

            if (captureHandler != null) {
                Message message = Message.obtain(captureHandler, R.id.decode_failed);
                message.sendToTarget();

            }
        }
    }

    /**
     * Groups of barcode formats. The constructor adds six of these groups to the allowed set, and
     * FORMATS_BY_MODE maps four mode names to a group.
     */
    static class FormatSets {

        private static final Pattern COMMA_PATTERN = Pattern.compile(",");

        static final Set<BarcodeFormat> QR_CODE_FORMATS = EnumSet.of(BarcodeFormat.QR_CODE);

        static final Set<BarcodeFormat> DATA_MATRIX_FORMATS = EnumSet.of(BarcodeFormat.DATA_MATRIX);

        static final Set<BarcodeFormat> AZTEC_FORMATS = EnumSet.of(BarcodeFormat.AZTEC);

        static final Set<BarcodeFormat> PDF417_FORMATS = EnumSet.of(BarcodeFormat.PDF_417);

        static final Set<BarcodeFormat> PRODUCT_FORMATS = EnumSet.of(BarcodeFormat.UPC_A,
                BarcodeFormat.UPC_E,
                BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8,
                BarcodeFormat.RSS_14,
                BarcodeFormat.RSS_EXPANDED);

        static final Set<BarcodeFormat> ONE_D_FORMATS = EnumSet.of(BarcodeFormat.CODE_39,
                BarcodeFormat.CODE_93,
                BarcodeFormat.CODE_128,
                BarcodeFormat.ITF,
                BarcodeFormat.CODABAR);

        /**
         * Starts as a copy of the product formats, and the static block adds the other 1D formats,
         * giving all eleven formats of the two groups.
         */
        private static final Set<BarcodeFormat> ALL_ONE_D_FORMATS = EnumSet.copyOf(PRODUCT_FORMATS);

        private static final Map<String, Set<BarcodeFormat>> FORMATS_BY_MODE;


        static {

            ALL_ONE_D_FORMATS.addAll(ONE_D_FORMATS);

            FORMATS_BY_MODE = new HashMap<>();
            FORMATS_BY_MODE.put("ONE_D_MODE", ALL_ONE_D_FORMATS);
            FORMATS_BY_MODE.put("PRODUCT_MODE", PRODUCT_FORMATS);
            FORMATS_BY_MODE.put("QR_CODE_MODE", QR_CODE_FORMATS);
            FORMATS_BY_MODE.put("DATA_MATRIX_MODE", DATA_MATRIX_FORMATS);
        }

    }

}
