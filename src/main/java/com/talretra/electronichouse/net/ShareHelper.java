/*
 * Shares content through the system share chooser, using the Context passed to the constructor.
 * shareView draws a view into a bitmap and passes it to shareBitmap. shareBitmap writes the bitmap
 * as a PNG into the app cache with saveBitmapToFile and sends its Uri with ACTION_SEND. shareText
 * sends a subject and plain text in the same way.
 */
package com.talretra.electronichouse.net;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.xiaotian.util.UtilBitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareHelper {

    public static final String downloadCachePath = Environment.getDownloadCacheDirectory().getAbsolutePath();
    private Context context;

    public ShareHelper(Context context) {
        this.context = context;
    }

    public void shareBitmap(Bitmap bitmap) {
        File bitmapFile;
        String cacheFolderPath;
        cacheFolderPath = context.getCacheDir().getAbsolutePath();

        try {

            // The file name is fixed, so each share overwrites the previous image.
            String beforeShareImagePath = cacheFolderPath + File.separator + "shareCacheImage.png";
            bitmapFile = new File(beforeShareImagePath);
            bitmapFile.deleteOnExit();
            saveBitmapToFile(bitmap, bitmapFile);


            Uri imageUri;
            // From Android N on, file Uris can't be handed to other apps, so FileProvider issues a
            // content Uri. The authority must match a declared provider, otherwise getUriForFile
            // throws and the toast below is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(context, "com.talretra.electronichouse.fileprovider", bitmapFile);
            } else {
                imageUri = Uri.fromFile(bitmapFile);
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/png");
            context.startActivity(Intent.createChooser(intent, "分享到"));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "创建分享内容失败 请重试", Toast.LENGTH_SHORT).show();
        }
    }

    public void saveBitmapToFile(Bitmap bitmap, File destFile) throws IOException {
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
        try {
            // PNG is lossless, so the quality value of 70 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, outputStream);
            outputStream.flush();
        } finally {
            outputStream.close();
        }
    }


    public void shareView(View view) {
        // Uses the measured size, so the view must already have been measured.
        Bitmap bitmap = UtilBitmap.drawViewToBitmap(view, view.getMeasuredWidth(), view.getMeasuredHeight(), 1F, 1F, 2F);
        shareBitmap(bitmap);
    }

    public void shareText(String title, String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
