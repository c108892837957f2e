/*
 * Sets up and tears down the cafe SDK for each test and reads its screens through small helpers.
 * openCafe starts CafeServer and initialises Glink; closeCafe stops the server and clears the
 * SDK's static singletons by reflection, so no session, event bus, comment writer, request queue
 * or login instance carries over. texts and screen collect the visible text of a view tree.
 * lastPageCall reads the last URL loaded into the article WebView, where the app's JavaScript
 * replies to the page show up.
 */
package com.naver.glink.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.cafe.CafeServer;
import com.naver.glink.android.sdk.ui.DimmableFragment;
import com.naver.glink.android.sdk.ui.widget.FullImageDialog;
import com.naver.glink.android.sdk.util.CafePreferences;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.ui.OAuthLoginActivity;
import com.talnenia.fox.AppTest;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The Naver cafe (glink) screens, opened as the share layer opens them: Glink.init, then
 * Glink.startWrite / startImageWrite on the game activity, against the cafe server stand-in.
 */
public class GlinkTest extends AppTest {
    /**
     * Each row is a class name and one of its static fields; teardown sets every one to null. A
     * renamed class or field makes Class.forName or getDeclaredField throw, and the teardown
     * fails.
     */
    private static final String[][] SDK_SINGLETONS = {
        {"com.naver.glink.android.sdk.GlinkSession", "session"},
        {"com.naver.glink.android.sdk.util.EventBus", "bus"},
        {"com.naver.glink.android.sdk.ui.CommentWriter", "instance"},
        {"com.naver.glink.android.sdk.api.Request", "queue"},
        {"com.nhn.android.naverlogin.OAuthLogin", "instance"},
    };

    @Before
    public void openCafe() throws Exception {
        CafeServer.start(RuntimeEnvironment.getApplication());
        // The third argument is the cafe id that appears as /cafes/1000/ in the article and media
        // URLs asserted below.
        Glink.init("client-id", "client-secret", 1000);
    }

    @After
    public void closeCafe() throws Exception {
        CafeServer.stop();
        for (String[] singleton : SDK_SINGLETONS) {
            Field f = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            f.setAccessible(true);
            // A null target works because each field is static; setAccessible allows writing
            // private ones.
            f.set(null, null);
        }
    }

    // ---- helpers ----

    private void signIn(String naverId) {
        OAuthLogin.getInstance().signIn(game, naverId);
    }

    /** Writes a post through the write screen (signed in) and waits for the list to show it. */
    private void post(int menuId, String subject, String content) throws Exception {
        Glink.startWrite(game, menuId, subject, content);
        // settle lets the write screen open before its submit button is tapped.
        host.settle();
        host.command("tap write_submit");
        host.waitFor(600);
    }

    private File png(String name) throws Exception {
        File png = new File(game.getCacheDir(), name);
        // Writes fixed PNG bytes so image posts have a real file to attach.
        java.nio.file.Files.write(png.toPath(), java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        return png;
    }

    private List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private void collect(View v, List<String> out) {
        // Hidden views and their whole subtrees are skipped, so only text actually on screen is
        // collected.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        // The instanceof check in the loop condition stops the walk at leaf views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private List<String> screen() {
        // Reads the topmost activity's window, so the result follows whatever screen is in front.
        return texts(host.top().getWindow().getDecorView());
    }

    private WebView webView() {
        // Returns null once the article page is gone, which several tests assert.
        return (WebView) host.view("web_view");
    }

    /** The article page's link, as the WebView hands it to the app when the user taps it. */
    private void link(String url) throws Exception {
        host.link(url);
        host.waitFor(400);
    }

    private String lastPageCall() {
        // The app answers the page by loading javascript: URLs, so the last one loaded is the
        // latest call into the page.
        return shadowOf(webView()).getLastLoadedUrl();
    }

    // ---- tests ----

    @Test
    public void cafeBrowserShowsTabsListsSearchAndNewBadges() throws Exception {
        signIn("cafe_manager");
        post(1, "정기 점검 안내", "오늘 점검합니다.");
        // Opening an empty write screen and closing it leaves the cafe showing, with its tab bar.
        Glink.startWrite(game, 4, "", "");
        host.settle();
        host.command("tap write_close");
        host.waitFor(300);
        ViewGroup tabs = (ViewGroup) host.view("tabs_view");
        // The tab bar has five tabs; the tests use index 1 for notices, 3 for menus and 4 for the
        // profile.
        assertEquals(5, tabs.getChildCount());

        // the notice tab lists the notices, and shows a new-article badge for today's one
        tabs.getChildAt(1).performClick();
        host.waitFor(400);
        assertTrue(screen().toString(), screen().containsAll(List.of("정기 점검 안내", "카페 이용 안내")));
        // The notice tab carries the new badge and the next tab does not; the clicked tab is also
        // marked activated.
        assertEquals(View.VISIBLE, tabs.getChildAt(1).findViewById(R.id.new_icon).getVisibility());
        assertEquals(View.GONE, tabs.getChildAt(2).findViewById(R.id.new_icon).getVisibility());
        assertTrue(tabs.getChildAt(1).isActivated());

        // menu tab: a board opens its list over the tabs; search finds by subject and highlights it
        tabs.getChildAt(3).performClick();
        host.waitFor(400);
        ListView menus = ((android.app.ListFragment) game.getFragmentManager()
                .findFragmentByTag(com.naver.glink.android.sdk.ui.TabsFragment.Tab.Type.MENU.fragmentTag)).getListView();
        assertEquals("공지사항", menus.getAdapter().getItem(0).toString());
        // Tapping a board row opens that board's article list, whose title matches the board name.
        host.command("tap menu_row");
        host.waitFor(400);
        assertEquals("공지사항", ((TextView) host.view("articles_title")).getText().toString());
        // a menu event while that list is shown keeps it shown
        menus.performItemClick(null, 0, 0);
        host.waitFor(400);
        assertTrue(host.view("articles_title").isShown());
        host.command("tap search");
        host.command("type search_query 점검");
        host.command("tap search_button");
        host.waitFor(400);
        TextView title = (TextView) host.view("title");
        List<String> found = screen();
        assertTrue(found.toString(), found.contains("정기 점검 안내"));
        assertFalse(found.toString(), found.contains("카페 이용 안내"));
        // The matched title is a Spanned, which is how the query is highlighted.
        assertTrue(title.getText() instanceof android.text.Spanned);
        // The query is saved to the history kept in CafePreferences, as its only entry.
        assertEquals(List.of("점검"), CafePreferences.getQueryHistories(game));
    }

    @Test
    public void articleViewCommentsLikesDeletesAndShowsPhotosAndVideo() throws Exception {
        signIn("reader1");
        File png = png("shot.png");
        // The image post goes to menu 3 with the PNG passed as a file URI string.
        Glink.startImageWrite(game, 3, "My play", "look", android.net.Uri.fromFile(png).toString());
        host.settle();
        host.command("tap write_submit");
        host.waitFor(600);
        host.command("tap article_row");
        host.waitFor(300);

        ShadowWebView web = shadowOf(webView());
        // The article page loads by URL with a numeric article id and a Bearer token header.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().matches("http://127.0.0.1:18091/cafes/1000/articles/\\d+"));
        assertTrue(web.getLastAdditionalHttpHeaders().get("Authorization").startsWith("Bearer "));

        link("glink://likeIt");
        // Tapping like makes the app call likeIt in the page with the new count, 1.
        assertTrue(lastPageCall(), lastPageCall().startsWith("javascript:likeIt(") && lastPageCall().contains("\"likeItCount\":1"));

        host.command("tap comment_write");
        host.command("type comment_input first!");
        host.command("tap comment_submit");
        host.waitFor(400);
        assertTrue(lastPageCall(), lastPageCall().startsWith("javascript:addComment(") && lastPageCall().contains("first!"));
        // "javascript:addComment(" is 22 characters, so the substring from 22 to before the final
        // ')' is the JSON whose commentId is reused below.
        int commentId = com.google.gson.JsonParser.parseString(lastPageCall().substring(22, lastPageCall().length() - 1))
                .getAsJsonObject().get("commentId").getAsInt();

        // An update link puts the comment's current text back in the input, and submitting then
        // calls modifyComment rather than addComment.
        link("glink://updateComment?commentId=" + commentId + "&content=first!");
        assertEquals("first!", ((TextView) host.view("comment_input")).getText().toString());
        host.command("type comment_input edited");
        host.command("tap comment_submit");
        host.waitFor(400);
        assertTrue(lastPageCall(), lastPageCall().startsWith("javascript:modifyComment(") && lastPageCall().contains("edited"));

        link("glink://readComments?page=1");
        // A totalCount of 1 shows the edit replaced the comment rather than adding a second.
        assertTrue(lastPageCall(), lastPageCall().startsWith("javascript:listComments(") && lastPageCall().contains("\"totalCount\":1"));

        link("glink://deleteComment?commentId=" + commentId);
        // Deleting asks for confirmation first; the page hears removeComment only after it.
        host.command("tap 확인");
        host.waitFor(400);
        assertTrue(lastPageCall(), lastPageCall().startsWith("javascript:removeComment("));

        // a photo link with no photo opens no viewer
        link("glink://showArticlePhotoList?index=0");
        assertNull(game.getFragmentManager().findFragmentByTag("image"));

        // the page's photo link opens the full-screen pager on that photo
        String imageUrl = "http://127.0.0.1:18091/cafes/1000/media/1";
        link("glink://showArticlePhotoList?index=0&imgUrl=" + imageUrl);
        FullImageDialog photos = (FullImageDialog) game.getFragmentManager().findFragmentByTag("image");
        // The title shows position and count: photo one of one.
        assertEquals("1/1", ((TextView) photos.getDialog().findViewById(R.id.full_image_title)).getText().toString());
        photos.getDialog().findViewById(R.id.full_image_close).performClick();
        host.settle();

        // the pager stays open, on its photos, when its screen is made anew (a rotation)
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // Index 1 of a two-photo list gives the title 2/2, so the index is zero-based and shown
        // plus one.
        FullImageDialog.newInstance(1, List.of(imageUrl, imageUrl)).show(screen.get().getFragmentManager(), "image");
        host.settle();
        // The recreated activity finds the pager again under the same tag, still on its second
        // photo.
        photos = (FullImageDialog) screen.recreate().get().getFragmentManager().findFragmentByTag("image");
        assertEquals("2/2", ((TextView) photos.getDialog().findViewById(R.id.full_image_title)).getText().toString());
        // The extra activity is taken through to destroy so it does not linger.
        screen.pause().stop().destroy();

        // a video in the page goes full screen over the game, and back
        View video = new View(game);
        final boolean[] hidden = {false};
        // Showing the custom view attaches the video to a parent; hiding detaches it and runs the
        // callback passed in, which sets the flag.
        web.getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertNotNull(video.getParent());
        web.getWebChromeClient().onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);

        link("glink://deleteArticle");
        host.command("tap 확인");
        host.waitFor(600);
        // After a confirmed delete, the article page closes and the list no longer shows its
        // subject.
        assertNull(webView());
        assertFalse(screen().toString(), screen().contains("My play"));
    }

    @Test
    public void sharedImagePostReachesTheServerAndTheList() throws Exception {
        signIn("sharer");
        File png = png("share.png");
        Glink.startImageWrite(game, 4, "Victory", "I won\nhttp://example.invalid/x", android.net.Uri.fromFile(png).toString());
        host.settle();
        // The write screen opens filled with the subject and with the image preview visible.
        assertEquals("Victory", ((TextView) host.view("write_subject")).getText().toString());
        assertEquals(View.VISIBLE, host.view("write_image").getVisibility());
        host.command("tap write_submit");
        host.waitFor(600);

        assertNull(host.view("write_subject"));
        // After submit, the write screen closes onto menu 4's article list, which shows the new
        // subject, the author and a thumbnail.
        assertEquals("스크린샷", ((TextView) host.view("articles_title")).getText().toString());
        assertTrue(screen().toString(), screen().containsAll(List.of("Victory", "sharer")));
        assertEquals(View.VISIBLE, host.view("thumbnail_layout").getVisibility());
        java.net.HttpURLConnection image = (java.net.HttpURLConnection)
                new java.net.URL("http://127.0.0.1:18091/cafes/1000/media/1").openConnection();
        assertEquals(200, image.getResponseCode());
        // The server returns the first media item with exactly the PNG's length, so the whole file
        // was uploaded.
        assertEquals(png.length(), image.getInputStream().readAllBytes().length);
    }

    @Test
    public void writeRefusedByTheServerShowsItsMessageAndKeepsTheText() throws Exception {
        signIn("player2");
        post(1, "not staff", "hi");
        Dialog alert = ShadowDialog.getLatestDialog();
        // Menu 1 refuses a non-manager; the first text of the alert is the server's message.
        assertTrue(texts(alert.getWindow().getDecorView()).toString(), texts(alert.getWindow().getDecorView()).get(0).contains("매니저만"));
        host.command("tap 확인");
        // Dismissing the alert returns to the write screen with the subject still typed.
        assertEquals("not staff", ((TextView) host.view("write_subject")).getText().toString());
    }

    @Test
    public void profileTabAsksForANaverLoginFirst() throws Exception {
        Glink.startWrite(game, 4, "", "");
        host.settle();
        host.command("tap write_close");
        View profileTab = ((ViewGroup) host.view("tabs_view")).getChildAt(4);

        profileTab.performClick();
        host.settle();
        // Cancelling the login prompt leaves the tab as it is; the next click confirms and opens
        // the login activity.
        host.command("tap 취소");
        profileTab.performClick();
        host.settle();
        host.command("tap 확인");
        assertTrue(host.top() instanceof OAuthLoginActivity);
        host.command("type naverlogin_id gamer7");
        host.command("tap naverlogin_login");
        host.waitFor(400);

        // After signing in, the profile tab becomes active and shows the nickname entered.
        assertTrue(profileTab.isActivated());
        assertEquals("gamer7", ((TextView) host.view("profile_nickname")).getText().toString());
    }

    @Test
    public void expiredTokenIsRefreshedBeforeTheArticleLoads() throws Exception {
        signIn("sleeper");
        post(3, "Old token", "x");
        String oldToken = OAuthLogin.getInstance().getAccessToken(game);
        // An expires_at of 1 puts the stored expiry in the past, so the next article load must
        // refresh first.
        game.getSharedPreferences("naver_oauth_login", Context.MODE_PRIVATE).edit().putLong("expires_at", 1).commit();

        host.command("tap article_row");
        host.waitFor(400);
        String header = shadowOf(webView()).getLastAdditionalHttpHeaders().get("Authorization");
        assertTrue(header.startsWith("Bearer "));
        // The page request carries a new token, not the old one, and the user stays logged in.
        assertFalse(header.endsWith(oldToken));
        assertTrue(com.naver.glink.android.sdk.util.NaverLoginUtils.isLoggedIn(game));
    }

    @Test
    public void belowFullOpacityTheCafeLetsTouchesThroughToTheGame() throws Exception {
        Glink.startWrite(game, 4, "", "");
        host.settle();
        com.naver.glink.android.sdk.ui.widget.TouchInterceptLayout root =
                (com.naver.glink.android.sdk.ui.widget.TouchInterceptLayout) host.view("glink_root");
        android.widget.SeekBar bar = (android.widget.SeekBar) host.view("transparent_seekbar");
        // A down event built with times 0 and coordinates 5, 5000; the same event is dispatched at
        // each opacity.
        android.view.MotionEvent down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5000, 0);

        // At full opacity the root consumes the touch, over a 0x99000000 background.
        assertTrue(root.dispatchTouchEvent(down));
        assertEquals(0x99000000, ((android.graphics.drawable.ColorDrawable) root.getBackground()).getColor());
        bar.setProgress(50);
        // At progress 50 the touch passes through to the game and the background is fully
        // transparent.
        assertFalse(root.dispatchTouchEvent(down));
        assertEquals(0, ((android.graphics.drawable.ColorDrawable) root.getBackground()).getColor());
        bar.setProgress(100);
        // Back at 100, the root consumes touches again.
        assertTrue(root.dispatchTouchEvent(down));

        host.command("tap close");
        // Closing removes the cafe root from the game's views.
        assertNull(host.view("glink_root"));
    }

    @Test
    public void withoutTransparencyTheCafeOpensInADimmedDialog() throws Exception {
        CafePreferences.setTransparentable(game, false);
        Glink.startWrite(game, 4, "In a dialog", "c");
        host.settle();
        // With transparency off, the root is a DimmableFragment and no glink_root view is attached
        // to the game activity.
        assertTrue(GlinkSession.getGlinkRoot(game) instanceof DimmableFragment);
        assertNull(game.findViewById(R.id.glink_root));
        assertEquals("In a dialog", ((TextView) host.view("write_subject")).getText().toString());

        host.command("back");
        assertNull(host.view("write_subject"));
        // Back from the write screen lands on menu 4's list; two more backs close the cafe.
        assertEquals("스크린샷", ((TextView) host.view("articles_title")).getText().toString());
        host.command("back");
        host.command("back");
        assertNull(GlinkSession.getGlinkRoot(game));
    }

    @Test
    public void backStepsThroughTheCafeAndClosesIt() throws Exception {
        signIn("walker");
        post(4, "Walk", "through");
        host.command("tap article_row");
        host.waitFor(300);
        assertNotNull(webView());
        // an article opened over an article shows on top of it, and back returns to the first
        String url = lastPageCall();
        // The article id is the number after the last '/' of the page URL; opening it again stacks
        // a second page.
        GlinkSession.findTabs(game).showArticle(Integer.parseInt(url.substring(url.lastIndexOf('/') + 1)));
        host.waitFor(300);
        assertTrue(webView().isShown());
        host.command("back");
        assertTrue(webView().isShown());
        host.command("back");
        // The second back closes the last page, leaving the list that shows the post.
        assertNull(webView());
        assertTrue(screen().toString(), screen().contains("Walk"));
        host.command("back");
        host.command("back");
        assertNull(host.view("glink_root"));
        // The last backs close the cafe but leave the game activity running.
        assertFalse(game.isFinishing());
    }
}
