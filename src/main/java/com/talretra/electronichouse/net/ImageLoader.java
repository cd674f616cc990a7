package com.talretra.electronichouse.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.talretra.electronichouse.R;
import com.xiaotian.base64.Base64;
import com.xiaotian.util.UtilNotNull;

public class ImageLoader {
    private static final RequestOptions DEFAULT_OPTIONS;

    static {
        // Turns off disk and memory caching, transformations and animation, with a 120000 ms
        // timeout.
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.NONE);
        options.skipMemoryCache(true);
        options.dontTransform();
        options.dontAnimate();
        options.timeout(120000);
        DEFAULT_OPTIONS = options;
    }

    public static RequestBuilder<Bitmap> createRequest(Context context) {
        return createRequest(context, new ImageOptions());
    }

    public static RequestBuilder<Bitmap> createRequest(Context context, ImageOptions imageOptions) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.timeout(120000);
        if (imageOptions != null) {
            // -1 means no placeholder or no error image; the ImageOptions defaults use the
            // placeholder drawable for both.
            if (-1 != imageOptions.placeholderRes) {
                requestOptions.placeholder(imageOptions.placeholderRes);
            }

            if (-1 != imageOptions.errorRes) {
                requestOptions.error(imageOptions.errorRes);
            }

            // A width of 0 leaves Glide to size the load to the target view; any nonzero width
            // also applies height as given.
            if (imageOptions.width != 0) {
                requestOptions.override(imageOptions.width, imageOptions.height);
            }

            DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.NONE;
            if (imageOptions.diskCache) {
                diskCacheStrategy = DiskCacheStrategy.DATA;
            }

            requestOptions.diskCacheStrategy(diskCacheStrategy);
        } else {
            // A null ImageOptions sets only the placeholder and error drawables and leaves Glide's
            // own disk cache strategy in place.
            requestOptions.placeholder(R.drawable.bg_placehoder_h).error(R.drawable.bg_placehoder_h);
        }

        return Glide.with(context).asBitmap().apply(requestOptions);
    }

    public static void clear(Context context, ImageView imageView) {
        Glide.with(context).clear(imageView);
    }

    public static void loadImage(RequestBuilder<Bitmap> request, ImageView imageView, String url) {
        loadImageNoListener(request, imageView, url);
    }

    public static void loadImageWithListener(RequestBuilder<Bitmap> request, ImageView imageView, String url, BitmapRequestListener listener) {
        RequestBuilder<Bitmap> listenedRequest;
        // Anything not starting with "http" is taken as a path on the image server; for example,
        // "img/a.png" becomes the base address, a slash, then "img/a.png". Both branches attach
        // the listener, which is null when called through loadImageNoListener.
        if (url != null && !url.startsWith("http")) {
            listenedRequest = request.listener(listener);
            url = String.format("%s%s", ServerAddress.of("http://www.imagehost.example") + "/", url);
        } else {
            listenedRequest = request.listener(listener);
        }

        listenedRequest.load(url).transition(BitmapTransitionOptions.withCrossFade()).into(imageView);
    }

    public static void loadImageNoListener(RequestBuilder<Bitmap> request, ImageView imageView, String url) {
        loadImageWithListener(request, imageView, url, null);
    }

    public static abstract class BitmapRequestListener implements RequestListener<Bitmap> {

    }

    public static void loadImageUrl(RequestBuilder<?> request, ImageView imageView, String url) {
        if (url != null && !url.startsWith("http") && !url.startsWith("https")) {
            url = String.format("%s%s", ServerAddress.of("http://www.imagehost.example") + "/", url);
        }

        request.load(url).into(imageView);
    }

    public static void loadImageAuto(RequestBuilder<?> request, ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }

        if (request == null) {
            request = createDefaultRequest(imageView.getContext());
        }

        if (url != null && url.startsWith("file://")) {
            request.load(url).into(imageView);
        } else {
            loadBase64Image(request, imageView, url);
        }
    }

    public static void loadBase64Image(RequestBuilder<?> request, ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }

        if (request == null) {
            request = createRequest(imageView.getContext());
        }

        if (isBase64Image(url)) {
            // Element 1 of the split is the text after the first comma, so
            // "data:image/png;base64,<payload>" decodes only <payload>.
            byte[] bytes = Base64.decode(url.split(",")[1].getBytes());
            request.load(bytes).into(imageView);
        } else {
            clear(imageView.getContext(), imageView);
        }
    }

    public static boolean isBase64Image(String url) {
        // Accepts only five media-type prefixes (jpeg, jpg, an empty subtype, * and png), each
        // ending in ";base64,"; a gif or webp data URI returns false.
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

    public static RequestBuilder<Bitmap> createDefaultRequest(Context context) {
        ImageOptions options = new ImageOptions();
        // diskCache false maps to DiskCacheStrategy.NONE in createRequest, while the placeholders
        // keep their defaults.
        options.diskCache = false;
        return createRequest(context, options);
    }

    /**
     * Defaults: placeholder and error images set, width and height 0 (no size override), and
     * diskCache false (no disk caching).
     */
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
