/*
 * Form for editing the stored bank card. It pre-fills the name and number fields from the hosting
 * activity's intent extras, which MyBankCardFragment puts under bank_account and bank_number. On
 * save it validates the fields and posts them to the same save-bank-info endpoint as the add form.
 * On success it sets the same result code and extra before finishing.
 */
package rtsf.root.com.rtmaster.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.best.six.man.definedview.editview.ClearEditView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;

public class MyBankCardEditFragment extends BaseFragment {

    public MyBankCardEditFragment() {
        super(R.layout.mybankcard_edit);
    }

    @Override
    protected void initPage(final View view) {

        // Filled once, when the page is set up. getStringExtra gives null for a missing extra.
        ClearEditView mybankcard_name = (ClearEditView) view.findViewById(R.id.mybankcard_name);
        mybankcard_name.setText(activity.getIntent().getStringExtra("bank_account"));

        ClearEditView mybankcard_id = (ClearEditView) view.findViewById(R.id.mybankcard_id);
        mybankcard_id.setText(activity.getIntent().getStringExtra("bank_number"));

        View save = view.findViewById(R.id.mybankcard_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Text is read when save is clicked, so the posted values include the user's edits
                // to the pre-filled text. The name is checked before the card number.
                ClearEditView mybankcard_name = (ClearEditView) view.findViewById(R.id.mybankcard_name);
                String bankAccount = mybankcard_name.getText().toString();
                if (bankAccount == null || "".equals(bankAccount)) {
                    mybankcard_name.showError(getResources().getDrawable(R.drawable.error_editsharp), "持卡人姓名不能为空");
                    return;
                }

                ClearEditView mybankcard_id = (ClearEditView) view.findViewById(R.id.mybankcard_id);
                String bankNumber = mybankcard_id.getText().toString();
                if (bankNumber == null || "".equals(bankNumber)) {
                    mybankcard_id.showError(getResources().getDrawable(R.drawable.error_editsharp), "银行卡号不能为空");
                    return;
                }


                HashMap postData = new HashMap();
                postData.put("bank_account", bankAccount);
                postData.put("bank_number", bankNumber);

                // If the login info lacks a token, the error is printed and the request is sent
                // without one.
                try {
                    postData.put("token", activity.getLoginInfo().getString("token"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final BackgroundDarkPopupWindow popupWindow=DialogUtil.openLoading(activity,view);
                HttpPostClient postClient=new HttpPostClient("/mobile/mechanic/saveBankInfo",new AsyncTaskResult() {

                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            // Closing the popup before parsing keeps it from staying open on a bad
                            // response.
                            popupWindow.dismiss();
                            JSONObject resultJson=new JSONObject(result);
                            int status=resultJson.getInt("status");
                            // Status 1 sets result code 10001 with extra result=101 and finishes,
                            // the same as the add form. Any other status shows the server's msg as
                            // a toast.
                            if(status==1){
                                Intent intent=new Intent();
                                intent.putExtra("result",101);
                                activity.setResult(10001,intent);
                                activity.finish();
                            }else{
                                Toast toast=Toast.makeText(activity,resultJson.getString("msg"), Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });
                postClient.execute(postData);

            }
        });
    }
}
