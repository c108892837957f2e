package com.naver.glink.android.sdk;

import android.app.Activity;

import com.naver.glink.android.sdk.ui.base.FragmentNavigator;
import com.naver.glink.android.sdk.ui.write.WriteFragment;
import com.naver.glink.android.sdk.ui.write.WritingArticle;
import com.naver.glink.android.sdk.util.LibraryChecker;

/**
 * 글링크 진입점: 초기화, 글쓰기 화면으로 카페 열기, 종료.
 */
public class Glink {

    /**
     * The libraries are checked first; a missing one throws GlinkLibNotFoundException.
     */
    public static void init(String clientId, String clientSecret, int cafeId) {
        // A missing library throws before any session is created or replaced.
        LibraryChecker.checkLibraries();
        // A second init replaces the session, so the app label is read again on the next start.
        GlinkSession.init(clientId, clientSecret, cafeId);
    }

    /**
     * Opens the cafe on the menu's article list with the write screen on top, filled in.
     */
    public static void startWrite(Activity activity, int menuId, String subject, String content) {
        startImageWrite(activity, menuId, subject, content, null);
    }

    /**
     * As startWrite, with an image (a content or file uri) attached to the post.
     */
    public static void startImageWrite(Activity activity, int menuId, String subject, String content, String imageUri) {
        // Returns false before init, and then no write screen opens.
        if (!GlinkSession.start(activity, StartTo.menu(menuId))) {
            return;
        }

        WritingArticle article = WritingArticle.create(menuId, -1)
                .subject(subject)
                .content(content)
                .imageUri(imageUri)
                .build();
        // start has already run pending transactions, so this screen stacks on top of the tabs.
        FragmentNavigator.addWriteFragment(activity, WriteFragment.newInstance(article));
    }

    public static void stop(Activity activity) {
        GlinkSession.stop(activity);
    }
}
