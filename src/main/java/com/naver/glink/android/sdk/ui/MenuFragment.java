/*
 * Lists the cafe's boards and reports a tapped board as a MenuEvent. Setting up the view builds a
 * single-choice adapter and starts CafeResponseLoader. The loaded response fills the adapter and
 * reapplies the remembered selection, because an id selected before loading has no row to check
 * yet. Refresh and retry both reload through the same loader.
 */
package com.naver.glink.android.sdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.CafeResponseLoader;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.base.BaseListFragment;
import com.squareup.otto.Subscribe;

/**
 * 메뉴 탭: 카페 게시판 목록. 게시판을 고르면 {@link MenuEvent}를 알린다.
 */
public class MenuFragment extends BaseListFragment {

    /**
     * Menu id to check, -1 until one is chosen, and reapplied after every load.
     */
    private int selectedMenuId = -1;
    private ArrayAdapter<Menu> adapter;

    public static MenuFragment create() {
        return new MenuFragment();
    }

    /**
     * Marks the menu in the list; kept until the list is loaded.
     */
    public void selectMenu(int menuId) {
        selectedMenuId = menuId;
        if (adapter != null) {
            // Walks every row, checking the one whose id matches and unchecking the rest.
            for (int i = 0; i < adapter.getCount(); i++) {
                getListView().setItemChecked(i, adapter.getItem(i).getMenuId() == menuId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.glink_fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each row gets its own click listener that forwards to performItemClick, so a tap on the
        // row still reaches onListItemClick with its position.
        adapter = new ArrayAdapter<Menu>(getActivity(), R.layout.glink_item_menu) {
            @Override
            public View getView(final int position, View convertView, final ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AdapterView<?>) parent).performItemClick(v, position, getItemId(position));
                    }
                });
                return row;
            }
        };
        setListAdapter(adapter);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        CafeResponseLoader.load(getActivity());
    }

    @Override
    public void onRefresh() {
        // Nothing is loaded once the view is destroyed; the result otherwise arrives later as a
        // LoadedEvent.
        if (getView() != null) {
            CafeResponseLoader.load(getActivity());
        }
    }

    @Override
    public void onRetry() {
        onRefresh();
    }

    @Subscribe
    public void onLoadedEvent(CafeResponseLoader.LoadedEvent event) {
        // A null response marks a failed load; the adapter keeps its previous rows and the error
        // is shown.
        if (event.cafeResponse == null) {
            showError(R.string.network_error);
            return;
        }
        hideError();
        adapter.clear();
        adapter.addAll(event.cafeResponse.menus);
        // Rechecks the remembered id against the new rows: id 7 selected before the load is
        // checked once a row with id 7 arrives.
        selectMenu(selectedMenuId);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Checks the tapped board, then posts the Menu object taken from the adapter.
        Menu menu = adapter.getItem(position);
        selectMenu(menu.getMenuId());
        postEvent(new MenuEvent(menu));
    }

    /**
     * Event carrying the board that was tapped.
     */
    public static class MenuEvent {
        public final Menu menu;

        MenuEvent(Menu menu) {
            this.menu = menu;
        }
    }
}
