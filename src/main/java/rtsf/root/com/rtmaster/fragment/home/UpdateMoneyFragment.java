/*
 * Fills the money view of update_money from the hosting activity's orderValue extra, showing 0.00
 * when the extra is absent.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.view.View;
import android.widget.TextView;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;

/**
 * 现金支付: shows the cash to collect, the orderValue extra (price + special_price, e.g. "135.50").
 */
public class UpdateMoneyFragment extends BaseFragment {

    public UpdateMoneyFragment() {
        super(R.layout.update_money);
    }

    @Override
    protected void initPage(View view) {
        // The text is shown exactly as passed, with no formatting.
        String orderValue = activity.getIntent().getStringExtra("orderValue");
        ((TextView) view.findViewById(R.id.money)).setText(orderValue == null ? "0.00" : orderValue);
    }
}
