// Stand-in for the outside library com.pizidea.imagepicker: AndroidImagePicker. The camera file comes
// from createImageSaveFile; pickSingle lets the user choose one image with the system picker (started
// by a headless fragment of the calling activity, which also receives the result) and hands its file
// path to the OnImagePickCompleteListeners.
package com.pizidea.imagepicker;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.pizidea.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AndroidImagePicker {

    public interface OnImagePickCompleteListener {
        void onImagePickComplete(List<ImageItem> items);
    }

    /** Request code of the system picker, started from PickFragment. */
    public static final int REQ_PICK = 1433;
    private static final String FRAGMENT_TAG = "AndroidImagePicker.pick";
    private static AndroidImagePicker instance;

    private final List<OnImagePickCompleteListener> listeners = new ArrayList<OnImagePickCompleteListener>();
    private final List<ImageItem> selected = new ArrayList<ImageItem>();
    private String currentPhotoPath;

    public static synchronized AndroidImagePicker getInstance() {
        if (instance == null) {
            instance = new AndroidImagePicker();
        }
        return instance;
    }

    /**
     * A new, not yet existing jpg file in the app's pictures folder for the camera to write; its
     * path is then getCurrentPhotoPath().
     */
    public File createImageSaveFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "pictures");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, name + ".jpg");
        if (file.exists()) {
            file = new File(dir, name + "_" + System.currentTimeMillis() + ".jpg");
        }
        currentPhotoPath = file.getAbsolutePath();
        return file;
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    /**
     * Registers listener and opens the system image picker for one image. The device picker has
     * no camera entry, so showCamera has no effect.
     */
    public void pickSingle(Activity activity, boolean showCamera, OnImagePickCompleteListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        selected.clear();
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        intent.setType("image/*");
        FragmentManager fm = activity.getFragmentManager();
        Fragment old = fm.findFragmentByTag(FRAGMENT_TAG);
        PickFragment fragment = new PickFragment();
        if (old != null) {
            fm.beginTransaction().remove(old).add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        } else {
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }
        fm.executePendingTransactions();
        fragment.startActivityForResult(intent, REQ_PICK);
    }

    /**
     * Where the picker's result goes (PickFragment calls it): with RESULT_OK and an image uri, the
     * image's file path (a copy in the app's cache when the uri has no readable file) becomes the
     * selection and is handed to the listeners. Returns true when an image was delivered.
     */
    public boolean onPickResult(Context context, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return false;
        }
        String path = toFilePath(context, data.getData());
        if (path == null) {
            return false;
        }
        File file = new File(path);
        selected.clear();
        selected.add(new ImageItem(path, file.getName(), file.lastModified()));
        notifyOnImagePickComplete();
        selected.clear();
        return true;
    }

    /** Hands the current selection to every registered listener. */
    public void notifyOnImagePickComplete() {
        List<ImageItem> items = new ArrayList<ImageItem>(selected);
        for (OnImagePickCompleteListener listener : new ArrayList<OnImagePickCompleteListener>(listeners)) {
            listener.onImagePickComplete(items);
        }
    }

    public void deleteOnImagePickCompleteListener(OnImagePickCompleteListener listener) {
        listeners.remove(listener);
    }

    private static String toFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = column >= 0 ? cursor.getString(column) : null;
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // Providers without a DATA column: the stream is copied below.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return copy.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            copy.delete();
            return null;
        }
    }

    /**
     * Headless fragment that starts the system picker and receives its result, so the result does
     * not depend on the hosting activity's onActivityResult.
     */
    public static class PickFragment extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQ_PICK) {
                return;
            }
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            AndroidImagePicker.getInstance().onPickResult(activity, resultCode, data);
        }
    }
}
