package rtsf.root.com.rtmaster.fragment.home;

/**
 * 我的订单: a finished install order, read-only (status row and stars, no save button).
 */
public class MyOrderInstallFragment extends InstallDetailFragment {

    @Override
    public int getPageType() {
        return 1;
    }
}
