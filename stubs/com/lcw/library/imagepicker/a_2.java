// Stand-in for the entry class (ImagePicker) of the lcw image picker library, which no registry serves. The app names
// it com.lcw.library.imagepicker.a_2 and calls its methods by obfuscated names; those are kept.
package com.lcw.library.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.lcw.library.imagepicker.h.b;

/**
 * Picker settings, then start() opens ImagePickerActivity, which returns the chosen image path as
 * an ArrayList&lt;String&gt; in the "selectItems" extra.
 */
public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    String title;
    b imageLoader;

    private a_2() {
    }

    /** getInstance(). */
    public static a_2 a() {
        return INSTANCE;
    }

    /** setTitle(): the title of the picker screen. */
    public a_2 a(String title) {
        this.title = title;
        return this;
    }

    /**
     * A picker option (camera, image or video listing). The stand-in's picker lists images and
     * returns one, so the value is not used; likewise for b(boolean) and c(boolean).
     */
    public a_2 a(boolean option) {
        return this;
    }

    public a_2 b(boolean option) {
        return this;
    }

    public a_2 c(boolean option) {
        return this;
    }

    /** setImageLoader(): loads the thumbnails. */
    public a_2 a(b imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    /** start(): opens the picker; the result comes to activity.onActivityResult with requestCode. */
    public void a(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), requestCode);
    }
}
