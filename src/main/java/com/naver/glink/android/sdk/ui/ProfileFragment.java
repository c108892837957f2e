/*
 * Shows the logged-in member's nickname, join date and activity counts, plus the first page of
 * their own articles, with a logout button and an optional back button. onViewCreated wires the
 * buttons and the adapter, then calls onRefresh. Without a login, onRefresh does nothing. With
 * one, it sends a profile request and a my-articles request, which fill the header and the list
 * independently. Tapping an article opens it through the tabs screen.
 */
package com.naver.glink.android.sdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.GlinkSession;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Requests;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.ui.base.BaseListFragment;
import com.naver.glink.android.sdk.util.NaverLoginUtils;

/**
 * 프로필 탭 (로그인 필요): 카페 회원 정보와 내가 쓴 글, 로그아웃.
 */
public class ProfileFragment extends BaseListFragment {

    /**
     * Argument key for the back-button flag that onViewCreated reads.
     */
    private static final String ARG_SHOW_BACK = "com.naver.glink.ARG_SHOW_BACK";

    private ArticleListAdapter adapter;

    /**
     * showBack: opened over another screen, with a back button.
     */
    public static ProfileFragment create(boolean showBack) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_BACK, showBack);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.glink_fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // GONE rather than INVISIBLE, so a hidden back button takes no room in the layout.
        view.findViewById(R.id.back).setVisibility(getArguments().getBoolean(ARG_SHOW_BACK) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlinkSession.getSession(getActivity()).goBack();
            }
        });
        view.findViewById(R.id.profile_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out before switching to the home tab.
                NaverLoginUtils.logout(getActivity());
                GlinkSession.openTab(getActivity(), TabsFragment.Tab.Type.HOME);
            }
        });
        adapter = new ArticleListAdapter(getActivity(), true);
        setListAdapter(adapter);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Without a login nothing is requested, so the header and the list keep whatever they
        // showed before.
        if (getView() == null || !NaverLoginUtils.isLoggedIn(getActivity())) {
            return;
        }
        Requests.profileRequest().execute(getActivity(), new RequestListener<Responses.ProfileResponse>() {
            @Override
            public void onSuccess(Responses.ProfileResponse response) {
                // The response can arrive after the view is destroyed, so the view is checked
                // before any lookup.
                if (getView() == null) {
                    return;
                }
                // Clears the error, sets the nickname, then formats join date, article count and
                // comment count, in that order, into glink_profile_info.
                hideError();
                ((TextView) getView().findViewById(R.id.profile_nickname)).setText(response.member.nickname);
                ((TextView) getView().findViewById(R.id.profile_info)).setText(getString(R.string.glink_profile_info,
                        response.member.joinDate, response.member.articleCount, response.member.commentCount));
            }

            @Override
            public void onFailure(Responses.ProfileResponse response, VolleyError e) {
                if (getView() != null) {
                    showError(response);
                }
            }
        });
        // Only page 1 is requested, and a successful result replaces the whole list.
        Requests.myArticlesRequest(1).execute(getActivity(), new RequestListener<Responses.ArticlesResponse>() {
            @Override
            public void onSuccess(Responses.ArticlesResponse response) {
                if (adapter != null) {
                    adapter.clear();
                    adapter.addAll(response.articles);
                }
            }
        });
    }

    @Override
    public void onRetry() {
        onRefresh();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Opens the tapped article by its id in the tabs screen.
        GlinkSession.findTabs(getActivity()).showArticle(adapter.getItem(position).getArticleId());
    }
}
