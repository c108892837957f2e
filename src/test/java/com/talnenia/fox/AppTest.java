package com.talnenia.fox;

import android.app.Activity;
import android.graphics.Bitmap;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that start the app: the game activity comes up from the manifest through the
 * Host, and the SDK's singletons are dropped afterwards, so the next test's Application starts them
 * anew as a fresh process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Classes whose static field of their own type holds the one instance. dropSingletons clears
     * these fields after every test.
     */
    private static final String[] SINGLETONS = {
        "com.dorvafen.unisdk.UniSDK", "com.dorvafen.unisdk.PluginWrapper", "com.dorvafen.unisdk.UniHelper",
        "com.dorvafen.unisdk.plugin.UniUser", "com.dorvafen.unisdk.plugin.UniPay", "com.dorvafen.unisdk.plugin.UniShare",
        "com.dorvafen.unisdk.plugin.UniPush", "com.dorvafen.unisdk.plugin.UniImage", "com.dorvafen.unisdk.plugin.UniUpdate",
        "com.dorvafen.unisdk.plugin.UniDownload", "com.dorvafen.unisdk.plugin.UniDebug", "com.dorvafen.unisdk.plugin.UniVoice",
        "com.evrabex.service.push.MFPushUserData",
        "com.dorvafen.unisdk.EGLSSDK", "com.norlavex.platform.components.PlatformConfig",
        "com.norlavex.platform.components.LifecycleManager",
    };

    protected Host host = new Host();
    protected Activity game;

    @Before
    public void startGame() throws Exception {
        // Cleared first, so lastUnityMessage sees only this test's messages.
        UnityPlayer.messages.clear();
        game = host.start();
    }

    @After
    public void dropSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> cls = Class.forName(name);
            for (Field f : cls.getDeclaredFields()) {
                // Only a static field typed as the class itself is cleared. Other static state
                // carries over to the next test.
                if (f.getType() == cls && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Writes a picture of one colour as PNG: what the camera, the gallery or a share hands on. */
    protected static File picture(File file, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality of 100 doesn't change the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The last message that reached Unity, as "object.method(message)". */
    protected static String lastUnityMessage() {
        // Null while Unity has had no message.
        return UnityPlayer.messages.isEmpty() ? null : UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }
}
