/*
 * Shows a chooser with take-photo, picture-list and cancel controls and reports the choice to the
 * host activity. Take-photo sends 1 and picture-list sends 2 through onDestroyCall, then the
 * activity is finished; cancel finishes it without any callback.
 */
package rtsf.root.com.rtmaster.fragment;

import android.app.Activity;
import android.view.View;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.FragmentCaLLBack;

public class TakePictureFragment extends BaseFragment implements View.OnClickListener{


    public TakePictureFragment() {
        super(R.layout.take_picture);

    }

    @Override
    protected void initPage(View view) {
        View take_picture=view.findViewById(R.id.take_picture);
        View picture_list=view.findViewById(R.id.picture_list);
        View cancel=view.findViewById(R.id.picture_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        take_picture.setOnClickListener(this);
        picture_list.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.take_picture:{
               callBack.onDestroyCall(1);
           }break;
           case R.id.picture_list:{
               callBack.onDestroyCall(2);
           }break;
       }
        // Runs for any click routed here, so the host is finished whether or not a choice was
        // reported.
        getActivity().finish();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is cast directly, so attaching to an activity that does not implement
        // FragmentCaLLBack throws ClassCastException.
        callBack=(FragmentCaLLBack) getActivity();
    }
}
