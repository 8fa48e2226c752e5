// Stand-in for the outside library com.pizidea.imagepicker: ImgLoader, what shows a local image file
// in an ImageView.
package com.pizidea.imagepicker;

import android.widget.ImageView;

public interface ImgLoader {
    /**
     * Shows the image file at path in imageView, decoded for about size pixels (0: the view's size).
     */
    void onPresentImage(ImageView imageView, String path, int size);
}
