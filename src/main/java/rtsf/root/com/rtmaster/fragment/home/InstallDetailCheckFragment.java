package rtsf.root.com.rtmaster.fragment.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.fragment.TakePictureFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.util.ActivityCache;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.OpenDialog;

/**
 * 安装验收: shows the install order, takes the machine, code and (optional) material photos and
 * the product code, and finishes the order through /mobile/setup/finishOrder.
 */
public class InstallDetailCheckFragment extends UpdatePhotoFragment {

    private JSONObject loginInfo;
    private View view;
    //上传后返回的文件 id
    private String machine_picture, code_picture, material_picture;

    public InstallDetailCheckFragment() {
        super(R.layout.install_detail_check);
    }

    @Override
    protected void initPage(final View view) {
        loginInfo = activity.getLoginInfo();
        this.view = view;
        InstallDetailFragment.initOrderView(activity, view);

        view.findViewById(R.id.install_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mechanic_code = ((EditText) view.findViewById(R.id.mechanic_code)).getText().toString();
                if (machine_picture == null) {
                    Toast.makeText(getActivity(), "请上传整体照片", Toast.LENGTH_LONG).show();
                } else if (code_picture == null) {
                    Toast.makeText(getActivity(), "请上传机身编码照片", Toast.LENGTH_LONG).show();
                } else if ("".equals(mechanic_code)) {
                    Toast.makeText(getActivity(), "请填写产品编码", Toast.LENGTH_LONG).show();
                } else {
                    finishOrder(mechanic_code);
                }
            }
        });

        int[] photos = {R.id.photo_first, R.id.photo_second, R.id.third};
        for (int id : photos) {
            final ImageView photo = (ImageView) view.findViewById(id);
            photo.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment.class, new DialogClickLinten() {
                @Override
                public void before(OpenDialog openDialog) {
                    openDialog.go();
                }

                @Override
                public void callBack() {
                    // submitPhoto gets this view's id when the picture comes back.
                    clickView = photo;
                }
            }));
        }

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 10);
    }

    private void finishOrder(String mechanic_code) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            map.put("token", loginInfo.getString("token"));
            map.put("id", activity.getIntent().getStringExtra("itemId"));
            map.put("machine_picture", machine_picture);
            map.put("code_picture", code_picture);
            if (material_picture != null) {
                map.put("material_picture", material_picture);
            }
            map.put("mechanic_code", mechanic_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        HttpPostClient postClient = new HttpPostClient("/mobile/setup/finishOrder", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    popupWindow.dismiss();
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getInt("status") == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("result", 101);
                        activity.setResult(10001, intent);
                        new AlertDialog.Builder(ActivityCache.getActivity()).setMessage("提交成功")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!activity.isDestroyed()) {
                                            activity.finish();
                                        }
                                    }
                                }).show();
                    } else {
                        Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        postClient.execute(map);
    }

    protected void loadData() {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            map.put("token", loginInfo.getString("token"));
            map.put("id", activity.getIntent().getStringExtra("itemId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        HttpPostClient postClient = new HttpPostClient("/mobile/setup/view", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    popupWindow.dismiss();
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getInt("status") == 1) {
                        InstallDetailFragment.fillOrder(view, InstallDetailFragment.SETUP_MODEL, resultJson.getJSONObject("data"));
                    } else {
                        Toast.makeText(activity, resultJson.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        postClient.execute(map);
    }

    @Override
    protected void submitPhoto(Bitmap bitmap, final int type) {
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        HttpPostClient postClient = new HttpPostClient("/mobile/index/uploadFile", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    popupWindow.dismiss();
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getInt("status") == 1) {
                        String id = resultJson.getJSONObject("data").getString("id");
                        switch (type) {
                            case R.id.photo_first:
                                machine_picture = id;
                                break;
                            case R.id.photo_second:
                                code_picture = id;
                                break;
                            case R.id.third:
                                material_picture = id;
                                break;
                        }
                    }
                    Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        postClient.addFile("file", bitmap);
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            map.put("token", loginInfo.getString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postClient.execute(map);
    }
}
