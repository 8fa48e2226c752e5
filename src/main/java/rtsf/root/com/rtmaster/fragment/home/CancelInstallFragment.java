/*
 * Collects a reason for refusing the current item and posts it to the server. The user picks one
 * option from a radio group and may type an explanation. onCheckedChanged records the chosen
 * button's label in refuse_reason, and the confirm handler will not submit until that field is
 * set. The request sends the token, item id and post URL taken from the host activity's intent. On
 * status 1 it calls the host's FragmentCaLLBack with code 101 and finishes; on any other status it
 * shows the server's msg.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.FragmentCaLLBack;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;

public class CancelInstallFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener{
    /**
     * Id of the button that currently shows the checked icon; 0 means nothing has been picked yet,
     * so the first selection has no earlier icon to reset.
     */
    private int radioCheckId=0;
    /**
     * Label text of the selected radio button, sent as refuse_reason; null until the user makes a
     * first choice.
     */
    private String refuse_reason;
    public CancelInstallFragment(){
        super(R.layout.cancel_install);
    }
    @Override
    protected void initPage(final View view) {
        View cancel=view.findViewById(R.id.cancel);
        View sure=view.findViewById(R.id.sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission is blocked until a reason has been chosen; the prompt is a long toast
                // and no request is sent.
                if(refuse_reason==null||"".equals(refuse_reason)){
                    Toast toast=Toast.makeText(getActivity(),"请选择据单原因",Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                // The explanation is read at click time and may be empty; it is sent as typed,
                // without trimming.
                EditText back_content=(EditText)view.findViewById(R.id.back_content);
                HashMap postData=new HashMap();
                postData.put("token",activity.getIntent().getStringExtra("token"));
                postData.put("id",activity.getIntent().getStringExtra("itemId"));
                postData.put("refuse_reason",refuse_reason);
                postData.put("refuse_explain",back_content.getText().toString());
                // The loading overlay stays up until the response callback dismisses it.
                final BackgroundDarkPopupWindow popupWindow=DialogUtil.openLoading(activity,view);
                HttpPostClient postClient=new HttpPostClient(activity.getIntent().getStringExtra("postUrl"), new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            // Dismissing before parsing clears the overlay even when the response
                            // is not valid JSON and parsing throws below.
                            popupWindow.dismiss();
                            JSONObject resultJson = new JSONObject(result);
                            int status = resultJson.getInt("status");
                            // Only status 1 counts as success; any other value shows the server's
                            // msg field instead.
                            if(status==1) {
                                Toast toast=Toast.makeText(getActivity(),"操作成功",Toast.LENGTH_LONG);
                                toast.show();
                                ((FragmentCaLLBack)activity).onDestroyCall(101);
                                activity.finish();
                            }else{
                                Toast toast=Toast.makeText(getActivity(),resultJson.getString("msg"),Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } catch (JSONException e) {
                            // A malformed response is only logged, so after the overlay closes the
                            // user sees no message and the form stays open.
                            e.printStackTrace();
                        }
                    }
                });
                postClient.execute(postData);
            }
        });
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Example: checking button A and then B first redraws A with radio_false, then gives B
        // radio_true and stores B's label as the reason.
        if(radioCheckId!=0){
            RadioButton radioButtonChecked=(RadioButton)group.findViewById(radioCheckId);
            radioButtonChecked.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.radio_false),null,null,null);
        }
        RadioButton radioButton = (RadioButton)group.findViewById(checkedId);
        radioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.radio_true),null,null,null);
        refuse_reason=radioButton.getText().toString();
        radioCheckId=checkedId;
    }
}
