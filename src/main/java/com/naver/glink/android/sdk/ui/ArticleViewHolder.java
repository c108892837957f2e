/*
 * Holds the views of one article list row and fills them from an Article. Both bindArticle
 * overloads do the same work. They hide the thumbnail area when there is no thumbnail URL and
 * otherwise load it with Glide, center-cropped. They show the movie icon only for movies, build a
 * detail line from the write date and read count, and choose between menu name and writer nickname
 * by Type. The keyword overload also strips <b> tags from the subject and highlights the keyword
 * in green1 through TextHighlighter.
 */
package com.naver.glink.android.sdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.model.Article;

public class ArticleViewHolder {
	View thumbnailLayout;
	ImageView thumbnailImage;
	ImageView movieIcon;
	TextView titleText;
	TextView menuNameText;
	TextView writerNicknameText;
	TextView detailText;
	TextView replyCountText;

	/**
	 * The view must contain every looked-up id; a missing id leaves its field null.
	 */
	ArticleViewHolder(View view) {
		thumbnailLayout = view.findViewById(R.id.thumbnail_layout);
		thumbnailImage = (ImageView) view.findViewById(R.id.thumbnail_image);
		movieIcon = (ImageView) view.findViewById(R.id.movie_icon);
		titleText = (TextView) view.findViewById(R.id.title);
		menuNameText = (TextView) view.findViewById(R.id.menu_name);
		writerNicknameText = (TextView) view.findViewById(R.id.writer_nickname);
		detailText = (TextView) view.findViewById(R.id.detail);
		replyCountText = (TextView) view.findViewById(R.id.reply_count);
	}

	void bindArticle(Context context, Article article, Type type) {
		if (TextUtils.isEmpty(article.getThumbnailImage())) {
			thumbnailLayout.setVisibility(View.GONE);
		} else {
			thumbnailLayout.setVisibility(View.VISIBLE);
			Glide.with(context).load(article.getThumbnailImage()).centerCrop().into(thumbnailImage);
		}
		movieIcon.setVisibility(article.isMovie() ? View.VISIBLE : View.GONE);
		titleText.setText(article.getSubject());

		// The read count uses grouped formatting; for example, 12345 becomes "조회 12,345", joined
		// to the date with " | ".
		String detail = TextUtils.join(" | ", new String[] {
				article.getWriteDate(),
				"조회 " + String.format("%,d", article.getReadCount())
		});

		// ARTICLES shows the writer nickname and prefixes the detail with " | ". PROFILE shows the
		// menu name and the detail with no prefix. Either way, exactly one of the two name views
		// is visible.
		switch (type) {
			case ARTICLES:
				menuNameText.setVisibility(View.GONE);
				writerNicknameText.setVisibility(View.VISIBLE);
				writerNicknameText.setText(article.getWriterNickname());
				detailText.setText(" | " + detail);
				break;

			case PROFILE:
				menuNameText.setVisibility(View.VISIBLE);
				menuNameText.setText(article.getMenuName());
				writerNicknameText.setVisibility(View.GONE);
				detailText.setText(detail);
				break;
		}

		replyCountText.setText(String.valueOf(article.getCommentCount()));
	}

	void bindArticle(Context context, Article article, Type type, String keyword) {
		// thumbnail
		if (TextUtils.isEmpty(article.getThumbnailImage())) {
			thumbnailLayout.setVisibility(View.GONE);
		} else {
			thumbnailLayout.setVisibility(View.VISIBLE);
			Glide.with(context).load(article.getThumbnailImage()).centerCrop().into(thumbnailImage);
		}
		movieIcon.setVisibility(article.isMovie() ? View.VISIBLE : View.GONE);

		// 하이라이팅 처리
		if (TextUtils.isEmpty(keyword)) {
			titleText.setText(article.getSubject());
		}
		else {
			// Removes literal <b> and </b> tags, so any highlighting in the title comes only from
			// TextHighlighter.
			String cleanSubject = article.getSubject().replaceAll("<b>", "").replaceAll("</b>", "");
			CharSequence highlighted = TextHighlighter.highlight(cleanSubject, keyword, context.getResources().getColor(R.color.green1));
			titleText.setText(highlighted);
		}


		String detail = TextUtils.join(" | ", new String[]{
				article.getWriteDate(),
				"조회 " + String.format("%,d", article.getReadCount())
		});

		switch (type) {
			case ARTICLES:
				menuNameText.setVisibility(View.GONE);
				writerNicknameText.setVisibility(View.VISIBLE);
				writerNicknameText.setText(article.getWriterNickname());
				detailText.setText(" | " + detail);
				break;

			case PROFILE:
				menuNameText.setVisibility(View.VISIBLE);
				menuNameText.setText(article.getMenuName());
				writerNicknameText.setVisibility(View.GONE);
				detailText.setText(detail);
				break;
		}

		replyCountText.setText(String.valueOf(article.getCommentCount()));
	}

	/**
	 * Chooses which name field bindArticle shows and whether the detail gets a leading separator.
	 */
	enum Type {
		ARTICLES,
		PROFILE
	}
}
