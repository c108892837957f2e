/*
 * Shows the cafe name and the first page of articles for the HOME tab type. Setting up the view
 * creates the adapter and calls onRefresh, which requests page 1 and replaces the list. The same
 * refresh runs on retry and whenever an article is written or deleted. The cafe name arrives
 * separately, through CafeResponseLoader's LoadedEvent. Tapping a row opens that article in the
 * tabs screen.
 */
package com.naver.glink.android.sdk.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.GlinkSession;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.CafeResponseLoader;
import com.naver.glink.android.sdk.api.Requests;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.ui.ArticleListAdapter;
import com.naver.glink.android.sdk.ui.ArticleFragment;
import com.naver.glink.android.sdk.ui.TabsFragment;
import com.naver.glink.android.sdk.ui.base.BaseListFragment;
import com.naver.glink.android.sdk.ui.write.WriteFragment;
import com.squareup.otto.Subscribe;

/**
 * 홈 탭: 카페 이름과 모든 게시판의 새 글.
 */
public class HomeFragment extends BaseListFragment {

    private ArticleListAdapter adapter;

    public static HomeFragment create() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.glink_fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ArticleListAdapter(getActivity(), true);
        setListAdapter(adapter);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Event handlers call onRefresh too, so the view is checked before any request is made.
        if (getView() == null) {
            return;
        }
        // Page 1 with the HOME type; a successful result replaces the whole list.
        Requests.articlesRequest(TabsFragment.Tab.Type.HOME, -1, 1).execute(getActivity(), new RequestListener<Responses.ArticlesResponse>() {
            @Override
            public void onSuccess(Responses.ArticlesResponse response) {
                // A response that lands after the view is gone is dropped.
                if (getView() != null) {
                    hideError();
                    adapter.clear();
                    adapter.addAll(response.articles);
                }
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
    public void onRetry() {
        onRefresh();
    }

    @Subscribe
    public void onLoadedEvent(CafeResponseLoader.LoadedEvent event) {
        // A null response means the cafe load failed; the name is left as it was, and no error is
        // shown here.
        if (event.cafeResponse != null && getView() != null) {
            ((TextView) getView().findViewById(R.id.home_cafe_name)).setText(event.cafeResponse.cafeName);
        }
    }

    @Subscribe
    public void onArticleWritten(WriteFragment.ArticleWrittenEvent event) {
        onRefresh();
    }

    @Subscribe
    public void onArticleDeleted(ArticleFragment.ArticleDeletedEvent event) {
        onRefresh();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Opens the tapped article by its id in the tabs screen.
        GlinkSession.findTabs(getActivity()).showArticle(adapter.getItem(position).getArticleId());
    }
}
