/*
 * Opens the share sheet through AGSManager.openShare, taps its channel buttons through the Host,
 * and records every share callback as "type code" in results. The setup writes an 8 by 8 red PNG
 * into the files directory and makes all seven channels visible. Tests then narrow the channel
 * set, check the preview and the two save toasts, and compare the ordered callback list after each
 * channel's app or screen answers. The Naver Cafe and Twitter servers are started inside the tests
 * that use them and stopped in finally blocks.
 */
package com.norlavex.socialization.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;

import com.norlavex.socialization.components.AGSManager;
import com.talnenia.fox.AppTest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The share sheet and each channel, opened as the platform's ShareTask does. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AGSShareActivityTest extends AppTest {
    /**
     * Filled by the share callback registered in openChannels: one entry per call, the type and
     * the code separated by a space, in arrival order.
     */
    private final List<String> results = new ArrayList<>();
    private String image;

    @Before
    public void openChannels() throws Exception {
        // Eight pixels wide, so the preview's drawable width can be checked against 8 later.
        image = picture(new File(game.getFilesDir(), "shot.png"), 8, 8, Color.RED).getPath();
        AGSManager.getInstance().setOnAGSShareCallback((type, code, msg) -> results.add(type + " " + code));
        // In the first test the first four flags drive the WeChat, QQ, Weibo and Facebook buttons
        // in that order.
        AGSManager.getInstance().setVisibleShareChannel(true, true, true, true, true, true, true);
    }

    private void share(String title, String content, String file, String url) throws Exception {
        AGSManager.getInstance().openShare(game, title, content, file, url);
        host.settle();
        // Every share must leave the sheet on top; a channel that failed to open the sheet stops
        // the test here.
        assertTrue(host.top() instanceof AGSShareActivity);
    }

    @Test
    public void sheetShowsPreviewAndOpenChannelsAndSavesTheImageOnce() throws Exception {
        AGSManager.getInstance().setVisibleShareChannel(true, false, true, false, false, false, false);
        share("T", "C", image, null);
        assertEquals(View.VISIBLE, host.view("ibWXShare").getVisibility());
        assertEquals(View.GONE, host.view("ibQQShare").getVisibility());
        assertEquals(View.VISIBLE, host.view("ibWBShare").getVisibility());
        assertEquals(View.GONE, host.view("ibFBShare").getVisibility());
        // The preview shows the file at its own size: an intrinsic width of 8 is the width of the
        // written picture.
        assertEquals(8, ((android.widget.ImageView) host.view("imgOverView")).getDrawable().getIntrinsicWidth());

        host.command("tap ibSave");
        // Saving may finish after the tap returns, so this polls for up to 50 steps of 100 ms
        // until the first toast appears.
        for (int i = 0; i < 50 && ShadowToast.shownToastCount() == 0; i++) {
            host.waitFor(100);
        }
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        // The second tap shows the already-saved toast, and the media store holds exactly one row,
        // so the image was inserted only once.
        host.command("tap ibSave");
        assertEquals("图片已保存过了", ShadowToast.getTextOfLatestToast());
        try (android.database.Cursor saved = game.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, saved.getCount());
        }
        host.command("tap ibClose");
        assertSame(game, host.top());
    }

    @Test
    public void weChatQqWeiboAndFacebookReportTheirAppsAnswers() throws Exception {
        // A link and no file; the WeChat moments button then keeps the sheet on top.
        share("T", "C", null, "http://example.com/a");
        host.command("tap ibWXShare");
        host.command("tap btn_egls_wx_pyq");
        assertTrue(host.top() instanceof AGSShareActivity);

        host.command("tap ibQQShare");
        // QQ's screen opens above the sheet; its button1 answer is the first QQ callback, and back
        // on the second attempt gives the second.
        assertTrue(host.top() instanceof com.tencent.connect.common.AssistActivity);
        host.command("tap button1");
        host.command("tap ibQQShare");
        host.command("back");

        host.command("tap ibFBShare");
        // The same with Facebook: button1 then button2 give its two callbacks, code 0 then code 1.
        assertTrue(host.top() instanceof com.facebook.FacebookActivity);
        host.command("tap button1");
        host.command("tap ibFBShare");
        host.command("tap button2");
        host.command("tap ibClose");

        // No title, with the picture, for Weibo.
        share(null, "C", image, null);
        host.command("tap ibWBShare");
        // Reads as channel type then code: WeChat 1, QQ 7 twice (codes 0 and 1), Facebook 3 twice,
        // Weibo 2.
        assertEquals(Arrays.asList("1 0", "7 0", "7 1", "3 0", "3 1", "2 0"), results);
    }

    @Test
    public void lineAndNaverCafeOpenTheirAppOrScreen() throws Exception {
        com.naver.cafe.CafeServer.start(game);
        try {
            share("T", "Hello you", null, null);
            host.command("tap ibLNShare");
            // The content is URL-encoded into a LINE address, the space becoming '+'. That start
            // is not the app's own, so Host records it in opened and the last entry is checked.
            assertEquals("line://msg/text/Hello+you", host.opened.get(host.opened.size() - 1).getDataString());
            host.command("tap ibNVShare");
            assertEquals("Hello you", ((android.widget.TextView) host.view("write_content")).getText().toString());
            assertEquals(Arrays.asList("4 0", "6 0"), results);
        } finally {
            com.naver.cafe.CafeServer.stop();
        }
    }

    @Test
    public void twitterPostResultReachesTheShareCallback() throws Exception {
        com.twitter.api.TwitterServer.start();
        try {
            share("Title", "News", null, null);
            host.command("tap ibTWShare");
            host.command("tap btn_login");
            // The auth screen comes up through the started server, so this polls up to 100 times
            // at 50 ms until it is on top.
            for (int i = 0; i < 100 && !(host.top() instanceof com.twitter.TwitterAuthActivity); i++) {
                host.waitFor(50);
            }
            // The page receives screen_name=ann as a field of its own address; Host.web walks the
            // redirects until the app's WebViewClient takes one.
            host.command("web screen_name=ann");
            host.command("tap btn_share");
            for (int i = 0; i < 100 && results.isEmpty(); i++) {
                host.waitFor(50);
            }
            // Twitter reports type 5 with code 0 once the post goes through, and the sheet is back
            // on top.
            assertEquals(Arrays.asList("5 0"), results);
            assertTrue(host.top() instanceof AGSShareActivity);
        } finally {
            com.twitter.api.TwitterServer.stop();
        }
    }
}
