/*
 * Builds a tab bar with five tabs (HOME, NOTICE, EVENT, MENU, PROFILE), each backed by a fragment
 * that is added into tab_contents on first selection and then shown or hidden. The article list, a
 * single article and search are pushed over the tab contents as back-stack entries named per kind,
 * and selecting a tab pops all three. Otto subscriptions receive cafe load results, which toggle
 * the "new" badges, and menu picks, which open an article list. The PROFILE tab needs a Naver
 * login; a LoginCallback reselects that tab once the login succeeds.
 */
package com.naver.glink.android.sdk.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSession;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.android.sdk.api.CafeResponseLoader;
import com.naver.glink.android.sdk.model.BaseModel;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.AlertDialogBuilder;
import com.naver.glink.android.sdk.ui.ArticlesFragment;
import com.naver.glink.android.sdk.ui.MenuFragment;
import com.naver.glink.android.sdk.ui.ProfileFragment;
import com.naver.glink.android.sdk.ui.SearchFragment;
import com.naver.glink.android.sdk.ui.base.BaseFragment;
import com.naver.glink.android.sdk.ui.base.FragmentCallbacks;
import com.naver.glink.android.sdk.ui.base.FragmentNavigator;
import com.naver.glink.android.sdk.ui.home.HomeFragment;
import com.naver.glink.android.sdk.util.NaverLoginUtils;
import com.naver.glink.android.sdk.util.ViewUtils;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabsFragment extends BaseFragment {

    private static final String TAG = "TabsFragment";

    /**
     * Key under which newInstance stores the StartTo parcelable and onCreate reads it back.
     */
    private static final String ARG_START_TO = "com.naver.glink.ARG_START_TO";

    /**
     * Articles backStack
     */
    private static final String ARTICLES_BACK_STACK = "glink.articles.back_stack";
    /**
     * Article backStack
     */
    private static final String ARTICLE_BACK_STACK = "glink.article.back_stack";
    /**
     * Search backStack
     */
    private static final String SEARCH_BACK_STACK = "glink.search.back_stack";

    /**
     * Tags for the overlay screens; getFragmentTags lists them ahead of the per-tab tags.
     */
    private static final String ARTICLES_FRAGMENT_TAG = "com.naver.glink.ARTICLES_FRAGMENT_TAG";
    private static final String ARTICLE_FRAGMENT_TAG = "com.naver.glink.ARTICLE_FRAGMENT_TAG";
    private static final String SEARCH_FRAGMENT_TAG = "com.naver.glink.SEARCH_FRAGMENT_TAG";

    /**
     * Built in setupTabs in display order and null before that; findTab scans it.
     */
    private List<Tab> tabs;
    /**
     * Read from the arguments in onCreate and applied once in onViewCreated on a fresh start.
     */
    private StartTo startTo;

    public static TabsFragment newInstance(StartTo startTo) {
        TabsFragment instance = new TabsFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_START_TO, startTo);
        instance.setArguments(args);

        return instance;
    }

    /**
     * Returns the three overlay tags first, then one tag per Tab.Type in declaration order.
     * findVisibleFragment relies on this order, so a visible overlay is found before any tab
     * fragment.
     */
    public static List<String> getFragmentTags() {
        List<String> fragmentTags = new ArrayList<>();

        fragmentTags.add(ARTICLES_FRAGMENT_TAG);
        fragmentTags.add(ARTICLE_FRAGMENT_TAG);
        fragmentTags.add(SEARCH_FRAGMENT_TAG);

        for (Tab.Type type : Tab.Type.values()) {
            fragmentTags.add(type.fragmentTag);
        }
        return fragmentTags;
    }

    /**
     * Removes every fragment found under any of these tags in one transaction and skips tags with
     * no fragment; commit() runs the removal asynchronously.
     */
    public static void removeFragments(FragmentManager fm) {
        FragmentTransaction transaction = fm.beginTransaction();

        for (String tag : getFragmentTags()) {
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        transaction.commit();
    }

    private static Tab createTab(Tab.Type type, Fragment fragment, boolean hasNewArticle) {
        return new Tab(type, fragment, hasNewArticle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            startTo = args.getParcelable(ARG_START_TO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When restored from saved state, the tabs are not rebuilt and Glink.stop is called
        // instead, so tabs and tabsView stay unset for this instance.
        if (savedInstanceState != null) {
            Glink.stop(getActivity());
        } else {
            tabsView = (ViewGroup) view.findViewById(R.id.tabs_view);
            setupTabs(tabsView);

            applyStartTo(startTo);
        }
    }

    /**
     * Selects the start tab first, then may push one screen over it. A menuId other than -1 takes
     * precedence over articleId. For example, menuId 5 highlights menu 5 in the MenuFragment and
     * pushes an ArticlesFragment for menu 5 onto ARTICLES_BACK_STACK.
     */
    private void applyStartTo(StartTo startTo) {
        Tab.Type type = startTo.type;
        selectTab(type);

        if (startTo.menuId != -1) {
            MenuFragment menuFragment = (MenuFragment) findTab(Tab.Type.MENU).fragment;
            menuFragment.selectMenu(startTo.menuId);

            showArticles(startTo.menuId);
        } else if (startTo.articleId != -1) {
            showArticle(startTo.articleId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 카페 정보를 업데이트한다.
        CafeResponseLoader.load(getActivity());
    }

    @Subscribe
    public void onLoadedEvent(final CafeResponseLoader.LoadedEvent event) {
        // A null cafeResponse leaves the current badge flags and icons unchanged.
        if (event.cafeResponse != null) {
            findTab(Tab.Type.NOTICE).hasNewArticle = event.cafeResponse.hasNewNoticeArticle;
            findTab(Tab.Type.EVENT).hasNewArticle = event.cafeResponse.hasNewEventArticle;

            refreshNewIcons();
        }
    }

    /**
     * The order of the adds here sets the order of the item views in tabsView. The bar takes its
     * width from the layout size in portrait and its height in landscape. Each item is given the
     * layout size's width and height.
     */
    private void setupTabs(ViewGroup tabsView) {
        tabs = new ArrayList<>();
        tabs.add(createTab(Tab.Type.HOME, HomeFragment.create(), false));
        tabs.add(createTab(Tab.Type.NOTICE, ArticlesFragment.create(Tab.Type.NOTICE, -1), false));
        tabs.add(createTab(Tab.Type.EVENT, ArticlesFragment.create(Tab.Type.EVENT, -1), false));
        tabs.add(createTab(Tab.Type.MENU, MenuFragment.create(), false));
        tabs.add(createTab(Tab.Type.PROFILE, ProfileFragment.create(false), false));

        ViewGroup.LayoutParams layoutParams = tabsView.getLayoutParams();
        if (GlinkSession.isPortrait()) {
            layoutParams.width = GlinkSession.getLayoutSize().width;
        } else {
            layoutParams.height = GlinkSession.getLayoutSize().height;
        }
        tabsView.setLayoutParams(layoutParams);

        for (Tab tab : tabs) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab, tabsView, false);
            TabViewHolder tabViewHolder = new TabViewHolder(tab.type, itemView);
            tabViewHolder.bind(tab);
            itemView.setTag(tabViewHolder);

            int itemWidth = GlinkSession.getLayoutSize().width;
            int itemHeight = GlinkSession.getLayoutSize().height;
            tabsView.addView(itemView, new LinearLayout.LayoutParams(itemWidth, itemHeight));
        }
    }

    private void refreshNewIcons() {
        // Rebinds each item's holder, which updates its activated state against currentType and
        // its badge visibility; children without a TabViewHolder tag are skipped.
        for (int i = 0; i < tabsView.getChildCount(); i++) {
            View view = tabsView.getChildAt(i);
            if (view.getTag() instanceof TabViewHolder) {
                TabViewHolder holder = (TabViewHolder) view.getTag();
                holder.bind(findTab(holder.type));
            }
        }
    }

    @Subscribe
    public void onMenuEvent(MenuFragment.MenuEvent menuEvent) {
        showArticles(menuEvent.menu.getMenuId());
    }

    public void selectTab(Tab.Type type) {
        showTab(findTab(type));
    }

    private void showTab(final Tab tab) {
        // An unlogged PROFILE tap starts a login request with an alert, and loginPending stops
        // repeated taps from stacking requests. Any button other than positive clears the flag
        // and, if no tab has been shown yet (currentType null), falls back to HOME. On the
        // positive button the flag stays set until LoginCallback.run clears it.
        if (tab.type == Tab.Type.PROFILE && !NaverLoginUtils.isLoggedIn(getActivity())) {
            if (!loginPending) {
                loginPending = true;

                NaverLoginUtils.createLoginRequest(getActivity(), new LoginCallback(this, tab.type))
                        .setAlert(getString(R.string.require_login_message), new AlertDialogBuilder.ConfirmListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which != DialogInterface.BUTTON_POSITIVE) {
                                    loginPending = false;
                                    if (currentType == null) {
                                        selectTab(Tab.Type.HOME);
                                    }
                                }
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                super.onCancel(dialog);
                                loginPending = false;
                            }
                        }).execute();
            }
        } else {
            // Pops the overlay stacks, hides the article list, shows or adds the chosen tab's
            // fragment and hides the other tab fragments, all in one transaction.
            hideKeyboard();

            for (String backStack : Arrays.asList(ARTICLE_BACK_STACK,
                    ARTICLES_BACK_STACK,
                    SEARCH_BACK_STACK)) {
                popBackStack(backStack);
            }

            FragmentTransaction ft = getFragmentManager().beginTransaction();

            ArticlesFragment articlesFragment = getArticlesFragment();
            if (articlesFragment != null) {
                ft.hide(articlesFragment);
            }
            for (Tab fragmentTab : tabs) {
                if (fragmentTab.fragment == null) {
                    continue;
                }
                if (fragmentTab.equals(tab)) {
                    // A fragment counts as present if this instance already added it or the
                    // manager holds one under the tab's tag; otherwise it is added once under that
                    // tag.
                    if (fragmentTab.added || getFragmentManager().findFragmentByTag(fragmentTab.type.fragmentTag) != null) {
                        ft.show(fragmentTab.fragment);
                    } else {
                        fragmentTab.added = true;
                        ft.add(R.id.tab_contents, fragmentTab.fragment, fragmentTab.type.fragmentTag);
                    }
                } else {
                    // Only fragments the manager already holds under their tab tag are hidden;
                    // tabs never opened are left alone.
                    if (getFragmentManager().findFragmentByTag(fragmentTab.type.fragmentTag) != null) {
                        ft.hide(fragmentTab.fragment);
                    }
                }
            }

            // commitAllowingStateLoss lets a tab switch go through even after state has been
            // saved, as can happen from the login callback, at the cost of the change being lost
            // on restore.
            ft.commitAllowingStateLoss();

            // The old tab's fragment gets onClear before the new one gets onRefresh. On the first
            // selection currentType is null, and findTab(null) returns null, so onClear is
            // skipped.
            Tab currTab = findTab(currentType);
            if (currTab != null && currTab.fragment instanceof FragmentCallbacks) {
                ((FragmentCallbacks) currTab.fragment).onClear();
            }

            if (tab.fragment instanceof FragmentCallbacks) {
                ((FragmentCallbacks) tab.fragment).onRefresh();
            }

            // Set before refreshNewIcons so bind marks the newly chosen tab as activated.
            currentType = tab.type;

            refreshNewIcons();
        }
    }

    private ArticlesFragment getArticlesFragment() {
        return (ArticlesFragment) getFragmentManager().findFragmentByTag(ARTICLES_FRAGMENT_TAG);
    }

    /**
     * Reuses the existing list by switching its menu id, or creates one for the MENU type. Either
     * way showFragment adds a new ARTICLES_BACK_STACK entry.
     */
    public void showArticles(int menuId) {
        ArticlesFragment articlesFragment = getArticlesFragment();
        if (articlesFragment == null) {
            articlesFragment = ArticlesFragment.create(Tab.Type.MENU, menuId);
        } else {
            articlesFragment.setMenuId(menuId);
        }
        showFragment(articlesFragment, ARTICLES_FRAGMENT_TAG, ARTICLES_BACK_STACK);
    }

    public void popArticles() {
        popBackStack(ARTICLES_BACK_STACK);
    }

    public void showArticle(int articleId) {
        // A new ArticleFragment is created for each call, so each article gets its own back-stack
        // entry.
        ArticleFragment articleFragment = ArticleFragment.newInstance(articleId);
        showFragment(articleFragment, ARTICLE_FRAGMENT_TAG, ARTICLE_BACK_STACK);
    }

    public void popArticle() {
        popBackStack(ARTICLE_BACK_STACK);
    }

    public void showSearch(Menu menu) {
        showFragment(SearchFragment.create(menu), SEARCH_FRAGMENT_TAG, SEARCH_BACK_STACK);
    }

    public void popSearch() {
        popBackStack(SEARCH_BACK_STACK);
    }

    private void showFragment(Fragment fragment, String fragmentTag, String backStack) {
        // Does nothing when the fragment has no FragmentManager, for example when it is not
        // attached.
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        // Only the reused fragment is already there; a new one is added over one with the same tag.
        if (fm.findFragmentByTag(fragmentTag) != fragment) {
            ft.add(R.id.tab_contents, fragment, fragmentTag);
        } else {
            ft.show(fragment);
        }

        // The previously visible screen is hidden in the same back-stack entry, so popping that
        // entry shows it again. The fragment shown here stays visible when it is that screen.
        Fragment visibleFragment = findVisibleFragment();
        if (visibleFragment != null && visibleFragment != fragment) {
            ft.hide(visibleFragment);
        }

        // The entry is named after its kind so popBackStack can later pop back to it by that name.
        ft
                .addToBackStack(backStack)
                .commit();
    }

    /**
     * Delegates to FragmentNavigator with the activity, this fragment's manager and the entry
     * name.
     */
    private void popBackStack(String backStack) {
        FragmentNavigator.popBackStackTo(getActivity(),
                getFragmentManager(), backStack);
    }

    /**
     * Linear scan over tabs; returns null when no tab has the given type, including a null type.
     */
    private Tab findTab(Tab.Type type) {
        for (Tab tab : tabs) {
            if (tab.type == type) {
                return tab;
            }
        }
        return null;
    }

    public Tab.Type getCurrentType() {
        return currentType;
    }

    /**
     * Returns the first visible fragment in getFragmentTags order, so an overlay wins over the tab
     * beneath it, or null if none is visible.
     */
    private Fragment findVisibleFragment() {
        for (String tag : getFragmentTags()) {
            Fragment fragment = getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Holds one tab's type and fragment, plus two mutable flags: added, set by showTab on first
     * add, and hasNewArticle, set from cafe load results.
     */
    public static class Tab extends BaseModel {

        public enum Type {

            HOME(R.drawable.gl_navi1),
            NOTICE(R.drawable.gl_navi2),
            EVENT(R.drawable.gl_navi3),
            MENU(R.drawable.gl_navi4),
            PROFILE(R.drawable.gl_navi5);

            public final int iconRes;
            public final String fragmentTag;

            Type(int iconRes) {
                this.iconRes = iconRes;
                // In an enum constant without a body, getClass() is the enum class itself, so each
                // tag is the constant name, a colon and the Type class name, which makes it unique
                // per constant.
                fragmentTag = name() + ":" + getClass().getName();
            }
        }

        public final Type type;
        public final Fragment fragment;
        public boolean added;
        public boolean hasNewArticle;

        Tab(Type type, Fragment fragment, boolean hasNewArticle) {
            this.type = type;
            this.fragment = fragment;
            this.hasNewArticle = hasNewArticle;
        }
    }

    /**
     * Non-static so that bind can read currentType and call showTab on the enclosing fragment.
     */
    private class TabViewHolder {

        final Tab.Type type;
        final View itemView;
        final ImageView iconView;
        final ImageView newIcon;

        TabViewHolder(Tab.Type type, View itemView) {
            this.type = type;
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.image_view);
            newIcon = (ImageView) itemView.findViewById(R.id.new_icon);

            // The badge is sized 11 by 11 through the layout size. It is pinned top-right with
            // 7-unit top and right margins in portrait, and bottom-right with a 16-unit right and
            // 8-unit bottom margin in landscape, each converted by ViewUtils.toPx.
            GlinkSession.getLayoutSize().applyIconSize(getActivity(), newIcon, 11, 11);
            if (GlinkSession.isPortrait()) {
                ViewUtils.setRules(newIcon, Arrays.asList(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT));
                ViewUtils.setMargins(newIcon, 0, ViewUtils.toPx(7.0F, getActivity()), ViewUtils.toPx(7.0F, getActivity()), 0);
            } else {
                ViewUtils.setRules(newIcon, Arrays.asList(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM));
                ViewUtils.setMargins(newIcon, 0, 0, ViewUtils.toPx(16.0F, getActivity()), ViewUtils.toPx(8.0F, getActivity()));
            }
        }

        void bind(final Tab tab) {
            // Ignores a tab of another type, so a holder only ever reflects its own tab;
            // refreshNewIcons passes findTab(holder.type) for that reason.
            if (tab.type == type) {
                itemView.setActivated(type == currentType);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTab(tab);
                    }
                });

                iconView.setImageResource(tab.type.iconRes);
                newIcon.setVisibility(tab.hasNewArticle ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Static and holding a WeakReference so the pending login does not keep the fragment alive;
     * run returns early if the fragment was collected or is detached.
     */
    private static class LoginCallback extends OAuthLoginHandler {

        private final WeakReference<TabsFragment> fragmentRef;
        private final Tab.Type tabType;

        LoginCallback(TabsFragment fragment, Tab.Type tabType) {
            fragmentRef = new WeakReference<>(fragment);
            this.tabType = tabType;
        }

        @Override
        public void run(boolean success) {
            TabsFragment fragment = fragmentRef.get();
            if(fragment == null || fragment.getActivity() == null) {
                return;
            }

            // Clears the pending flag whatever the outcome. On success it reselects the requested
            // tab, which now takes the logged-in branch of showTab; any exception there is logged
            // and not rethrown.
            fragment.loginPending = false;
            if (success) {
                try {
                    fragment.selectTab(tabType);
                } catch (Exception e) {
                    Log.e(TAG, "exception: " + e);
                }
            }
        }
    }

    /**
     * Null until the first successful showTab; bind compares against it to mark the active item.
     */
    private Tab.Type currentType;
    /**
     * True while a login request started from the PROFILE tab is outstanding.
     */
    private boolean loginPending;
    /**
     * The container of the tab item views, set in onViewCreated on a fresh start.
     */
    private ViewGroup tabsView;
}
