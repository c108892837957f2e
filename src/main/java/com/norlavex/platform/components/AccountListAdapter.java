/*
 * Lists the saved accounts, then one extra row for logging in with another account. The count is
 * always one more than the list size, so an empty list still shows that row. getView builds each
 * row fresh from one map per account.
 */
package com.norlavex.platform.components;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.platform.utils.ResourceIds;

import java.util.List;
import java.util.Map;

/**
 * The saved accounts of the returning-login screen (icon and account of each row map), and a last
 * row that logs in with another account.
 */
public final class AccountListAdapter extends BaseAdapter {

    private final Context context;

    /**
     * Each element must be a Map with "showAccount" as a String and, optionally, "showIcon" as an
     * Integer drawable id; other types fail with a ClassCastException in getView.
     */
    private final List<?> accounts;

    public AccountListAdapter(Context context, List<?> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return accounts.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The last position has no account and returns null.
        return position < accounts.size() ? accounts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every call builds a new row.
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp in pixels, truncated; at density 2.625 this is 21.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(context);
        if (position < accounts.size()) {
            Map<?, ?> account = (Map<?, ?>) accounts.get(position);
            Object icon = account.get("showIcon");
            if (icon != null) {
                ImageView image = new ImageView(context);
                image.setImageResource((Integer) icon);
                row.addView(image);
            }
            text.setText((String) account.get("showAccount"));
        } else {
            text.setText(context.getString(ResourceIds.getStringId(context, "egls_agp_other_account")));
        }
        text.setPadding(pad, 0, 0, 0);
        row.addView(text);
        return row;
    }
}
