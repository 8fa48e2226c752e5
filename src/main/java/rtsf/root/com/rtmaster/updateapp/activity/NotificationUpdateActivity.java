/*
 * Downloads the update package from MyApp.getVersionsUrl() on a background AsyncTask, streaming it
 * to rtmaster_update.apk in the app's external files directory, or in internal files when that is
 * unavailable. Percent progress goes to the bar and label. onPostExecute then clears MyApp's
 * download flag and either reports failure or passes the file to the package installer through a
 * content URI from FileUtil, and finishes.
 */
package rtsf.root.com.rtmaster.updateapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rtsf.root.com.rtmaster.MyApp;
import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.util.FileUtil;

/**
 * 下载新版本安装包（MyApp.getVersionsUrl()），显示进度，下载完成后交给系统安装器。
 */
public class NotificationUpdateActivity extends BaseActivity {
    private ProgressBar progressBar;
    private TextView progressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_update);
        progressBar = (ProgressBar) findViewById(R.id.update_progress);
        progressText = (TextView) findViewById(R.id.update_progress_text);
        new DownloadTask().execute(MyApp.getVersionsUrl());
    }

    /**
     * Returns the written file, or null on a non-200 status or any exception; null leads
     * onPostExecute into its failure branch.
     */
    private class DownloadTask extends AsyncTask<String, Integer, File> {
        @Override
        protected File doInBackground(String... urls) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(urls[0]).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                // Any status other than 200 returns null before a file is created.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                // This is -1 when the server sends no length; then no progress is published and
                // the bar stays put until completion.
                int total = conn.getContentLength();
                File dir = getExternalFilesDir(null);
                if (dir == null) {
                    dir = getFilesDir();
                }
                File file = new File(dir, "rtmaster_update.apk");
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        // done is a long so that done * 100 cannot overflow int on large files;
                        // 4,000,000 of 8,000,000 bytes publishes 50.
                        done += read;
                        if (total > 0) {
                            publishProgress((int) (done * 100 / total));
                        }
                    }
                } finally {
                    // Closing in finally releases both streams even when a read or write throws,
                    // and the exception then reaches the outer catch.
                    out.close();
                    in.close();
                }
                return file;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (conn != null) {
                    // Disconnect runs on every path, including the early return for a bad status.
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
            progressText.setText("正在下载 " + values[0] + "%");
        }

        @Override
        protected void onPostExecute(File file) {
            // The download flag is cleared on both success and failure.
            MyApp.setIsDownload(false);
            if (file == null) {
                progressText.setText("下载失败");
                Toast.makeText(NotificationUpdateActivity.this, "下载失败", Toast.LENGTH_LONG).show();
                return;
            }
            progressBar.setProgress(100);
            progressText.setText("下载完成");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(FileUtil.getUriForFile(NotificationUpdateActivity.this, file),
                    "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI, and NEW_TASK starts it in
            // its own task before this activity finishes.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }
}
