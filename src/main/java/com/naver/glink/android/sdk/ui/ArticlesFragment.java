/*
 * Shows pages of articles for one tab type and menu, fetched with articlesRequest. load(page) sets
 * loading and requests that page; on success it records page and hasNext, clears the adapter for
 * page 1 and appends otherwise. The scroll listener asks for page + 1 while hasNext is true and no
 * load is running. Refresh, retry and the deleted or written article events all restart from page
 * 1, and the menu name from the last reply feeds the title, search and writing.
 */
package com.naver.glink.android.sdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.GlinkSession;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Requests;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.model.Article;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.base.BaseListFragment;
import com.naver.glink.android.sdk.ui.base.FragmentNavigator;
import com.naver.glink.android.sdk.ui.write.WriteFragment;
import com.naver.glink.android.sdk.ui.write.WritingArticle;
import com.squareup.otto.Subscribe;

/**
 * 게시글 목록: 공지/이벤트 탭, 또는 게시판 하나 (메뉴에서 열면 위에 덮는 화면, 검색과 글쓰기 포함).
 * The next page loads when the list is scrolled to its end.
 */
public class ArticlesFragment extends BaseListFragment {

    private static final String ARG_TYPE = "com.naver.glink.ARG_TYPE";
    private static final String ARG_MENU_ID = "com.naver.glink.ARG_MENU_ID";

    /**
     * Read back from the arguments in onCreate, so it survives re-creation.
     */
    private TabsFragment.Tab.Type type;
    private int menuId;
    private String menuName;
    private ArticleListAdapter adapter;
    private TextView titleView;
    /**
     * Last page loaded with success; the next scroll asks for page + 1.
     */
    private int page;
    private boolean hasNext;
    /**
     * Set before each request and cleared in both callbacks, so the scroll listener sends no
     * second request while one is pending.
     */
    private boolean loading;

    public static ArticlesFragment create(TabsFragment.Tab.Type type, int menuId) {
        ArticlesFragment fragment = new ArticlesFragment();
        Bundle args = new Bundle();
        // Stored by enum name and turned back with valueOf in onCreate.
        args.putString(ARG_TYPE, type.name());
        args.putInt(ARG_MENU_ID, menuId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = TabsFragment.Tab.Type.valueOf(getArguments().getString(ARG_TYPE));
        menuId = getArguments().getInt(ARG_MENU_ID);
    }

    /**
     * Shows another menu's articles in this list.
     */
    public void setMenuId(int menuId) {
        this.menuId = menuId;
        // The argument changes too, so a re-created fragment shows this menu rather than the first
        // one.
        getArguments().putInt(ARG_MENU_ID, menuId);
        // Before the view exists this does nothing, and onViewCreated's load(1) then uses the new
        // id.
        onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.glink_fragment_articles, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = (TextView) view.findViewById(R.id.articles_title);
        // 메뉴에서 연 목록만 위에 덮는 화면이라 뒤로, 검색, 글쓰기가 있다.
        int overlay = type == TabsFragment.Tab.Type.MENU ? View.VISIBLE : View.GONE;
        // Back, search and write show only for the menu type and stay hidden for the tabs.
        view.findViewById(R.id.back).setVisibility(overlay);
        view.findViewById(R.id.search).setVisibility(overlay);
        view.findViewById(R.id.write).setVisibility(overlay);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlinkSession.getSession(getActivity()).goBack();
            }
        });
        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // menuName is what the last reply gave, and null until a page has loaded.
                GlinkSession.findTabs(getActivity()).showSearch(new Menu(menuId, menuName));
            }
        });
        view.findViewById(R.id.write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.addWriteFragment(getActivity(), WriteFragment.newInstance(WritingArticle.create(menuId, -1).build()));
            }
        });

        adapter = new ArticleListAdapter(getActivity(), false);
        setListAdapter(adapter);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 20 rows, first visible 12 and 8 visible gives 20 >= 20, so page + 1
                // loads; totalItemCount > 0 keeps the empty list from firing.
                if (hasNext && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    load(page + 1);
                }
            }
        });
        // Every view creation starts from page 1.
        load(1);
    }

    @Override
    public void onRefresh() {
        // Events and setMenuId can arrive while there is no view, and then there is no adapter or
        // title to fill.
        if (getView() != null) {
            load(1);
        }
    }

    @Override
    public void onRetry() {
        onRefresh();
    }

    @Override
    public void onClear() {
        // The adapter is null until onViewCreated.
        if (adapter != null) {
            adapter.clear();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        GlinkSession.findTabs(getActivity()).showArticle(adapter.getItem(position).getArticleId());
    }

    @Subscribe
    public void onArticleDeleted(ArticleFragment.ArticleDeletedEvent event) {
        // Both events reload page 1 so the list shows the change.
        onRefresh();
    }

    @Subscribe
    public void onArticleWritten(WriteFragment.ArticleWrittenEvent event) {
        onRefresh();
    }

    private void load(final int page) {
        loading = true;
        Requests.articlesRequest(type, menuId, page).execute(getActivity(), new RequestListener<Responses.ArticlesResponse>() {
            @Override
            public void onSuccess(Responses.ArticlesResponse response) {
                loading = false;
                // The view may be gone when the reply comes; loading is cleared first so a new
                // view can load.
                if (getView() == null) {
                    return;
                }
                hideError();
                // page is stored only on success, so after a failed page + 1 the next scroll asks
                // for the same number again.
                ArticlesFragment.this.page = page;
                hasNext = response.hasNext;
                // Page 1 replaces the list, as on refresh; later pages append.
                if (page == 1) {
                    adapter.clear();
                }
                for (Article article : response.articles) {
                    adapter.add(article);
                }
                menuName = response.menuName;
                // Notice and event show fixed titles; any other type shows the server's menu name.
                titleView.setText(type == TabsFragment.Tab.Type.NOTICE ? getString(R.string.glink_notice)
                        : type == TabsFragment.Tab.Type.EVENT ? getString(R.string.glink_event) : menuName);
                showEmptyView(R.drawable.glink_empty, R.string.glink_no_articles);
            }

            @Override
            public void onFailure(Responses.ArticlesResponse response, VolleyError e) {
                loading = false;
                // A failed page leaves the rows already loaded in place.
                if (getView() != null) {
                    showError(response);
                }
            }
        });
    }
}
