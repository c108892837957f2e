/*
 * Checks the device helpers the game calls by name: a clipboard write read back into a Unity
 * callback, battery and storage readings, and an APK update fetched from a local HTTP server and
 * handed to the installer.
 */
package com.dorvafen.sdcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.talnenia.fox.AppTest;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;

public class DeviceHelpersTest extends AppTest {

    @Test
    public void clipboardRoundTripReachesUnity() throws Exception {
        host.unity("MFAssetsHelp.setPasteboard", "invite code 42");
        host.unity("MFAssetsHelp.getPasteboard");
        assertEquals("SDKCallBack.OnPasteboardCB(invite code 42)", lastUnityMessage());
    }

    @Test
    public void batteryAndStorageComeFromTheDevice() throws Exception {
        game.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        // Level 45 on a scale of 50 gives 45 * 100 / 50 = 90, so the helper reports a percentage,
        // not the raw level.
        assertEquals(90, host.unity("MFAssetsHelp.getBatteryLeftQuantity"));
        String sdcard = (String) host.unity("MFAssetsHelp.getSDCardName");
        long total = (Long) host.unity("MFAssetsHelp.getDirTotalMemory", sdcard);
        long free = (Long) host.unity("MFAssetsHelp.getDirFreeMemory", sdcard);
        // Free space must be positive and no more than the total for the same directory.
        assertTrue(free > 0 && free <= total);
    }

    @Test
    public void apkUpdateDownloadsAndHandsToTheInstaller() throws Exception {
        // 20 characters repeated 500 times give a 10,000-byte body for the byte-for-byte check
        // below.
        byte[] apk = "PK-not-really-an-apk".repeat(500).getBytes();
        // Port 0 lets the system pick a free port, read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        server.start();
        try {
            host.unity("MFUpdate.updateApk", "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk");
            // The download runs off the test thread, so the loop polls up to 100 times at 50 ms,
            // about 5 s, for the installer intent.
            for (int i = 0; i < 100 && host.opened.isEmpty(); i++) {
                host.waitFor(50);
            }
        } finally {
            server.stop(0);
        }
        Intent install = host.opened.get(0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertTrue(game.isFinishing());
    }
}
