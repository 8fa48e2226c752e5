/*
 * Collects a cancellation explanation and posts it to a URL taken from the hosting activity's
 * intent. Cancel closes the activity. Sure checks that the text is not blank, shows a loading
 * popup, and sends the token, order id, a fixed reason and the text. On a status of 1 it shows a
 * toast, reports 101 to the activity through FragmentCaLLBack, and finishes. Otherwise it shows
 * the server's msg field.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.view.View;
import android.widget.EditText;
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

public class KehuCancelFragment extends BaseFragment{
    public KehuCancelFragment() {
        super(R.layout.kehucancel_install);
    }

    @Override
    protected void initPage(final View view) {
        View cancel = view.findViewById(R.id.cancel);
        View sure = view.findViewById(R.id.sure);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText back_content = (EditText) view.findViewById(R.id.back_content);
                // Blank or whitespace-only input only shows a prompt toast and sends nothing. The
                // check trims the text, but the untrimmed text is what gets posted.
                if (back_content.getText().toString().trim().isEmpty()) {
                    Toast toast = Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    HashMap postData = new HashMap();
                    // The token, order id and post URL all come from the launching intent's token,
                    // itemId and postUrl extras.
                    postData.put("token", activity.getIntent().getStringExtra("token"));
                    postData.put("order_id", activity.getIntent().getStringExtra("itemId"));
                    postData.put("del_reason","1");
                    postData.put("del_explain",back_content.getText().toString());
                    final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                    HttpPostClient postClient = new HttpPostClient(activity.getIntent().getStringExtra("postUrl"), new AsyncTaskResult() {
                        @Override
                        public void httpServiceResult(String result) {
                            try {
                                // Dismissed first, so the popup closes even when the response
                                // fails to parse.
                                popupWindow.dismiss();
                                JSONObject resultJson = new JSONObject(result);
                                int status = resultJson.getInt("status");
                                // The host activity must implement FragmentCaLLBack. The 101
                                // report comes before finish, so the activity receives it before
                                // closing.
                                if (status == 1) {
                                    Toast toast = Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_LONG);
                                    toast.show();
                                    ((FragmentCaLLBack) activity).onDestroyCall(101);
                                    activity.finish();
                                }else{
                                    Toast toast = Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG);
                                    toast.show();
                                }

                            } catch (JSONException e) {
                                // A malformed response only prints a trace. The popup is already
                                // gone and the activity stays open.
                                e.printStackTrace();
                            }
                        }
                    });
                    postClient.execute(postData);
                }
            }
        });
    }
}
