/*
 * Drives the image calls the game makes through UniImage and reads the outcome from the
 * QCloudPhoto messages sent back to Unity. The photo test feeds a generated picture to the picker,
 * waits out the crop screen's loading dialog and taps done, then decodes the cropped file whose
 * path came back. The transfer tests upload random bytes, download them again by the URL the
 * upload reported, and compare. await polls the shared message list because transfers report from
 * other threads.
 */
package com.dorvafen.unisdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.talnenia.fox.AppTest;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Photos as the game calls them through UniImage: take or pick, crop, upload and download through COS. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QCloudImageTest extends AppTest {

    /** The messages to QCloudPhoto.METHOD so far, JSON payloads parsed. */
    private static List<JSONObject> photoMessages(String method) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        String prefix = "QCloudPhoto." + method + "(";
        // App threads may append while this loops, so it walks a copy to avoid a
        // ConcurrentModificationException.
        for (String m : new ArrayList<>(UnityPlayer.messages)) {
            if (m.startsWith(prefix)) {
                // Cuts the prefix and the final ')' so what remains is the JSON payload.
                out.add(new JSONObject(m.substring(prefix.length(), m.length() - 1)));
            }
        }
        return out;
    }

    /** Lets the app and its threads run until a message to Unity holds the text (10 s at most). */
    private void await(String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            // Locks the list while it is turned into text so a writer thread cannot change it
            // mid-read. After 100 tries the method just returns, and the caller's asserts fail.
            synchronized (UnityPlayer.messages) {
                if (UnityPlayer.messages.toString().contains(text)) {
                    return;
                }
            }
            host.waitFor(100);
        }
    }

    @Test
    public void takenAndPickedPhotosAreCroppedAndTheirPathsSent() throws Exception {
        File picture = picture(new File(game.getCacheDir(), "picture.png"), 400, 300, Color.BLUE);
        // Camera and gallery sources must go through the same crop and report the same way.
        for (int source : new int[] {IImage.SOURCE_CAMERA, IImage.SOURCE_PHOTO}) {
            UnityPlayer.messages.clear();
            host.unity("UniImage.takePhoto", String.valueOf(source), "200", "100", "true");
            host.command("photo " + picture);
            // Waits up to 10 s while the latest dialog is still showing.
            for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
                host.waitFor(100); // the crop screen loads the picture
            }
            host.command("tap btn_done");
            await("PhotoTaked");
            String msg = lastUnityMessage();
            assertTrue(msg, msg.startsWith("QCloudPhoto.PhotoTaked("));
            Bitmap cropped = BitmapFactory.decodeFile(msg.substring("QCloudPhoto.PhotoTaked(".length(), msg.length() - 1));
            // The crop is square and no wider than the 200 passed to takePhoto, though the source
            // is 400 × 300.
            assertEquals(cropped.getWidth(), cropped.getHeight());
            assertTrue(cropped.getWidth() <= 200);
        }
        // the player leaves the crop screen: the game hears an empty path
        host.unity("UniImage.takePhoto", String.valueOf(IImage.SOURCE_PHOTO), "200", "100", "true");
        host.command("photo " + picture);
        // Gives the crop screen time to load before back is pressed.
        host.waitFor(1500);
        host.command("back");
        assertEquals("QCloudPhoto.PhotoTaked()", lastUnityMessage());
    }

    @Test
    public void uploadAndDownloadReportProgressThenTheResult() throws Exception {
        File photo = new File(game.getCacheDir(), "photo.jpeg");
        byte[] bytes = new byte[40 * 1024];
        new Random().nextBytes(bytes);
        Files.write(photo.toPath(), bytes);
        host.unity("UniImage.uploadImage", photo.getPath());
        await("\"state\":0");
        List<JSONObject> up = photoMessages("UploadProgress");
        assertEquals(1, up.get(0).getInt("state"));
        assertEquals(0, up.get(up.size() - 1).getInt("state"));
        JSONObject uploaded = up.get(up.size() - 1).getJSONObject("data");
        assertEquals(photo.getPath(), uploaded.getString("file"));

        // Clearing is needed: the upload's final "state":0 message would otherwise satisfy the
        // next await at once.
        UnityPlayer.messages.clear();
        host.unity("UniImage.downloadImage", uploaded.getString("url"));
        await("\"state\":0");
        List<JSONObject> down = photoMessages("DownloadProgress");
        assertEquals(1, down.get(0).getInt("state"));
        assertEquals(0, down.get(down.size() - 1).getInt("state"));
        File local = new File(down.get(down.size() - 1).getJSONObject("data").getString("localPath"));
        // Random content proves the downloaded file holds the uploaded bytes.
        assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void failedUploadAndDownloadReportStateMinusOne() throws Exception {
        host.unity("UniImage.uploadImage", new File(game.getCacheDir(), "none.jpeg").getPath());
        host.unity("UniImage.downloadImage", "cos://qzlsalbum/none.jpeg");
        // Both transfers run at once, so the test waits for each report before reading either.
        await("DownloadProgress");
        await("UploadProgress");
        assertEquals(-1, photoMessages("UploadProgress").get(0).getInt("state"));
        assertEquals(-1, photoMessages("DownloadProgress").get(0).getInt("state"));
    }
}
