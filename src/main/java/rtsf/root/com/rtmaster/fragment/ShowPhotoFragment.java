/*
 * Collects the front and back photos of a card for the signed-in user, uploads each one on its
 * own, then saves the pair and moves on to the home screen. Tapping either image view opens the
 * TakePictureFragment chooser and records which view was tapped. A photo path left in the activity
 * cache is uploaded as the front photo when the page is bound. Each upload keeps the server's
 * returned id in front_picture or back_picture, and the confirm button sends both ids with the
 * token from the launching intent. On success, after five seconds, the user info is fetched,
 * stored in the local login table, and the home activity opens.
 */
package rtsf.root.com.rtmaster.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.fragment.home.UpdatePhotoFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DBUtil;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.OpenDialog;

public class ShowPhotoFragment extends UpdatePhotoFragment {
    /**
     * A fixed temp file at the external storage root; the crop intent reads from this URI and
     * writes its result back to it.
     */
    private Uri imagePath=Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/temp.jpg"));
    /**
     * Server-side id of each uploaded photo, set by submitPhoto; it stays null until that side's
     * upload returns status 1, which the confirm button checks.
     */
    private String front_picture;
    private String back_picture;
    private View view;
    public ShowPhotoFragment() {
        super(R.layout.menu_photo_show);
    }

    @Override
    protected void initPage(View view) {
        // Kept so that the loading popups opened later by submitPhoto can be anchored to the page
        // view.
        this.view=view;
        //用来初始化绑定控件
        bind(view);
        sure(view);
    }

    protected void bind(View view) {
        final ImageView first=(ImageView)view.findViewById(R.id.photo_first);
        final ImageView second=(ImageView)view.findViewById(R.id.photo_second);
        // Both image views open the same chooser; only callBack differs, storing the tapped view
        // in the inherited clickView.
        first.setOnClickListener(new OpenDialog(getActivity(),TakePictureFragment.class, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                // go() is called with no check first, so the chooser opens straight away.
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView=first;
                Log.i(TAG, clickView.getClass().toString());
            }
        }));
        second.setOnClickListener(new OpenDialog(getActivity(),TakePictureFragment.class,new DialogClickLinten(){

            @Override
            public void before(OpenDialog openDialog) {
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView=second;
                Log.i(TAG, clickView.getClass().toString());
            }
        }));
        // A cached photo URI string is handled once: only the first entry is read and uploaded as
        // the front photo, and the cache is emptied afterwards even when it held nothing.
        if(activity.getCache()!=null){
            List<Object>cache=activity.getCache();
            if(cache.size()>0){
                Object path= cache.get(0);
                Bitmap photo= null;
                try {
                    InputStream in = activity.getContentResolver().openInputStream(Uri.parse((String) path));
                    photo = BitmapFactory.decodeStream(in);
                    in.close();
                    BackgroundDarkPopupWindow popupWindow=DialogUtil.openLoading(activity,view);
                    // extractThumbnail scales and centre-crops to exactly 1080x1920, so the upload
                    // has that size whatever the shape of the source.
                    photo= ThumbnailUtils.extractThumbnail(photo,1080,1920);
                    popupWindow.dismiss();
                    // Passing the front view's id makes submitPhoto store the returned id in
                    // front_picture.
                    submitPhoto(photo,first.getId());
                } catch (IOException e) {
                    // On a read failure nothing is uploaded, but the cache is still cleared below.
                    e.printStackTrace();
                }

            }
            activity.clearCache();
        }
    }

    protected void sure(View view){
        final View sure = view.findViewById(R.id.photo_sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                // Disabled at once to block repeat submits. Each path that does not lead to the
                // home screen enables it again: a missing photo, a non-1 status or a JSON error.
                sure.setEnabled(false);
                HashMap<String,String>postData=new HashMap<>();
                if(front_picture==null){
                    Toast toast = Toast.makeText(getActivity(), "请上传正面照", Toast.LENGTH_LONG);
                    toast.show();
                    sure.setEnabled(true);
                }else if(back_picture==null){
                    Toast toast = Toast.makeText(getActivity(), "请上传反面照", Toast.LENGTH_LONG);
                    toast.show();
                    sure.setEnabled(true);
                }else {
                    // The token comes from the intent that started the host activity, the same
                    // source used by the upload and user-info requests.
                    String token=activity.getIntent().getStringExtra("token");
                    postData.put("token",token);
                    postData.put("front_picture",front_picture);
                    postData.put("back_picture",back_picture);
                    final BackgroundDarkPopupWindow popupWindow=DialogUtil.openLoading(activity,view);
                    HttpPostClient postClient=new HttpPostClient("/mobile/mechanic/saveCardPicture",new AsyncTaskResult() {
                        @Override
                        public void httpServiceResult(String result) {
                            try {
                                popupWindow.dismiss();
                                JSONObject resultJson = new JSONObject(result);
                                int status=resultJson.getInt("status");
                                if(status==1){
                                    final Toast toast = Toast.makeText(getActivity(), "您的数据已经成功上传，客服会在3天的审核联系你，请注意来电", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER,0,0);
                                    toast.show();
                                    // The 5000 ms delay leaves the long toast time to show before
                                    // moving on; the task runs on the timer's own thread, not the
                                    // UI thread.
                                    final Timer timer=new Timer();
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            toast.cancel();
                                            startForActivity();
                                           // Stops the timer and its thread, so the task runs only once.
                                           timer.cancel();
                                        }
                                    },5000,5000);
                                }else{
                                    Toast toast = Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG);
                                    toast.show();
                                    sure.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                sure.setEnabled(true);
                            }
                        }
                    });
                    postClient.execute(postData);
                }
            }
        });
    }


    /**
     * Request code 10 marks the crop result when it returns to this fragment.
     */
    public void cropImg() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        initIntent(intent);
        startActivityForResult(intent, 10);
    }
    public void initIntent(Intent intent){
        intent.setDataAndType(imagePath, "image/*");// 图片路径与类型
        intent.putExtra("crop", "true");
        // Aspect 3:2 asks for a landscape crop box, e.g. 300x200.
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 2);
        intent.putExtra("return-data", false);// 是否返回数据（不是直接返回数据，防止数据太大）
        // The output is the input file itself, so the cropped image overwrites temp.jpg.
        intent.putExtra("output", imagePath);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
    }

    /**
     * Uploads one bitmap as the multipart field file, together with the token. type is the id of
     * the image view the photo belongs to, and on status 1 the returned data.id is kept for that
     * side. An id matching neither view stores nothing. The server's msg is shown whether the
     * upload succeeded or not.
     */
    @Override
    protected void submitPhoto(final Bitmap bitmap, final int type){
        final BackgroundDarkPopupWindow popupWindow=DialogUtil.openLoading(activity,view);
        HttpPostClient postClient=new HttpPostClient("/mobile/index/uploadFile",new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    popupWindow.dismiss();
                    JSONObject resultJson = new JSONObject(result);
                    int status=resultJson.getInt("status");
                    if(status==1){
                        switch (type){
                            case R.id.photo_first:{
                                front_picture=resultJson.getJSONObject("data").getString("id");
                            }break;
                            case R.id.photo_second:{
                                back_picture=resultJson.getJSONObject("data").getString("id");
                            }break;
                        }
                    }
                    Toast toast = Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_LONG);
                    toast.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        postClient.addFile("file",bitmap);
        String token=activity.getIntent().getStringExtra("token");
        HashMap<String,String>postData=new HashMap<>();
        postData.put("token",token);
        postClient.execute(postData);
    }

    /**
     * 信息提交完成后跳转至主界面
     */
    protected void startForActivity() {
        final String token=activity.getIntent().getStringExtra("token");
        HashMap<String,String>postData=new HashMap<>();
        postData.put("token",token);
        // The fetched profile replaces the stored login row, so the home screen starts with this
        // user's data.
        HttpPostClient postClient=new HttpPostClient("/mobile/user/getInfo",new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");
                    if (status == 1) {
                        JSONObject user=new JSONObject();
                        user.put("token",token);
                        JSONObject userInfo=resultJson.getJSONObject("data");
                        user.put("id",userInfo.getString("id"));
                        user.put("user_type",userInfo.getString("user_type"));
                        user.put("username",userInfo.getString("username"));
                        user.put("mobile",userInfo.getString("mobile"));
                        // avatar_url and work_number are copied only when present and not JSON
                        // null; the other four fields must exist, or getString throws and nothing
                        // is saved.
                        if(!userInfo.isNull("avatar_url"))
                        user.put("avatar_url",userInfo.getString("avatar_url"));
                        if(!userInfo.isNull("work_number"))
                        user.put("work_number",userInfo.getString("work_number"));
                        DBUtil dbUtil=new DBUtil(activity,1);
                        // Clearing first keeps earlier login rows from staying beside the new one.
                        dbUtil.delete("LOGIN_INFO");//清空登录信息数据库表
                        dbUtil.insert("LOGIN_INFO",user);
                        Intent intent=new Intent(activity,HomeActivity.class);
                        startActivity(intent);
                        // Finishing removes this page, so Back from the home screen does not
                        // return to it.
                        activity.finish();
                    } else {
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 and 2 match the values TakePictureFragment reports for the camera and the
        // picture list; only the first grant result is checked before the action is run.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera(999);
                }
                break;
            case 2:
                    if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                         openPic();
                }
                    break;
            default:
                break;
        }
    }

    /**
     * Returns true when the action may go ahead now. False means a request was made, and the
     * action resumes from onRequestPermissionsResult if it is granted. Storage is requested with
     * the camera, but only the camera permission is checked here.
     */
    @Override
    protected boolean requestCameraPermission(int requestCode) {
        // The gallery (2) needs no camera permission.
        if (requestCode == 1 && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return false;
        }
        return true;
    }
    /**
     * Sizes the view to the full screen width and scales its height by the same ratio. For
     * example, a screen 1080 wide with a 540x360 bitmap gives scalew 2.0 and a 1080x720 view,
     * which FIT_XY fills without distortion.
     */
    public void setImageViewMatchParent(Activity context, ImageView image, Bitmap bitmap) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float scalew = (float) (displayMetrics.widthPixels) / (float) (bitmap.getWidth());
        ViewGroup.LayoutParams vgl = image.getLayoutParams();
        vgl.width = displayMetrics.widthPixels;
        vgl.height = (int) ((float) (bitmap.getHeight()) * scalew);//通过比较缩放图片高度
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setAdjustViewBounds(true);
        image.setLayoutParams(vgl);
        image.setImageBitmap(bitmap);

        if (bitmap != null && bitmap.isRecycled()) {
            bitmap.recycle();

        }
    }
}
