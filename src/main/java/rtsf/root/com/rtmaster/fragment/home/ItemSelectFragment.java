/*
 * Displays the update_sure layout with no behaviour of its own; initPage binds no views or
 * listeners.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.view.View;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;

public class ItemSelectFragment extends BaseFragment {

    public ItemSelectFragment() {
        super(R.layout.update_sure);
    }

    @Override
    protected void initPage(View view) {

    }
}
