package rtsf.root.com.rtmaster.fragment.home;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;

/**
 * Base of the QR pages (支付宝, 微信, 关注): the qr_code layout, whose qrcode ImageView each page
 * fills from the qrCodeUrl extra in its initPage.
 */
public abstract class QRCodeFragment extends BaseFragment {

    public QRCodeFragment() {
        super(R.layout.qr_code);
    }
}
