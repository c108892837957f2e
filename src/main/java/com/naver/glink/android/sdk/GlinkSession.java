package com.naver.glink.android.sdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.naver.glink.android.sdk.ui.DimmableFragment;
import com.naver.glink.android.sdk.ui.TabsFragment;
import com.naver.glink.android.sdk.ui.base.FragmentNavigator;
import com.naver.glink.android.sdk.ui.base.WindowUtils;
import com.naver.glink.android.sdk.util.CafePreferences;
import com.naver.glink.android.sdk.util.ViewUtils;

/**
 * 글링크 세션: 카페와 클라이언트 정보, 열려 있는 글링크 루트.
 * <p>
 * Embedded mode puts the root (glink_root) into the activity's content, over the game, where the
 * transparency bar can let touches through to the game. Otherwise the root is a
 * {@link DimmableFragment} dialog. The mode follows CafePreferences.isTransparentable.
 */
public class GlinkSession {

    private static final String TAG = "GlinkSession";

    /**
     * Set only by init, and replaced by a later init. While it is null, most static methods treat
     * glink as closed.
     */
    private static GlinkSession session;

    public final int cafeId;
    public final String clientId;
    public final String clientSecret;
    /**
     * Glink.init gives no name; the app's label is taken when the cafe first opens.
     */
    public String clientName;

    /**
     * The activity last passed to start or getSession(Activity). goBack works on this one.
     */
    private Activity activity;
    /**
     * The application context, so it outlives the activity. Orientation and layout sizes are read
     * from it.
     */
    private Context context;
    /**
     * True from start until stop, so a second stop returns at once.
     */
    private boolean started;
    /**
     * Read again at each start from the preferences. It decides which manager holds the fragments
     * and what the root is.
     */
    private boolean embeddedMode;
    /**
     * Set together in showCustomView and cleared together in hideCustomView.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    private GlinkSession(String clientId, String clientSecret, int cafeId) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.cafeId = cafeId;
    }

    static void init(String clientId, String clientSecret, int cafeId) {
        // The new session starts closed, with no activity, context or client name.
        session = new GlinkSession(clientId, clientSecret, cafeId);
    }

    public static GlinkSession getSession() {
        return session;
    }

    /**
     * A non-null activity replaces the stored one, so goBack then acts on it. Returns null before
     * init.
     */
    public static GlinkSession getSession(Activity activity) {
        if (session != null && activity != null) {
            session.activity = activity;
        }
        return session;
    }

    /**
     * Pops the topmost screen; on the root this stops glink.
     */
    public void goBack() {
        // Before any start the stored activity is null; the manager lookup then gives null for it.
        FragmentNavigator.popTopBackStack(activity, getGlinkFragmentManager(activity));
    }

    /**
     * Opens the root with the tabs fragment, after stopping one already open. False before init.
     */
    static boolean start(Activity activity, StartTo startTo) {
        if (session == null) {
            Log.e(TAG, "Glink.init() must be called first");
            return false;
        }
        // Closes an open root first, so at most one exists. Nothing happens when none is open.
        stop(activity);

        session.activity = activity;
        session.context = activity.getApplicationContext();
        // Read only once per session, so a later start keeps the first name.
        if (session.clientName == null) {
            session.clientName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        }
        // Must be set before the root is built; getGlinkFragmentManager and getGlinkRoot choose by
        // it.
        session.embeddedMode = CafePreferences.isTransparentable(activity);
        // Set before the root is built; stop checks it to know there is something to remove.
        session.started = true;

        FragmentManager manager;
        if (session.embeddedMode) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            // Not attached on inflate: the view takes the content's layout params and is added by
            // hand just below.
            View root = LayoutInflater.from(activity).inflate(R.layout.glink_root, content, false);
            content.addView(root);
            setupRoot(activity, root);
            // In embedded mode the fragments live in the activity's own manager.
            manager = activity.getFragmentManager();
        } else {
            DimmableFragment dimmableFragment = new DimmableFragment();
            dimmableFragment.show(activity.getFragmentManager(), FragmentNavigator.ROOT_FRAGMENT_TAG);
            // Runs the show now, so that the dialog's child manager is ready to take the root
            // fragment.
            activity.getFragmentManager().executePendingTransactions();
            manager = dimmableFragment.getChildFragmentManager();
        }

        FragmentNavigator.addRootFragment(activity, TabsFragment.newInstance(startTo), manager);
        // 탭이 먼저 자리를 잡아야 그 위에 글쓰기 화면이 쌓인다.
        manager.executePendingTransactions();
        return true;
    }

    /**
     * The close button and the transparency bar of a root layout. Below full opacity the cafe
     * leaves the game undimmed and, in embedded mode, lets touches through to it.
     */
    public static void setupRoot(final Activity activity, View root) {
        final ViewGroup contentsLayout = (ViewGroup) root.findViewById(R.id.glink_contents_layout);
        root.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Glink.stop(activity);
            }
        });
        ((SeekBar) root.findViewById(R.id.transparent_seekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the very end of the bar counts as opaque; every lower value is modeless.
                boolean modeless = progress < seekBar.getMax();
                // Alpha follows the bar but stays at 0.2 or more: with a max of 100, progress 50
                // gives 0.5 and progress 10 gives 0.2.
                contentsLayout.setAlpha(Math.max(0.2f, progress / (float) seekBar.getMax()));
                WindowUtils.setDimmed(activity, modeless);
                WindowUtils.setInterceptable(activity, contentsLayout, !modeless);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        WindowUtils.setInterceptButtons((ViewGroup) root, contentsLayout);
        // Starts undimmed whatever the bar shows; the listener acts only once the bar moves.
        WindowUtils.setDimmed(activity, false);
    }

    /**
     * Pops glink's fragments and removes its root. Nothing happens when glink is not open.
     */
    static void stop(Activity activity) {
        // Also returns before init.
        if (session == null || !session.started) {
            return;
        }
        // Cleared before the teardown, so a reentrant call returns at once.
        session.started = false;

        // A full-screen video goes first, and its callback is told it is hidden.
        hideCustomView(activity);
        // embeddedMode is left unchanged here, so this finds the manager of the root being closed.
        FragmentManager manager = getGlinkFragmentManager(activity);
        // Fragments pushed above the root are popped to it. Without such an entry, only the tabs'
        // fragments are removed.
        if (FragmentNavigator.hasBackStackEntry(activity, manager, FragmentNavigator.BACK_STACK_TAG)) {
            FragmentNavigator.popBackStackToRoot(manager);
        } else if (manager != null) {
            TabsFragment.removeFragments(manager);
        }

        // Found by mode: a view in embedded mode, a dialog fragment otherwise. When neither is
        // found, nothing is removed.
        Object root = getGlinkRoot(activity);
        // Allowing state loss lets a stop after the activity has saved its state go through
        // without throwing.
        if (root instanceof DimmableFragment) {
            ((DimmableFragment) root).dismissAllowingStateLoss();
        } else if (root instanceof View) {
            ((ViewGroup) ((View) root).getParent()).removeView((View) root);
        }
    }

    public static boolean isEmbeddedMode() {
        return session != null && session.embeddedMode;
    }

    public static boolean isPortrait() {
        // Portrait before init or start. Only an explicit landscape orientation counts as
        // landscape, so any other value reads as portrait.
        return session == null || session.context == null
                || session.context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static LayoutSize getLayoutSize() {
        // Call only after start, because it reads the session's context.
        return new LayoutSize(session.context);
    }

    /**
     * Null for a null activity, or in dialog mode while the root dialog is not showing.
     */
    public static FragmentManager getGlinkFragmentManager(Activity activity) {
        if (activity == null) {
            return null;
        }
        if (isEmbeddedMode()) {
            return activity.getFragmentManager();
        }
        DimmableFragment dimmableFragment = (DimmableFragment) activity.getFragmentManager()
                .findFragmentByTag(FragmentNavigator.ROOT_FRAGMENT_TAG);
        return dimmableFragment != null ? dimmableFragment.getChildFragmentManager() : null;
    }

    /**
     * The glink_root view in embedded mode, else the root dialog fragment; null when closed.
     */
    public static Object getGlinkRoot(Activity activity) {
        if (activity == null) {
            return null;
        }
        if (isEmbeddedMode()) {
            // Null when the root view is not in the layout.
            return activity.findViewById(R.id.glink_root);
        }
        return activity.getFragmentManager().findFragmentByTag(FragmentNavigator.ROOT_FRAGMENT_TAG);
    }

    /**
     * The tabs fragment of the open glink, or null.
     */
    public static TabsFragment findTabs(Activity activity) {
        FragmentManager manager = getGlinkFragmentManager(activity);
        // Null when glink is closed or the tabs have not been added yet.
        return manager == null ? null : (TabsFragment) manager.findFragmentByTag(TabsFragment.class.getName());
    }

    public static void openTab(Activity activity, TabsFragment.Tab.Type type) {
        TabsFragment tabsFragment = findTabs(activity);
        // Does nothing when glink is closed.
        if (tabsFragment != null) {
            tabsFragment.selectTab(type);
        }
    }

    /**
     * 웹뷰 동영상 전체 화면: 액티비티 화면 위에 덮는다.
     */
    public static void showCustomView(Activity activity, View view, WebChromeClient.CustomViewCallback callback) {
        if (session == null || activity == null) {
            return;
        }
        // Only one custom view at a time: an earlier one is removed, and its callback told, first.
        hideCustomView(activity);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        view.setBackgroundColor(Color.BLACK);
        // Added last at full size, so it draws above the game and an embedded root.
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        session.customView = view;
        session.customViewCallback = callback;
    }

    public static void hideCustomView(Activity activity) {
        if (session == null || session.customView == null) {
            return;
        }
        if (session.customView.getParent() != null) {
            ((ViewGroup) session.customView.getParent()).removeView(session.customView);
        }
        // The fields are cleared before the callback runs, so a hide called from inside the
        // callback finds nothing to do.
        WebChromeClient.CustomViewCallback callback = session.customViewCallback;
        session.customView = null;
        session.customViewCallback = null;
        if (callback != null) {
            callback.onCustomViewHidden();
        }
    }

    /**
     * The size of a tab item: the tab bar is a column this wide in portrait and a row this tall in
     * landscape.
     */
    public static class LayoutSize {
        public final int width;
        public final int height;

        LayoutSize(Context context) {
            width = ViewUtils.toPx(64.0F, context);
            height = ViewUtils.toPx(56.0F, context);
        }

        /**
         * Both sizes go through the same conversion and replace the view's current size. The view
         * must already have layout params.
         */
        public void applyIconSize(Context context, ImageView imageView, int widthDp, int heightDp) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = ViewUtils.toPx(widthDp, context);
            layoutParams.height = ViewUtils.toPx(heightDp, context);
            imageView.setLayoutParams(layoutParams);
        }
    }
}
