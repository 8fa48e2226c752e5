/*
 * Loads a QR code image into the page: initPage reads qrCodeUrl from the hosting activity's intent
 * and, when it is neither null nor empty, downloads it with ImageAsyncTask, whose callback sets
 * the bitmap on the page's R.id.qrcode view.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;
import rtsf.root.com.rtmaster.util.ImageAsyncTask;

public class WeixinFragment extends QRCodeFragment {

    @Override
    protected void initPage(final View view) {
        HashMap<String,String> postData = new HashMap<>();
        postData.put("token",activity.getIntent().getStringExtra("token"));
        postData.put("id",activity.getIntent().getStringExtra("itemId"));

        String url = activity.getIntent().getStringExtra("qrCodeUrl");
        // A missing or empty URL leaves the QR view as the layout defines it.
        if(url !=null && !"".equals(url)){
            ImageAsyncTask imageAsync = new ImageAsyncTask(new ImageAsyncTaskResult() {

                @Override
                public void imageAsyncTaskResult(Bitmap bitmap) {
                    // The view is looked up when the download finishes, from the page passed to
                    // initPage.
                    ImageView qrcode = (ImageView)view.findViewById(R.id.qrcode);
                    qrcode.setImageBitmap(bitmap);
                }
            });
            imageAsync.execute(url);
        }

    }
}
