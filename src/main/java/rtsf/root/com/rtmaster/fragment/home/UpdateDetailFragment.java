/*
 * Configures the shared detail screen for repair orders. It supplies the update_detail layout, a
 * table pairing each order JSON key with the view that shows it, the /mobile/workSheet path prefix
 * and the next page class. All behaviour comes from InstallDetailFragment.
 */
package rtsf.root.com.rtmaster.fragment.home;

import rtsf.root.com.rtmaster.R;

/**
 * Shows one waiting repair order from /mobile/workSheet/view; accepting opens
 * UpdateDetailCheckFragment, the title button refuses through /mobile/workSheet/refuseOrder.
 */
public class UpdateDetailFragment extends InstallDetailFragment {

    public UpdateDetailFragment() {
        // Keys must match the order JSON; the abstract key maps to abstract_ because abstract is a
        // Java keyword and cannot be a resource id.
        super(R.layout.update_detail, new Object[][]{
                {"model", R.id.model},
                {"color", R.id.color},
                {"description", R.id.description},
                {"sign", R.id.sign},
                {"code", R.id.code},
                {"name", R.id.name},
                {"mobile", R.id.mobile},
                {"address", R.id.address},
                {"repair_time", R.id.repair_time},
                {"repair_count", R.id.repair_count},
                {"price", R.id.price},
                {"guarantee_situation", R.id.guarantee_situation},
                {"abstract", R.id.abstract_},
                {"repair_explain", R.id.repair_explain},
                {"armature_situation", R.id.armature_situation},
                {"remark", R.id.remark},
        }, "/mobile/workSheet", UpdateDetailCheckFragment.class);
    }
}
