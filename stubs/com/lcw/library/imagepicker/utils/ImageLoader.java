// Stand-in for the image loader interface of the lcw image picker library, which no registry serves.
package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

/**
 * Loads images for the picker; the app supplies it.
 */
public interface ImageLoader {

    /** Clears the loader's memory cache. */
    void clearMemoryCache();

    /** Loads the image at imagePath into a thumbnail. */
    void loadImage(ImageView imageView, String imagePath);

    /** Loads the image at imagePath into a full-size preview. */
    void loadPreImage(ImageView imageView, String imagePath);
}
