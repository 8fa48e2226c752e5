package rtsf.root.com.rtmaster.fragment.home;

/**
 * 我的订单: a finished return order, read-only (status row and stars, no save button).
 */
public class MyOrderBackFragment extends BackDetailFragment {

    @Override
    public int getPageType() {
        return 1;
    }
}
