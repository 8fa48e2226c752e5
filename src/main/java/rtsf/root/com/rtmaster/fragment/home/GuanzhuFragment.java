/*
 * Replaces QRCodeFragment's page setup with one that fetches a QR image from the qrCodeUrl intent
 * extra and shows it in the qrcode view.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;
import rtsf.root.com.rtmaster.util.ImageAsyncTask;

public class GuanzhuFragment extends QRCodeFragment {
    @Override
    protected void initPage(final View view) {
        HashMap postData=new HashMap();
        postData.put("token",activity.getIntent().getStringExtra("token"));
        postData.put("id",activity.getIntent().getStringExtra("itemId"));
        String url = activity.getIntent().getStringExtra("qrCodeUrl");
        // A missing or empty URL skips the download, so the qrcode view keeps whatever image the
        // layout gives it.
        if(url!=null&&!"".equals(url)) {
            ImageAsyncTask imageAsync = new ImageAsyncTask(new ImageAsyncTaskResult() {
                @Override
                public void imageAsyncTaskResult(Bitmap bitmap) {
                    ImageView qrcode = (ImageView) view.findViewById(R.id.qrcode);
                    qrcode.setImageBitmap(bitmap);
                }
            });
            imageAsync.execute(url);
        }
    }
}
