/*
 * Picks and caches a writable cache directory, reads text assets, copies content behind a Uri into
 * that directory, and pulls characters from fixed positions of a string. getCacheDir is the shared
 * entry point. Its static cacheDir is filled on the first call and reused by every later caller,
 * including saveImage, so the storage choice made then lasts for the whole process. readAsset and
 * saveImage both copy bytes through 1024-byte buffers and return null on failure instead of
 * throwing.
 */
package com.talretra.electronichouse.net;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;

import androidx.core.app.ActivityCompat;

import com.xiaotian.util.UtilEnvironment;
import com.xiaotian.util.UtilFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Date;

/**
 * 临时缓存目录
 */
public class CacheStorage extends UtilFile {
    /**
     * Set once by getCacheDir and never reset, so a permission granted or a card mounted later
     * does not move the cache.
     */
    private static File cacheDir;

    /**
     * 获取缓存目录,如果不存在,则创建.
     */
    public static File getCacheDir() {
        if (cacheDir != null) {
            return cacheDir;
        }
        Context context = UtilEnvironment.getCurrentApplicationContext();
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Without write permission on external storage, the app-private internal cache is used
        // whatever the storage state.
        int granted = ActivityCompat.checkSelfPermission(context, permission);
        if (granted != PackageManager.PERMISSION_GRANTED) {
            cacheDir = context.getCacheDir();
        } else if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            // 外置SD卡存在或者内置存储空间,使用外置缓存目录
            cacheDir = context.getExternalCacheDir();
            // getExternalCacheDir can return null when external storage is unavailable, so the
            // internal cache is used instead of keeping a null directory.
            if (cacheDir == null) {
                cacheDir = context.getCacheDir();
            }
        } else {
            // 外置SD卡不存则,使用内置缓存目录
            cacheDir = context.getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * 获取资产文件
     *
     * @param assets   应用资源文件管理
     * @param fileName 资产文件名称
     * @return 资产文件内容字符串
     */
    public static String readAsset(AssetManager assets, String fileName) {
        return readAssetText(assets, fileName);
    }

    /**
     * 选择字符
     */
    public static String pickChars(String src) {
        StringBuffer sb = new StringBuffer();
        // Returns the characters at indices 2, 9, 12, 15, 16, 22, 25 and 30 in that order, so src
        // must be at least 31 characters long or charAt throws StringIndexOutOfBoundsException.
        return sb.append(src.charAt(2)).append(src.charAt(9)).append(src.charAt(12)).append(src.charAt(15)).append(src.charAt(16)).append(src.charAt(22)).append(src.charAt(25)).append(src.charAt(30)).toString();
    }

    /**
     * 读取文本类型资产文件内容
     *
     * @param assets 应用资源文件管理
     * @param name   资产文件名称
     * @return 文件文本内容
     */
    private static String readAssetText(AssetManager assets, String name) {
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            is = assets.open(name);
            // The whole asset is gathered before decoding, so UTF-8 characters split across two
            // 1024-byte reads still decode correctly.
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return new String(bos.toByteArray(), Charset.forName("UTF-8"));
        } catch (Exception e) {
            // Any failure, including a missing asset, is only printed; control falls through to
            // the null return after both streams are closed.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 保存图片文件
     *
     * @param context 上下文
     * @param uri     文件Uri
     * @return 保存的文件
     */
    public File saveImage(Context context, Uri uri) {
        FileOutputStream fos = null;
        InputStream fis = null;

        try {
            // Names the file from the current time down to milliseconds: 4+2+2+2+2+2+3 = 17 digits
            // for year through millisecond, then .jpg.
            String fileFormat = "%1$tY%<tm%<td%<tH%<tM%<tS%<tL.jpg";
            String fileName = String.format(fileFormat, new Date());
            ContentResolver resolver = context.getContentResolver();
            File file = new File(getCacheDir(), fileName);
            // createNewFile returns false when the name already exists, for example two saves in
            // the same millisecond, and the second save then returns null instead of overwriting.
            if (!file.createNewFile()) {
                return null;
            }
            fis = resolver.openInputStream(uri);
            fos = new FileOutputStream(file);
            byte[] buff = new byte[1024];
            int len;
            while ((len = fis.read(buff)) != -1) {
                fos.write(buff, 0, len);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Errors while closing are swallowed, so a file already chosen as the return value is
            // still returned.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {

            }
        }
        return null;
    }
}
