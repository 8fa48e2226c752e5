/*
 * Base class for fragments that let a user attach a photo or a video to a tapped ImageView and
 * pass the picture on to a subclass. A chooser result (request 10001) leads to the camera, the
 * single-image picker or VideoActivity. Camera shots come back on request 999. Picked images
 * arrive in onImagePickComplete, where Luban compresses them first. Both image routes preview the
 * file into clickView, decode a Bitmap and call submitPhoto with clickView's id, so a subclass
 * must set clickView before it launches either. uploadFiles posts a file synchronously and reports
 * through the handler, which shows and hides the loading overlay.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.ImgLoader;
import com.pizidea.imagepicker.UilImgLoader;
import com.pizidea.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import rtsf.root.com.rtmaster.MyApp;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.updateapp.activity.VideoActivity;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.FileUtil;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public abstract class UpdatePhotoFragment extends BaseFragment implements AndroidImagePicker.OnImagePickCompleteListener{
    /**
     * Uses the runtime subclass name, so each subclass logs under its own tag.
     */
    public final String TAG = this.getClass().getSimpleName();
    /**
     * Static, so the last uploaded video id is shared by every instance and outlives the fragment;
     * it is written only when the server answers status 1.
     */
    public static String situation_video = "";  // 存储上传视频返回的数据
    public static String imgUrl = "";      // 上传图片返回的路径
    /**
     * Receives the preview, and its id is passed to submitPhoto; every image route dereferences
     * it, so it must be set before the camera or picker is opened.
     */
    public ImageView clickView = null;
    public ImgLoader presenter = null;
    private File file = null;
    /**
     * Text shown by the 10002 toast; set from the server's msg or to the failure text, otherwise
     * it keeps whatever it last held.
     */
    private String msgContent = null;
    /**
     * Opened by handler message 10001 and dismissed by 10002; the image routes use their own local
     * overlays instead.
     */
    BackgroundDarkPopupWindow popupWindow = null;

    public UpdatePhotoFragment(int itemId) {
        super(itemId);
        // The Universal Image Loader presenter previews both captured and picked images in
        // clickView.
        presenter = new UilImgLoader();
    }

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the fragment;
     * uploadFiles posts 10002 to it so the overlay and toast run there and not on the upload
     * thread.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10001:
                      popupWindow = DialogUtil.openLoading(activity, getView());
                    break;
                case 10002:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }

                    // msgContent is read when the message is handled, so the toast shows the value
                    // uploadFiles set just before posting.
                    Toast toast = Toast.makeText(getActivity(), msgContent, Toast.LENGTH_LONG);
                    toast.show();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 10003 is the return from VideoActivity, 999 is a camera capture, and
        // 10001 is the chooser result. Only 10003 checks resultCode: a cancelled recording opens
        // no loading overlay.
        switch (requestCode) {

            case 10003:
                if (resultCode == Activity.RESULT_OK) {
                    handler.sendEmptyMessage(10001);
                }
                break;
            case 999:
                //拍照

                ImageItem photoItem = new ImageItem(
                        AndroidImagePicker.getInstance().getCurrentPhotoPath(), "", -1L);

                // openCamera passes EXTRA_OUTPUT, so the image is in a file rather than in data;
                // the path is taken from the picker singleton instead.
                Uri uri;
                // This local hides the field of the same name, so the field is not changed here.
                File file;
                try {
                    Log.i(TAG, "拍照路径=" + photoItem.path);
                    uri = Uri.parse(ImageDownloader.Scheme.FILE.wrap(photoItem.path));
                    file = new File(photoItem.path);
                    // If no file exists at the path, nothing is previewed or submitted.
                    if (file.exists()) {
                        presenter.onPresentImage(clickView, photoItem.path, clickView.getWidth());
                        InputStream is = activity.getContentResolver().openInputStream(uri);
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();

                        BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, getView());

                        popupWindow.dismiss();

                        // The full decoded bitmap is submitted without compression, unlike the
                        // picker route, which runs Luban first.
                        submitPhoto(bitmap, clickView.getId());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;
            case 10001:
                //选择哪种方式
                if (data != null) {
                    // A missing extra yields 0, which matches no case, so nothing happens.
                    int buttonType = data.getIntExtra("result", 0);
                    switch (buttonType) {
                        case 101:
                            // Choice 101 is handed back to the hosting activity as result 10001
                            // with the same code in the intent, and the activity closes.
                            Intent intent = new Intent();
                            intent.putExtra("result", 101);
                            activity.setResult(10001, intent);
                            activity.finish();
                            break;
                        case 1:
                            //拍照
                            Log.i(TAG, Build.VERSION.SDK_INT + "");
                            // Below Android 6.0 permissions are granted at install, so the camera
                            // opens at once; from 6.0 on it opens only if already granted, and
                            // onRequestPermissionsResult opens it after a later grant.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                boolean isReady = requestCameraPermission(1);
                                if (isReady) {
                                    openCamera(999);
                                }
                            } else {
                                openCamera(999);
                            }
                            Log.i(TAG, "进入了11111");

                            break;
                        case 2:
                            // requestCameraPermission(2) always returns true, so on every version
                            // the picker opens immediately.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                boolean isReady = requestCameraPermission(2);
                                if (isReady) {
                                    openPic();
                                }
                            } else {
                                openPic();
                            }
                            Log.i(TAG, "进入了22222");
                            break;
                        case 3:
                            // VideoActivity answers on request 10003, which opens the loading
                            // overlay only on RESULT_OK.
                            Intent videoIntent = new Intent(getActivity(), VideoActivity.class);
                            startActivityForResult(videoIntent, 10003);
                            break;
                    }
                }
                break;
        }
    }
    /**
     * Builds a form-type multipart body with three parts: token, dir set to media, and the file
     * under the field name file, labelled with the file's own name.
     */
    private MultipartBody filesToMultipartBody(File files, String token){
        MultipartBody.Builder builder = new MultipartBody.Builder();
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), files);
        builder.addFormDataPart("token",token);
        builder.addFormDataPart("dir","media");
        builder.addFormDataPart("file",files.getName(), requestBody);
        builder.setType(MultipartBody.FORM);
        return builder.build();
    }

    /*
        上传视频
     */
    public void uploadFiles(File file) {
        // If loginInfo has no token, the JSONException is only logged and the method goes on with
        // token still null.
        String token = null;
        try {
            token = UpdateDetailCheckFragment.loginInfo.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 上传文件
        MultipartBody body = filesToMultipartBody(file,token);

        // execute() is synchronous and blocks the calling thread, so this must not run on the main
        // thread. 10002 is posted when execute returns, and after an IOException with its own
        // message.
        Call<String> call = MyApp.apiService.uploadFileWithRequestBody(body);
       try {
           Response<String> response= call.execute();
           // A null or empty body skips parsing, so msgContent keeps its earlier value and the
           // toast shows that.
           if(response.body()!=null && !"".equals(response.body())) {
               Log.i("文件", "=====" + response.body());
               try {
                   JSONObject resultJson = new JSONObject(response.body());
                   int status = resultJson.getInt("status");
                   msgContent = resultJson.getString("msg");
                   Log.i("文件", "=====" + response.body());
                   // Only status 1 stores data.id in the shared situation_video; any other status
                   // still toasts the server's msg.
                   if(status == 1){
                        situation_video = resultJson.getJSONObject("data").getString("id");

                   }
               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }
           handler.sendEmptyMessage(10002);
       }catch (IOException e){
           e.printStackTrace();
           msgContent = "上传失败";
           // The failure text replaces any previous msgContent before the toast is triggered.
           handler.sendEmptyMessage(10002);
       }
    }
    /**
     * * 打开相机
     */
    public void openCamera(int requestCameraCode) {
        // 1. 封装Intent
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // 2. 确认接收Intent的Activity存在
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // 3. 创建File存放照片
            File photoFile = AndroidImagePicker.getInstance().createImageSaveFile(activity);
            // If no file could be created, the intent is still launched, but without EXTRA_OUTPUT.
            if (photoFile != null) {
                // 4. File--->Uri
                Uri photoUri = FileUtil
                        .getUriForFile(activity, photoFile);
                // With EXTRA_OUTPUT the camera writes the full image to photoUri; case 999 then
                // looks for it through the picker's current photo path.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        photoUri);
                Log.i(TAG, "=====file ready to take photo:"
                        + photoFile.getAbsolutePath());
            }
        } else {
            // Without a camera app the method returns here, so no result ever comes back on
            // request 999.
            Toast.makeText(activity, "未安装相机应用", Toast.LENGTH_SHORT).show();
            return;
        }
        // 5. 启动Intent（照相）
        startActivityForResult(takePictureIntent, requestCameraCode);
        AndroidImagePicker.getInstance().notifyOnImagePickComplete();
    }

    public void openPic() {
        // Registers this fragment as the listener, so the choice arrives in onImagePickComplete,
        // which unregisters it again.
        AndroidImagePicker.getInstance().pickSingle(activity, false, this);
    }

    public void openPic(AndroidImagePicker.OnImagePickCompleteListener listener) {
        // Same as openPic() but with a listener chosen by the caller; onImagePickComplete removes
        // only this fragment, not that listener.
        AndroidImagePicker.getInstance().pickSingle(activity, false, listener);
    }

    /**
     * 提交的函数实现
     *
     * @param bitmap
     * @param selectedPhoto
     */
    protected abstract void submitPhoto(Bitmap bitmap, int selectedPhoto);

    @Override
    public void onImagePickComplete(List<ImageItem> items) {
        // Only the first item is used, so a result with several items still submits one image.
        if (items != null && items.size() > 0) {
            Log.i(TAG, "选择了：" + items.get(0).path);
            presenter.onPresentImage(clickView, items.get(0).path, clickView.getWidth());
            String filePath = ImageDownloader.Scheme.FILE.wrap(items.get(0).path);

            // This overlay stays open until one of the Luban callbacks dismisses it.
            BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, getView());
            // 压缩


            File beforeFile = null;
            try {
                URI uri = new URI(filePath);
                beforeFile = new File(uri);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                // 路径含有URI非法字符时直接使用原路径
                beforeFile = new File(items.get(0).path);
            }

            Log.i(TAG, "压缩前文件大小=" + beforeFile.length());

            // Luban compresses in the background and reports through the listener, so submitPhoto
            // runs later, after this method has returned and removed the listener.
            Luban.with(activity)
                    .load(beforeFile)                     //传人要压缩的图片
                    .setCompressListener(new OnCompressListener() { //设置回调
                        @Override
                        public void onStart() {
                            // TODO 压缩开始前调用，可以在方法内启动 loading UI
                        }

                        @Override
                        public void onSuccess(File f) {
                            // If reading or decoding the compressed file throws, the overlay stays
                            // open and nothing is submitted.
                            try {
                                Log.i(TAG, "压缩后文件大小=" + f.length());
                                InputStream in = new FileInputStream(f);
                                Bitmap bitmap = BitmapFactory.decodeStream(in);
                                in.close();
                                popupWindow.dismiss();
                                submitPhoto(bitmap, clickView.getId());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // 压缩失败：关闭加载框并提示
                            popupWindow.dismiss();
                            // On a compression error nothing is submitted, although the preview in
                            // clickView already shows the chosen image.
                            Toast.makeText(activity, "图片压缩失败", Toast.LENGTH_SHORT).show();
                        }
                    }).launch();    //启动压缩
        }

        // Runs even when items is null or empty, so openPic must be called again to register for
        // the next pick.
        AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener(this);
    }


    /**
     * 请求拍照权限
     *
     * @return
     */
    protected boolean requestCameraPermission(int type) {
        // Only CAMERA is checked, yet CAMERA and WRITE_EXTERNAL_STORAGE are both requested. type
        // becomes the request code seen in onRequestPermissionsResult. The gallery path (type 2)
        // needs no camera and returns true at once; the camera (type 1) only when it is granted.
        boolean r = true;
        if (type == 1 && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    type);
            r = false;
        }
        return r;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 and 2 are the type passed to requestCameraPermission. Only the first grant,
        // CAMERA, is checked, and an empty array from an interrupted request does nothing.
        switch (requestCode) {
            case 1:
                //拍照
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //已经授权
                    openCamera(999);
                }
                Log.i(TAG, "进入了1111");

                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPic();
                }
                Log.i(TAG, "进入了22222");

                break;
        }
    }


    private void startVideo(File f) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Uri contentUri = FileProvider.getUriForFile(getActivity(), "rtsf.root.com.rtmaster.fileprovider", f);

            intent.setDataAndType(contentUri, "video/*");

        } else {
            Uri uri = Uri.fromFile(f);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "video/*");

        }

        startActivity(intent);

    }

}
