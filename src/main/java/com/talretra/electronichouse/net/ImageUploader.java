/*
 * Uploads an image to the backend as a multipart form and wraps the JSON reply in an HttpResult,
 * returning HttpResult.FAILED after logging any exception.
 */
package com.talretra.electronichouse.net;

import com.talretra.electronichouse.common.LogUtil;
import com.talretra.electronichouse.entity.HttpResult;
import com.xiaotian.net.HttpParam;

import java.io.File;

public class ImageUploader extends JsonHttpConnector {
    public HttpResult uploadImage(String token, File file, String imageBase64) {
        try {
            String filename = "uploadImage.jpg";
            // The part's filename is the text after the last slash of the file path; a null or
            // missing file keeps the default name and is still passed to the form request
            // unchanged.
            if (file != null && file.exists()) {
                String path = file.getPath();
                filename = path.substring(path.lastIndexOf("/") + 1);
            }
            // The image can also be sent as the imageBase64 form field, next to the token.
            HttpParam[] params = new HttpParam[]{new HttpParam("token", token), new HttpParam("imageBase64", imageBase64)};
            String json = sendPostFormFileRequestForString(String.format("%1$s%2$s", ServerAddress.of("http://www.apphost.example") + "/", "app/carStore/uploadImage"), "file",
                    filename, file, params);
            return new HttpResult(json);
        } catch (Exception e) {
            LogUtil.printException(e);
            return HttpResult.FAILED;
        }
    }

    public interface ImageUploadCallback {
        void onResult(String path);
    }
}
