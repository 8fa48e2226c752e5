/*
 * Shows a menu of four actions for the current item, and each one opens another fragment as a
 * centered dialog through OpenDialog. Every branch forwards the token and itemId from this
 * activity's intent. The refuse branch passes on this screen's own postUrl. The other three choose
 * an endpoint from the menuType extra: "0" selects a Setup path and any other value selects a
 * WorkSheet path. In each before() the extras are added, go() launches the dialog, and then this
 * menu's activity finishes, so only the new dialog stays on screen.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.view.Gravity;
import android.view.View;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.util.OpenDialog;

public class CancelInstallTypeFragment extends BaseFragment {
    public CancelInstallTypeFragment(){
        super(R.layout.cancel_type_install);
    }
    @Override
    protected void initPage(View view) {
        View cancel=view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // Opens the refuse form (CancelInstallFragment), which reads the token, itemId and postUrl
        // extras added here.
        View tv_judan=view.findViewById(R.id.tv_judan);
        tv_judan.setOnClickListener(new OpenDialog(getActivity(), CancelInstallFragment.class, Gravity.CENTER, new DialogClickLinten() {
            @Override
            public void callBack(){}
            @Override
            public void before(final OpenDialog openDialog) {
                openDialog.addIntent("token",activity.getIntent().getStringExtra("token"));
                openDialog.addIntent("itemId",activity.getIntent().getStringExtra("itemId"));
                openDialog.addIntent("postUrl",activity.getIntent().getStringExtra("postUrl"));
                // Extras must be added before go(), since go() is what launches the dialog.
                openDialog.go();
                // Finishing right after go() closes this menu, so cancelling the next dialog does
                // not return to it.
                activity.finish();
            }
        }));
        View tv_yq=view.findViewById(R.id.tv_yq);
        tv_yq.setOnClickListener(new OpenDialog(getActivity(), YanqiFragment.class, Gravity.CENTER, new DialogClickLinten() {
            @Override
            public void callBack(){}
            @Override
            public void before(final OpenDialog openDialog) {
                openDialog.addIntent("token",activity.getIntent().getStringExtra("token"));
                openDialog.addIntent("itemId",activity.getIntent().getStringExtra("itemId"));
                // menuType is compared as a string; "0" picks the /mobile/Setup endpoint, and
                // anything else picks /mobile/WorkSheet.
                if(activity.getIntent().getStringExtra("menuType").equals("0")) {
                    openDialog.addIntent("postUrl","/mobile/Setup/remark");
                }else{
                    openDialog.addIntent("postUrl", "/mobile/WorkSheet/remark");
                }
                openDialog.go();
                activity.finish();
            }
        }));
        // This branch and the tv_dhjj branch below post to the same delOrder endpoints, but they
        // open different fragments.
        View tv_kfqx=view.findViewById(R.id.tv_kfqx);
        tv_kfqx.setOnClickListener(new OpenDialog(getActivity(), KehuCancelFragment.class, Gravity.CENTER, new DialogClickLinten() {
            @Override
            public void callBack(){}
            @Override
            public void before(final OpenDialog openDialog) {
                openDialog.addIntent("token",activity.getIntent().getStringExtra("token"));
                openDialog.addIntent("itemId",activity.getIntent().getStringExtra("itemId"));
                if(activity.getIntent().getStringExtra("menuType").equals("0")) {
                    openDialog.addIntent("postUrl","/mobile/Setup/delOrder");
                }else{
                    openDialog.addIntent("postUrl", "/mobile/WorkSheet/delOrder");
                }
                openDialog.go();
                activity.finish();
            }
        }));
        View tv_dhjj=view.findViewById(R.id.tv_dhjj);
        // Opens DhjjFragment, which sends a fixed del_reason together with the text the user
        // types.
        tv_dhjj.setOnClickListener(new OpenDialog(getActivity(), DhjjFragment.class, Gravity.CENTER, new DialogClickLinten() {
            @Override
            public void callBack(){}
            @Override
            public void before(final OpenDialog openDialog) {
                openDialog.addIntent("token",activity.getIntent().getStringExtra("token"));
                openDialog.addIntent("itemId",activity.getIntent().getStringExtra("itemId"));
                if(activity.getIntent().getStringExtra("menuType").equals("0")) {
                    openDialog.addIntent("postUrl","/mobile/Setup/delOrder");
                }else{
                    openDialog.addIntent("postUrl", "/mobile/WorkSheet/delOrder");
                }
                openDialog.go();
                activity.finish();
            }
        }));
    }

}
