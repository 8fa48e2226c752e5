package rtsf.root.com.rtmaster.fragment.home;

/**
 * 我的订单: a finished repair order, read-only (status row and stars, no save button).
 */
public class MyOrderUpdateFragment extends UpdateDetailFragment {

    @Override
    public int getPageType() {
        return 1;
    }
}
