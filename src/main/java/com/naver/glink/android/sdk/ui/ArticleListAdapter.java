/*
 * List adapter of Article rows. Each row view is inflated once and keeps its ArticleViewHolder in
 * its tag for reuse, and a non-null keyword switches binding to the highlighting overload. The
 * row's own click listener forwards the tap to the parent list's item click.
 */
package com.naver.glink.android.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.model.Article;

/**
 * 게시글 목록 어댑터 ({@link ArticleViewHolder} 행). A row tap is the list's item click.
 */
public class ArticleListAdapter extends ArrayAdapter<Article> {

    private final boolean profile;
    /**
     * Null except in search lists.
     */
    private String keyword;

    /**
     * Profile lists show the menu name instead of the writer.
     */
    public ArticleListAdapter(Context context, boolean profile) {
        // Resource 0 because getView inflates its own layout.
        super(context, 0);
        this.profile = profile;
    }

    /**
     * Search results highlight the keyword.
     */
    public void setKeyword(String keyword) {
        // Applies to rows bound from then on.
        this.keyword = keyword;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.glink_item_article, parent, false);
            // The holder is made only with the view and found again through the tag when the view
            // is recycled.
            convertView.setTag(new ArticleViewHolder(convertView));
        }
        ArticleViewHolder holder = (ArticleViewHolder) convertView.getTag();
        ArticleViewHolder.Type type = profile ? ArticleViewHolder.Type.PROFILE : ArticleViewHolder.Type.ARTICLES;
        if (keyword == null) {
            holder.bindArticle(getContext(), getItem(position), type);
        } else {
            holder.bindArticle(getContext(), getItem(position), type, keyword);
        }
        // Set again on every bind so a recycled row reports its current position; parent is the
        // list, so the tap reaches onListItemClick.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AdapterView<?>) parent).performItemClick(v, position, getItemId(position));
            }
        });
        return convertView;
    }
}
