/*
 * Single-method callback that delivers a Bitmap to its listener.
 */
package rtsf.root.com.rtmaster.listen;

import android.graphics.Bitmap;

public interface ImageAsyncTaskResult {
    void imageAsyncTaskResult(Bitmap bitmap);
}
