// Stand-in for the entry class (ImagePicker) of the lcw image picker library, which no registry serves. The app calls
// three of its boolean picker options by obfuscated names, a(boolean), b(boolean) and c(boolean); which real option each
// is isn't known, so those names are kept.
package com.lcw.library.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.lcw.library.imagepicker.utils.ImageLoader;

/**
 * Picker settings, then start() opens ImagePickerActivity, which returns the chosen image path as
 * an ArrayList&lt;String&gt; in the "selectItems" extra.
 */
public class ImagePicker {

    private static final ImagePicker INSTANCE = new ImagePicker();

    String title;
    ImageLoader imageLoader;

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    /** The title of the picker screen. */
    public ImagePicker setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * A picker option (camera, image or video listing). The stand-in's picker lists images and
     * returns one, so the value is not used; likewise for b(boolean) and c(boolean).
     */
    public ImagePicker a(boolean option) {
        return this;
    }

    public ImagePicker b(boolean option) {
        return this;
    }

    public ImagePicker c(boolean option) {
        return this;
    }

    /** Loads the thumbnails. */
    public ImagePicker setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    /** Opens the picker; the result comes to activity.onActivityResult with requestCode. */
    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), requestCode);
    }
}
