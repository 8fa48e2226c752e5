/*
 * Shows a text form for deleting an order and posts what the user types to the postUrl extra from
 * the host intent. The request sends the token, the item id under the key order_id, a fixed
 * del_reason of "2", and the text as del_explain. Submission is refused while the field is blank.
 * A status of 1 notifies the host's FragmentCaLLBack with code 101 and finishes the activity; any
 * other status shows the server's msg.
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

public class DhjjFragment extends BaseFragment {
    public DhjjFragment(){
        super(R.layout.dhjj_install);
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
                EditText back_content=(EditText)view.findViewById(R.id.back_content);
                // Trimming makes whitespace-only input count as empty, but the untrimmed text is
                // what gets sent as del_explain.
                if(back_content.getText().toString().trim().isEmpty()){
                    Toast toast=Toast.makeText(getActivity(),"请输入内容",Toast.LENGTH_LONG);
                    toast.show();
                }else {
                    HashMap postData = new HashMap();
                    postData.put("token", activity.getIntent().getStringExtra("token"));
                    // The item id goes out as order_id here, not as id, matching what the delOrder
                    // endpoints chosen in CancelInstallTypeFragment receive.
                    postData.put("order_id", activity.getIntent().getStringExtra("itemId"));
                    postData.put("del_reason", "2");
                    postData.put("del_explain", back_content.getText().toString());
                    // The overlay is shown before the request starts and is dismissed only in the
                    // response callback.
                    final BackgroundDarkPopupWindow popupWindow=DialogUtil.openLoading(activity,view);
                    HttpPostClient postClient = new HttpPostClient(activity.getIntent().getStringExtra("postUrl"), new AsyncTaskResult() {
                        @Override
                        public void httpServiceResult(String result) {
                            try {
                                // The overlay is dismissed first, so it closes even if the JSON
                                // parsing below throws.
                                popupWindow.dismiss();
                                JSONObject resultJson = new JSONObject(result);
                                int status = resultJson.getInt("status");
                                if (status == 1) {
                                    Toast toast = Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_LONG);
                                    toast.show();
                                    ((FragmentCaLLBack) activity).onDestroyCall(101);
                                    activity.finish();
                                } else {
                                    Toast toast = Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            } catch (JSONException e) {
                                // A response that cannot be parsed is only logged, and the dialog
                                // stays open with no message shown.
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
