package com.talretra.electronichouse.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.i;
import com.talretra.electronichouse.R;
import com.xiaotian.base64.Base64;
import com.xiaotian.util.UtilNotNull;

public class ImageLoader {
    private static final com.bumptech.glide.e.e DEFAULT_OPTIONS;

    static {
        com.bumptech.glide.e.e options = new com.bumptech.glide.e.e();
        options.b(com.bumptech.glide.load.b.i.b);
        options.c(true);
        options.h();
        options.i();
        options.c(120000);
        DEFAULT_OPTIONS = options;
    }

    public static i<Bitmap> createRequest(Context context) {
        return createRequest(context, new ImageOptions());
    }

    /**
     * A null imageOptions falls back to bg_placehoder_h for both placeholder and error. Otherwise
     * -1 skips either resource, and a width of 0 leaves the size unset, so height alone is
     * ignored.
     */
    public static i<Bitmap> createRequest(Context context, ImageOptions imageOptions) {
        com.bumptech.glide.e.e requestOptions = new com.bumptech.glide.e.e();
        requestOptions.c(120000);
        if (imageOptions != null) {
            if (-1 != imageOptions.placeholderRes) {
                requestOptions.a(imageOptions.placeholderRes);
            }

            if (-1 != imageOptions.errorRes) {
                requestOptions.b(imageOptions.errorRes);
            }

            if (imageOptions.width != 0) {
                requestOptions.a(imageOptions.width, imageOptions.height);
            }

            // diskCache chooses between two strategies; the ImageOptions default of false keeps
            // the first.
            com.bumptech.glide.load.b.i diskCacheStrategy = com.bumptech.glide.load.b.i.b;
            if (imageOptions.diskCache) {
                diskCacheStrategy = com.bumptech.glide.load.b.i.c;
            }

            requestOptions.b(diskCacheStrategy);
        } else {
            requestOptions.a(R.drawable.bg_placehoder_h).b(R.drawable.bg_placehoder_h);
        }

        return c_2.b(context).f().a(requestOptions);
    }

    public static void loadInto(Context context, ImageView imageView) {
        c_2.b(context).a(imageView);
    }

    public static void loadImage(i<Bitmap> request, ImageView imageView, String url) {
        loadImageNoListener(request, imageView, url);
    }

    public static void loadImageWithListener(i<Bitmap> request, ImageView imageView, String url, BitmapRequestListener listener) {
        i<Bitmap> listenedRequest;
        // A url not starting with "http" is treated as relative and prefixed with the image host
        // base, so "a/b.png" becomes base + "a/b.png". A null url is passed on unchanged, and
        // listener may be null.
        if (url != null && !url.startsWith("http")) {
            listenedRequest = request.a(listener);
            url = String.format("%s%s", "http://www.imagehost.example/", url);
        } else {
            listenedRequest = request.a(listener);
        }

        listenedRequest.a(url).a(com.bumptech.glide.load.d.a.f.c()).a(imageView);
    }

    public static void loadImageNoListener(i<Bitmap> request, ImageView imageView, String url) {
        loadImageWithListener(request, imageView, url, null);
    }

    public static abstract class BitmapRequestListener implements com.bumptech.glide.e.d<Bitmap> {

    }

    public static void loadImageUrl(i<?> request, ImageView imageView, String url) {
        // Any url starting with "http", including "https", is used as given; anything else gets
        // the host base prefix.
        if (url != null && !url.startsWith("http") && !url.startsWith("https")) {
            url = String.format("%s%s", "http://www.imagehost.example/", url);
        }

        request.a(url).a(imageView);
    }

    public static void loadImageAuto(i<?> request, ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }

        if (request == null) {
            request = createDefaultRequest(imageView.getContext());
        }

        if (url.startsWith("file://")) {
            request.a(url).a(imageView);
        } else {
            loadBase64Image(request, imageView, url);
        }
    }

    public static void loadBase64Image(i<?> request, ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }

        if (request == null) {
            request = createRequest(imageView.getContext());
        }

        // The payload is the text after the first comma: "data:image/png;base64,XYZ" decodes
        // "XYZ".
        if (isBase64Image(url)) {
            byte[] bytes = Base64.decode(url.split(",")[1].getBytes());
            request.a(bytes).a(imageView);
        } else {
            loadInto(imageView.getContext(), imageView);
        }
    }

    /**
     * Only these five prefixes count, compared case-sensitively, so "data:image/PNG;base64," or a
     * gif data URI return false. Input failing UtilNotNull.check returns false.
     */
    public static boolean isBase64Image(String url) {
        if (!UtilNotNull.check(url)) {
            return false;
        } else if (url.startsWith("data:image/jpeg;base64,")) {
            return true;
        } else if (url.startsWith("data:image/jpg;base64,")) {
            return true;
        } else if (url.startsWith("data:image/;base64,")) {
            return true;
        } else if (url.startsWith("data:image/*;base64,")) {
            return true;
        } else {
            return url.startsWith("data:image/png;base64,");
        }
    }

    public static i<Bitmap> createDefaultRequest(Context context) {
        ImageOptions options = new ImageOptions();
        options.diskCache = false;
        return createRequest(context, options);
    }

    public static class ImageOptions {
        public int placeholderRes = R.drawable.bg_placehoder_h;
        public int errorRes = R.drawable.bg_placehoder_h;
        public int width;
        public int height;
        public boolean diskCache;

        public ImageOptions() {
        }
    }
}
