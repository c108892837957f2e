/*
 * Stand-in for Tencent COS (cloud object storage): the cloud is a local folder,
 * <files dir>/<persistence id>/<end point>/<app id>/<bucket>/<path>. An object is put by copying
 * the file there and got by copying it back; its address is cos://<bucket><path>. Progress is
 * reported while the bytes are copied.
 */
package com.tencent.cos;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class COSClient {
    /** Bytes copied so far of the whole object. */
    public interface ProgressListener {
        void onProgress(long done, long total);
    }

    private final File root;

    public COSClient(Context context, String appid, COSClientConfig config, String persistenceId) {
        root = new File(context.getFilesDir(), persistenceId + "/" + config.getEndPoint() + "/" + appid);
    }

    /** Stores the file srcPath under bucket and cosPath; returns the object's address. */
    public String putObject(String bucket, String cosPath, String srcPath, ProgressListener listener) throws IOException {
        File dest = new File(root, bucket + cosPath);
        dest.getParentFile().mkdirs();
        copy(new File(srcPath), dest, listener);
        return "cos://" + bucket + cosPath;
    }

    /** Copies the object at url (an address putObject gave) to savePath. */
    public void getObject(String url, String savePath, ProgressListener listener) throws IOException {
        Uri uri = Uri.parse(url);
        copy(new File(root, uri.getHost() + uri.getPath()), new File(savePath), listener);
    }

    private static void copy(File from, File to, ProgressListener listener) throws IOException {
        long total = from.length();
        long done = 0;
        byte[] buf = new byte[16 * 1024];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                done += n;
                listener.onProgress(done, total);
            }
        }
    }
}
