// Stand-in for the outside library com.pizidea.imagepicker: UilImgLoader, an ImgLoader that shows the
// file with universal-image-loader (initialised by the app's MyApp).
package com.pizidea.imagepicker;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class UilImgLoader implements ImgLoader {
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    @Override
    public void onPresentImage(ImageView imageView, String path, int size) {
        String uri = ImageDownloader.Scheme.FILE.wrap(path);
        if (size > 0) {
            ImageLoader.getInstance().displayImage(uri, new ImageViewAware(imageView), options,
                    new ImageSize(size, size), null, null);
            return;
        }
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }
}
