/*
 * Shows a form whose text is posted as a remark on an order. Cancel closes the activity. Sure
 * first checks that the field is not blank, then sends token, order_id and remark to the postUrl
 * taken from the activity's intent. On status 1 it reports code 101 to the activity and then
 * closes it. A loading overlay covers the page from the send until the response arrives.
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

public class YanqiFragment extends BaseFragment {

    public YanqiFragment() {
       super(R.layout.yanqi_install);
    }

    @Override
    protected void initPage(final View view) {
        // 取消
        View cancel = view.findViewById(R.id.cancel);
        View sure = view.findViewById(R.id.sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // 确定
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText back_content = (EditText)view.findViewById(R.id.back_content);
                // The check trims the text, but the remark below is sent untrimmed, so leading and
                // trailing spaces reach the server.
                if(back_content.getText().toString().trim().isEmpty()){
                    Toast toast = Toast.makeText(getActivity(),"请输入内容", Toast.LENGTH_LONG);
                    toast.show();
                }else {
                    // 提交相关信息
                        HashMap<String, String> postData = new HashMap();
                        postData.put("token", activity.getIntent().getStringExtra("token"));
                        // The order id comes from the intent's itemId extra, the same key other
                        // pages send as id.
                        postData.put("order_id", activity.getIntent().getStringExtra("itemId"));
                        postData.put("remark", back_content.getText().toString());

                        // Final so the callback can dismiss it; dismissal comes before parsing, so
                        // a malformed response still closes the overlay but shows no message.
                        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                        HttpPostClient postClient = new HttpPostClient(activity.getIntent().getStringExtra("postUrl"), new AsyncTaskResult() {

                            @Override
                            public void httpServiceResult(String result) {
                                try {
                                    popupWindow.dismiss();
                                    JSONObject resultJson = new JSONObject(result);
                                    int status = resultJson.getInt("status");
                                    if (status == 1) {
                                        Toast toast = Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_LONG);
                                        toast.show();

                                        ((FragmentCaLLBack) activity).onDestroyCall(101);
                                        activity.finish();
                                    } else {
                                        // On any other status the server's msg is shown and the
                                        // page stays open for another attempt.
                                        Toast toast = Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                } catch (JSONException e) {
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
