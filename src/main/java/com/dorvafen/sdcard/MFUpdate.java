/*
 * Downloads an APK from a URL and hands it to the system package installer. updateApk builds a
 * non-cancelable horizontal ProgressDialog on the UI thread and passes it to downFile. downFile
 * shows the dialog, then does the HTTP GET and the file writing on a new thread. The file goes to
 * the download folder on external storage when that storage is mounted and has room, and to the
 * app's files directory otherwise. On success the installer intent starts and the activity
 * finishes; storage shortfalls and caught IOExceptions go through showAlert, which cancels the
 * dialog and shows an alert on the UI thread.
 */
package com.dorvafen.sdcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 版本更新
 * 
 */
public class MFUpdate {

    public static final int UPDATE_RESULT_CANCEL = 0;
    public static final int UPDATE_RESULT_FINISH = 1;

    /**
     * updateApk calls this from a UI-thread runnable, so pBar.show() runs on the UI thread.
     * Everything after that runs on the spawned thread, and the dialog stays up until the success
     * runnable or showAlert cancels it.
     */
    private static void downFile(final String url, final String fileName, final ProgressDialog pBar,
            final Activity context) {

        pBar.show();
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    String path = "";
                    boolean isSdCard = true;
                    // External storage is used only when it is mounted, and its download
                    // subdirectory is created if absent. Both paths end in a slash because the
                    // install intent later builds the file location by plain concatenation with
                    // fileName.
                    if (Environment.MEDIA_MOUNTED
                            .equals(Environment.getExternalStorageState())) {
                        path = Environment.getExternalStorageDirectory()
                                .getAbsolutePath() + "/download/";
                        File dir = new File(path);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        isSdCard = true;
                    } else {
                        path = context.getFilesDir().getPath() + "/";
                        isSdCard = false;
                    }
                    System.out.println("path:  " + path);
                    // The request runs only after a path is picked, because the free-space check
                    // below needs the response's content length.
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    // Fallback order: if external storage is too small, the code switches to the
                    // files directory and checks again; if internal storage is too small, whether
                    // as first choice or as fallback, it shows an alert and stops. For example,
                    // with external storage unmounted, a single shortfall is enough to abort.
                    if (MFAssetsHelp.getDirFreeMemory(path) < length) {
                        if (!isSdCard) {
                            MFUpdate.showAlert("版本更新", "存储空间不足，请插入存储卡后再试。", pBar, context);
                            return;
                        } else {
                            // 存储卡空间不足时改用应用内部存储
                            isSdCard = false;
                            path = context.getFilesDir().getPath() + "/";
                        }

                        // Re-measures free space for the internal path chosen just above.
                        if (MFAssetsHelp.getDirFreeMemory(path) < length) {
                            MFUpdate.showAlert("版本更新", "存储空间不足，请清理存储卡后再试。", pBar, context);
                            return;
                        }
                    }
                    // The progress bar counts bytes: the maximum is the content length, and each
                    // read adds its byte count.
                    pBar.setMax((int) length);
                    File file = null;
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        file = new File(path, fileName);
                        fileOutputStream = new FileOutputStream(file);
                        // Copies in 1 KB chunks, and process holds the running total, so reads
                        // returning 1024, 1024 and 452 bytes set progress to 1024, 2048 and 2500.
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int process = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            process += ch;
                            pBar.setProgress(process);
                        }
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // Files in the app's private directory get mode 644 (owner read-write,
                    // everyone read) so the installer, which is another app, can open them; files
                    // on external storage skip this step. An IOException from exec means the
                    // command could not be started, and exec does not wait for chmod to finish.
                    if (!isSdCard) {
                        String command = "chmod 644 "
                                + file.getAbsolutePath();
                        Log.i("MFUpdate", "command = " + command);
                        Runtime runtime = Runtime.getRuntime();
                        try {
                            runtime.exec(command);
                        } catch (IOException e) {
                            Log.i("MFUpdate", "chmod fail!!!!");
                            e.printStackTrace();
                            MFUpdate.showAlert("版本更新", "下载失败！", pBar,
                                    context);
                            return;
                        }
                    }

                    // Copied to a final local because path is reassigned above and the anonymous
                    // Runnable needs a final variable to capture.
                    final String filePath = path;
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            pBar.cancel();

                            // A VIEW intent with the APK MIME type and a file URI opens the
                            // package installer, and the calling activity is finished right after
                            // starting it.
                            Intent intent = new Intent(
                                    "android.intent.action.VIEW");
                            intent.setDataAndType(
                                    Uri.fromFile(new File(filePath + fileName)),
                                    "application/vnd.android.package-archive");
                            context.startActivity(intent);
                            context.finish();
                        }
                    });

                } catch (IOException ex) {
                    // An IOException from the request, the response stream or the file write ends
                    // here and shows the download-failed alert.
                    ex.printStackTrace();
                    MFUpdate.showAlert("版本更新", "下载失败！", pBar, context);
                }
            }
        }.start();
    }

    /**
     * Can be called from the download thread because the work is posted to the UI thread. pBar may
     * be null, and the single OK button has no listener, so tapping it only closes the dialog.
     */
    static void showAlert(final String title, final String message,
            final ProgressDialog pBar, final Activity context) {
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (pBar != null) {
                    pBar.cancel();
                }

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                        context);
                alertBuilder.setTitle(title);
                alertBuilder.setMessage(message);
                alertBuilder.setPositiveButton("确定", null);
                alertBuilder.show();
            }
        });
    }

    /**
     * apk更新
     */
    public static void updateApk(final String address, final Activity context) {
        // Dialog construction is posted to the UI thread, and setCancelable(false) keeps back
        // presses from dismissing it mid-download. The file name is fixed, so each update writes
        // over the same file.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final ProgressDialog pBar = new ProgressDialog(context);
                pBar.setTitle("正在下载");
                pBar.setMessage("请稍候...");
                pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pBar.setCancelable(false);

                downFile(address,
                        "king3d_update.apk", pBar, context);
            }
        });
    }

}
