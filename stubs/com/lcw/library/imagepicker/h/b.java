// Stand-in for the image loader interface of the lcw image picker library, which no registry serves. The app names it
// com.lcw.library.imagepicker.h.b, with methods a() / a(ImageView, String) / b(ImageView, String), by obfuscated
// names; those are kept.
package com.lcw.library.imagepicker.h;

import android.widget.ImageView;

/**
 * Loads images for the picker; the app supplies it.
 */
public interface b {

    /** Clears the loader's memory cache. */
    void a();

    /** Loads the image at imagePath into a thumbnail. */
    void a(ImageView imageView, String imagePath);

    /** Loads the image at imagePath into a full-size preview. */
    void b(ImageView imageView, String imagePath);
}
