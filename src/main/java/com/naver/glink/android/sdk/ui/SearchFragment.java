/*
 * Searches articles within one board, or across the whole cafe when no board is given, and lists
 * the results. The board's id and name travel through fragment arguments and are rebuilt into a
 * Menu in onCreate. The query box suggests past queries from CafePreferences. The search button
 * trims the text and calls search, which stores the query, sends the request and, on success,
 * replaces the list.
 */
package com.naver.glink.android.sdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.GlinkSession;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Requests;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.base.BaseListFragment;
import com.naver.glink.android.sdk.util.CafePreferences;

/**
 * 글 제목 검색 (게시판 하나, 또는 메뉴가 없으면 카페 전체). 최근 검색어를 자동 완성으로 보여준다.
 */
public class SearchFragment extends BaseListFragment {

    /**
     * Keys for the board; both are absent for a cafe-wide search.
     */
    private static final String ARG_MENU_ID = "com.naver.glink.ARG_MENU_ID";
    private static final String ARG_MENU_NAME = "com.naver.glink.ARG_MENU_NAME";

    private Menu menu;
    private ArticleListAdapter adapter;
    private AutoCompleteTextView queryView;

    /**
     * A null menu leaves the bundle empty, which onCreate reads as a cafe-wide search.
     */
    public static SearchFragment create(Menu menu) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        if (menu != null) {
            args.putInt(ARG_MENU_ID, menu.getMenuId());
            args.putString(ARG_MENU_NAME, menu.getMenuName());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presence of the id key decides between a board search and a cafe-wide one; otherwise
        // menu stays null and is passed as null to searchRequest.
        if (getArguments().containsKey(ARG_MENU_ID)) {
            menu = new Menu(getArguments().getInt(ARG_MENU_ID), getArguments().getString(ARG_MENU_NAME));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.glink_fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlinkSession.getSession(getActivity()).goBack();
            }
        });
        queryView = (AutoCompleteTextView) view.findViewById(R.id.search_query);
        // The hint names the board only when its name is non-empty; otherwise the layout's own
        // hint stays.
        if (menu != null && !TextUtils.isEmpty(menu.getMenuName())) {
            queryView.setHint(getString(R.string.glink_search_in, menu.getMenuName()));
        }
        // The drop-down suggestions come from the stored query history.
        queryView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line,
                CafePreferences.getQueryHistories(getActivity())));
        view.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a query of only spaces becomes empty and search ignores
                // it.
                search(queryView.getText().toString().trim());
            }
        });
        adapter = new ArticleListAdapter(getActivity(), false);
        setListAdapter(adapter);
    }

    private void search(final String query) {
        // For example, "   " trims to "" and stops here, with no history entry and no request.
        if (TextUtils.isEmpty(query)) {
            return;
        }
        hideKeyboard();
        // Saved before the request, so the query stays in the history even if the search fails.
        CafePreferences.addQueryHistory(getActivity(), query);
        Requests.searchRequest(menu, query, 1).execute(getActivity(), new RequestListener<Responses.ArticlesResponse>(true) {
            @Override
            public void onSuccess(Responses.ArticlesResponse response) {
                if (getView() == null) {
                    return;
                }
                hideError();
                // The keyword is set before the rows are added, so the new rows are drawn with the
                // current query.
                adapter.setKeyword(query);
                adapter.clear();
                adapter.addAll(response.articles);
                // The no-results view is configured only after a successful search, not before the
                // first one.
                showEmptyView(R.drawable.glink_empty, R.string.glink_no_results);
            }

            @Override
            public void onFailure(Responses.ArticlesResponse response, VolleyError e) {
                if (getView() != null) {
                    showError(response);
                }
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Opens the tapped result by its article id in the tabs screen.
        GlinkSession.findTabs(getActivity()).showArticle(adapter.getItem(position).getArticleId());
    }
}
