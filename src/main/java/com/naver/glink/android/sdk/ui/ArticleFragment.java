package com.naver.glink.android.sdk.ui;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.GlinkSession;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Request;
import com.naver.glink.android.sdk.api.Requests;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.model.BaseModel;
import com.naver.glink.android.sdk.model.Comment;
import com.naver.glink.android.sdk.ui.base.BaseFragment;
import com.naver.glink.android.sdk.ui.base.FragmentNavigator;
import com.naver.glink.android.sdk.ui.widget.FullImageDialog;
import com.naver.glink.android.sdk.ui.write.WriteFragment;
import com.naver.glink.android.sdk.ui.write.WritingArticle;
import com.naver.glink.android.sdk.util.CafeAppUtils;
import com.naver.glink.android.sdk.util.NaverLoginUtils;
import com.naver.glink.android.sdk.util.NetworkUtils;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * 글보기 {@link android.app.Fragment}
 */
public class ArticleFragment extends BaseFragment {
	private static final String ARG_ARTICLE_ID = "com.naver.glink.ARG_ARTICLE_ID";
	/**
	 * Delay before a queued MSG_SHOW_COMMENT message is handled. Every sender removes pending
	 * MSG_SHOW_COMMENT messages first, so within this window only the latest request survives.
	 */
	private static final long MESSAGE_DELAY_MS = 100;

	/**
	 * Read from the arguments in onCreate; stays 0 when the fragment was created without
	 * arguments.
	 */
	private int articleId;
	/**
	 * The handler holds this fragment only weakly, so a delayed message still in the queue does
	 * not keep it alive.
	 */
	private ArticleHandler handler = new ArticleHandler(this);

	private View backButton;
	private View commentWriteButton;
	private WebView webView;
	/**
	 * A new listener is created in each onResume and removed in onPause, so the instance removed
	 * is always the one that was added.
	 */
	private FragmentManager.OnBackStackChangedListener backStackListener;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Assigned near the end of onViewCreated; the touch listener reads it only when a touch event
	 * arrives, which is after assignment.
	 */
	private CommentWriter commentWriter;

	/**
	 * 글 보기 화면을 띄울 때 사용합니다.
	 *
	 * @param articleId 해당 글의 ID
	 * @return 글 보기 {@link android.app.Fragment}
	 */
	public static ArticleFragment newInstance(int articleId) {
		final ArticleFragment fragment = new ArticleFragment();
		final Bundle args = new Bundle();

		args.putInt(ARG_ARTICLE_ID, articleId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			// Without arguments, articleId stays 0.
			articleId = getArguments().getInt(ARG_ARTICLE_ID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_article, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		webView = (WebView) view.findViewById(R.id.web_view);
		// JavaScript is required because results are pushed into the page with javascript: URLs
		// such as addComment and likeIt.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new ArticleWebChromeClient());
		webView.setWebViewClient(new ArticleWebViewClient());

		// 추가 UserAgent가 있으면 이를 덧붙입니다.
		if (!TextUtils.isEmpty(Request.getExtraUserAgent())) {
			String userAgentString = webView.getSettings().getUserAgentString();
			// The extra string is appended with no separator, so it must carry any leading space
			// it needs.
			webView.getSettings().setUserAgentString(userAgentString + Request.getExtraUserAgent());
		}

		// An ACTION_UP counts as a tap when it lands within 5 px of the ACTION_DOWN on both axes.
		// For example, down at (100, 200) and up at (103, 198) is a tap, but up at (106, 200) is
		// not. A tap while the comment writer is visible queues an empty MSG_SHOW_COMMENT, which
		// ArticleHandler turns into hiding the writer.
		webView.setOnTouchListener(new View.OnTouchListener() {
			float downX;
			float downY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					downY = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (commentWriter.isVisible()) {
						if (Math.abs(downX - event.getX()) < 5 && Math.abs(downY - event.getY()) < 5) {
							setCommentVisible(true);
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// 이동 이벤트는 처리하지 않습니다.
				}

				// Returning false leaves every event to the WebView, so scrolling and link clicks
				// still work.
				return false;
			}
		});

		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeResources(R.color.green1);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The writer is hidden before reloading so that it does not stay open over a page
				// being replaced.
				setCommentVisible(false);
				loadArticle();
			}
		});

		backButton = view.findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlinkSession.getSession(getActivity()).goBack();
			}
		});

		commentWriteButton = view.findViewById(R.id.comment_write);
		commentWriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An id of -1 marks a new comment; onCommentSaved uses this to choose addComment
				// instead of modifyComment.
				submitComment(Comment.newComment(-1, articleId), false);
			}
		});

		commentWriter = CommentWriter.getInstance();
		loadArticle();
	}

	@Override
	public void onResume() {
		webView.onResume();

		backButton.setVisibility(View.VISIBLE);
		commentWriteButton.setVisibility(View.VISIBLE);

		// While any back stack entry is named COMMENT_BACK_STACK, the back and write buttons are
		// hidden. Otherwise they are shown.
		final FragmentManager fragmentManager = getActivity().getFragmentManager();
		backStackListener = new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				boolean commentBackStackFound = false;
				for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
					FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
					if (TextUtils.equals(entry.getName(), "com.naver.glink.COMMENT_BACK_STACK")) {
						commentBackStackFound = true;
						break;
					}
				}

				if (commentBackStackFound) {
					backButton.setVisibility(View.GONE);
					commentWriteButton.setVisibility(View.GONE);
				} else {
					backButton.setVisibility(View.VISIBLE);
					commentWriteButton.setVisibility(View.VISIBLE);
				}
			}
		};

		fragmentManager.addOnBackStackChangedListener(backStackListener);

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Hides the comment writer and any full-screen custom view, then detaches the back stack
		// listener added in onResume.
		setCommentVisible(false);
		GlinkSession.hideCustomView(getActivity());
		getActivity().getFragmentManager().removeOnBackStackChangedListener(backStackListener);
		webView.onPause();
	}

	@Override
	public void onDestroy() {
		// The WebView is destroyed before super.onDestroy, after onPause has already paused it.
		webView.destroy();
		super.onDestroy();
	}

	/**
	 * Performs up to two checks before loading. With no network it shows an error and stops. If
	 * the token needs refreshing, it starts a login whose handler calls loadArticle again after
	 * success. Otherwise it loads the article URL; ArticleWebViewClient then decides whether to
	 * show or hide the error.
	 */
	public void loadArticle() {
		if (!NetworkUtils.isNetworkConnected(getActivity())) {
			showError(R.string.network_error);
			return;
		}

		if (NaverLoginUtils.needsTokenRefresh(getActivity())) {
			NaverLoginUtils.login(getActivity(), ArticleLoginHandler.forReloadArticle(this));
			return;
		}

		final Request<Response> request = Requests.articleRequest(articleId, GlinkSession.getSession());
		webView.loadUrl(request.getUrl(getActivity(), 0), request.getHeaders(getActivity()));
	}

	/**
	 * With delayed set, the comment travels as msg.obj and replaces any pending message;
	 * ArticleHandler later calls back here with delayed false. A logged-out user gets a login
	 * prompt whose handler retries this same comment. Only a logged-in, non-delayed call opens the
	 * writer.
	 */
	private void submitComment(Comment comment, boolean delayed) {
		if (delayed) {
			handler.removeMessages(ArticleHandler.MSG_SHOW_COMMENT);
			handler.sendMessageDelayed(Message.obtain(handler, ArticleHandler.MSG_SHOW_COMMENT, comment), MESSAGE_DELAY_MS);
			return;
		}

		if (!NaverLoginUtils.isLoggedIn(getActivity())) {
			NaverLoginUtils.createLoginRequest(getActivity(), ArticleLoginHandler.forRetryComment(this, comment))
					.setAlert(getResources().getString(R.string.require_login_message), null)
					.execute();
			return;
		}

		commentWriter.show(getActivity(), comment);
	}

	/**
	 * A value of true does not show anything. It queues an empty MSG_SHOW_COMMENT that
	 * ArticleHandler handles as a hide, and it also cancels any queued comment. A value of false
	 * hides the writer immediately.
	 */
	private void setCommentVisible(boolean visible) {
		if (visible) {
			handler.removeMessages(ArticleHandler.MSG_SHOW_COMMENT);
			handler.sendMessageDelayed(Message.obtain(handler, ArticleHandler.MSG_SHOW_COMMENT), MESSAGE_DELAY_MS);
		} else {
			commentWriter.hide();
		}
	}

	/**
	 * Otto event. A saved comment with id -1 is added to the page and any other id is modified;
	 * the server's returnValue is passed as the JavaScript argument. Unsuccessful responses change
	 * nothing.
	 */
	@Subscribe
	public void onCommentSaved(CommentWriter.CommentSavedEvent event) {
		if (event.response.success) {
			if (event.comment.id == -1) {
				webView.loadUrl(String.format("javascript:addComment(%s)", event.response.returnValue));
			} else {
				webView.loadUrl(String.format("javascript:modifyComment(%s)", event.response.returnValue));
			}
		}
	}

	/**
	 * The URI host selects the action, and query parameters supply its arguments. A null URI or
	 * empty host is ignored.
	 */
	private void handleGlinkUri(final Uri uri) {
		if (uri == null) {
			return;
		}

		final String host = uri.getHost();
		if (TextUtils.isEmpty(host)) {
			return;
		}

		// For every host except the two comment-writing ones, a delayed hide of the writer is
		// queued first.
		if (!Arrays.asList("createComment", "updateComment").contains(host)) {
			setCommentVisible(true);
		}

		switch (host) {
			case "updateArticle":
				writeArticle();
				break;
			case "deleteArticle":
				AlertDialogBuilder.showConfirm(getFragmentManager(),
						getString(R.string.delete_confirm_message),
						new AlertDialogBuilder.ConfirmListener() {
							@Override
							public void onConfirm(DialogInterface dialog, int which) {
								deleteArticle();
							}
						});
				break;
			case "readComments":
				// The page parameter must be present and numeric; otherwise Integer.valueOf
				// throws.
				loadComments(Integer.valueOf(uri.getQueryParameter("page")));
				break;
			// 댓글 시스템에서 '댓글 남기기'
			case "createComment":
				// When absent, refCommentId falls back to -1 and targetMemberId falls back to
				// null.
				int refCommentId = !TextUtils.isEmpty(uri.getQueryParameter("refCommentId"))
						? Integer.valueOf(uri.getQueryParameter("refCommentId")) : -1;
				String targetMemberId = !TextUtils.isEmpty(uri.getQueryParameter("targetMemberId"))
						? uri.getQueryParameter("targetMemberId") : null;

				submitComment(Comment.newComment(-1, articleId, refCommentId, targetMemberId), true);
				break;
			case "updateComment":
				int commentId = Integer.valueOf(uri.getQueryParameter("commentId"));
				String text = uri.getQueryParameter("content");

				// Reuses the existing comment id and prefills the writer with the content taken
				// from the link.
				Comment comment = Comment.newComment(commentId, articleId);
				comment.setContent(text);
				submitComment(comment, true);
				break;
			case "deleteComment":
				AlertDialogBuilder.showConfirm(getFragmentManager(),
						getString(R.string.delete_confirm_message),
						new AlertDialogBuilder.ConfirmListener() {
							@Override
							public void onConfirm(DialogInterface dialog, int which) {
								// The comment id is parsed only when the user confirms, from the
								// URI captured by the listener.
								int commentId = Integer.valueOf(uri.getQueryParameter("commentId"));
								deleteComment(Comment.newComment(commentId, articleId));
							}
						});
				break;
			// 좋아요 버튼
			case "likeIt":
				likeArticle();
				break;
			case "back":
				GlinkSession.getSession(getActivity()).goBack();
				break;
			case "joinCafe":
				GlinkSession.openTab(getActivity(), TabsFragment.Tab.Type.PROFILE);
				break;
			case "login":
				NaverLoginUtils.login(getActivity(), ArticleLoginHandler.forReloadArticle(this));
				break;
			case "showArticlePhotoList":
				// Passes the start index and every imgUrl value, in query order.
				showPhotoList(Integer.valueOf(uri.getQueryParameter("index")),
						uri.getQueryParameters("imgUrl"));
				break;
			default:
				// Unknown hosts are only logged.
				Log.d("ArticleFragment", "host: " + host + "에 대한 처리가 없습니다.");
		}
	}

	/**
	 * Logged-out users must log in first; ArticleLoginHandler then calls this method again. On
	 * success the page's likeIt receives returnValue. On failure a dialog appears only when the
	 * response carries an error message.
	 */
	private void likeArticle() {
		if (!NaverLoginUtils.isLoggedIn(getActivity())) {
			NaverLoginUtils.createLoginRequest(getActivity(), ArticleLoginHandler.forLikeArticle(this))
					.setAlert(getString(R.string.require_login_message), null)
					.execute();
			return;
		}

		final Request<Responses.ArticleLikesResponse> request = Requests.articleLikesRequest(articleId);
		request.execute(getActivity(), new RequestListener<Responses.ArticleLikesResponse>(true) {
			@Override
			public void onSuccess(Responses.ArticleLikesResponse response) {
				if (response.success) {
					webView.loadUrl(String.format("javascript:likeIt(%s)", response.returnValue));
				}
			}

			@Override
			public void onFailure(Responses.ArticleLikesResponse response, VolleyError e) {
				if (response != null && response.hasErrorMessage()) {
					AlertDialogBuilder.show(getFragmentManager(), response.getError().errorMessage);
				}
			}
		});
	}

	/**
	 * Without a network connection this shows an alert and opens nothing. Otherwise it adds a
	 * WriteFragment built from -1 and articleId. Its result listener shows a network error when e
	 * is set, and the server's error message otherwise; clicking the alert pops the write screen.
	 */
	private void writeArticle() {
		if (!NetworkUtils.isNetworkConnected(getActivity())) {
			AlertDialogBuilder.show(getFragmentManager(), getString(R.string.internet_not_connected_error));
			return;
		}

		final WriteFragment writeFragment = WriteFragment.newInstance(WritingArticle.create(-1, articleId).build());
		writeFragment.setResultListener(new WriteFragment.WritingResultListener() {
			@Override
			public void onResult(Responses.WriteArticleResponse response, VolleyError e) {
				final String message = e != null ? getResources().getString(R.string.internet_not_connected_error)
						: response.getError().errorMessage;

				AlertDialogBuilder.showWithCallback(getFragmentManager(),
						message,
						new AlertDialogBuilder.ConfirmListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								FragmentNavigator.popWriteFragment(getActivity());
							}
						});
			}
		});

		FragmentNavigator.addWriteFragment(getActivity(), writeFragment);
	}

	/**
	 * On success the fragment goes back first and then posts ArticleDeletedEvent with this
	 * article's id. A failure shows a dialog only when the server sent an error message.
	 */
	private void deleteArticle() {
		final Request<Responses.SuccessResponse> request = Requests.deleteArticleRequest(articleId);
		request.execute(getActivity(), new RequestListener<Responses.SuccessResponse>(true) {
			@Override
			public void onSuccess(Responses.SuccessResponse response) {
				GlinkSession.getSession(getActivity()).goBack();
				postEvent(new ArticleDeletedEvent(articleId));
			}

			@Override
			public void onFailure(Responses.SuccessResponse response, VolleyError e) {
				if (response != null && response.hasErrorMessage()) {
					AlertDialogBuilder.show(getFragmentManager(), response.getError().errorMessage);
				}
			}
		});
	}

	/**
	 * Only onSuccess is overridden here, and a successful response's returnValue is passed to the
	 * page's listComments.
	 */
	private void loadComments(int page) {
		final Request<Responses.CommentsResponse> request = Requests.commentsRequest(articleId, page);
		request.execute(getActivity(), new RequestListener<Responses.CommentsResponse>() {
			@Override
			public void onSuccess(Responses.CommentsResponse response) {
				if (response.success) {
					webView.loadUrl(String.format("javascript:listComments(%s)", response.returnValue));
				}
			}
		});
	}

	/**
	 * A successful response's returnValue is passed to the page's removeComment.
	 */
	private void deleteComment(Comment comment) {
		final Request<Responses.CommentDeleteResponse> request = Requests.deleteCommentRequest(comment);
		request.execute(getActivity(), new RequestListener<Responses.CommentDeleteResponse>(true) {
			@Override
			public void onSuccess(Responses.CommentDeleteResponse response) {
				if (response.success) {
					webView.loadUrl(String.format("javascript:removeComment(%s)", response.returnValue));
				}
			}
		});
	}

	/**
	 * Shows FullImageDialog through the activity's fragment manager, under the tag "image".
	 */
	private void showPhotoList(int index, List<String> imageUrls) {
		getActivity().getFragmentManager()
				.beginTransaction()
				.add(FullImageDialog.newInstance(index, imageUrls), "image")
				.commit();
	}

	/**
	 * A finished write reloads the article so that the page shows the change.
	 */
	@Subscribe
	public void onArticleWritten(WriteFragment.ArticleWrittenEvent event) {
		loadArticle();
	}

	/**
	 * Tracks errors per page load: onPageStarted resets pageErrorCode, onReceivedError records it,
	 * and onPageFinished shows the error view or searches the page text.
	 */
	private class ArticleWebViewClient extends WebViewClient {
		static final String ERROR_CODE_PATTERN = "\"error_code\":\"024\"";

		int pageErrorCode = 0;
		/**
		 * Makes sure only one login starts during a run of loads whose text matches. The first
		 * match starts a login and sets this to 1, further matches do nothing, and a search with
		 * no match resets it to 0.
		 */
		int findMatchCount = 0;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			pageErrorCode = 0;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean overridden = false;
			if (url != null) {
				if (url.startsWith("glink://")) {
					handleGlinkUri(Uri.parse(url));
					overridden = true;
				} else if (url.startsWith("http://")) {
					CafeAppUtils.openUri(getActivity(), url);
					overridden = true;
				} else if (url.startsWith("https://")) {
					CafeAppUtils.openUri(getActivity(), url);
					overridden = true;
				} else if (url.startsWith("intent://")) {
					CafeAppUtils.openUri(getActivity(), url);
					overridden = true;
				}
			}

			return overridden;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			pageErrorCode = errorCode;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (pageErrorCode == 0) {
				hideError();

				// 페이지에 오류 코드 024가 있으면 다시 로그인합니다.
				webView.setFindListener(new WebView.FindListener() {
					@Override
					public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
						if (numberOfMatches > 0) {
							if (findMatchCount == 0) {
								NaverLoginUtils.login(getActivity(), ArticleLoginHandler.forReloadArticle(ArticleFragment.this));
								findMatchCount++;
							}
						} else {
							findMatchCount = 0;
						}

						webView.setFindListener(null);
					}
				});
				view.findAllAsync(ERROR_CODE_PATTERN);
			} else {
				showError(R.string.network_error);
			}

			// The refresh spinner is stopped whether the load succeeded or failed.
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	private class ArticleWebChromeClient extends WebChromeClient {
		private View videoLoadingView;

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
				Message resultMsg) {
			// A fresh WebView is handed to the requested transport, and returning true reports
			// that the window was created.
			WebView newWebView = new WebView(view.getContext());
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();

			return true;
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Hides the comment writer before the custom view takes over.
			setCommentVisible(false);
			GlinkSession.showCustomView(getActivity(), view, callback);
		}

		@Override
		public void onHideCustomView() {
			GlinkSession.hideCustomView(getActivity());
		}

		@Override
		public View getVideoLoadingProgressView() {
			// Inflated once and reused on later calls.
			if (videoLoadingView == null) {
				videoLoadingView = LayoutInflater.from(getActivity()).inflate(R.layout.video_loading_progress, null);
			}

			return videoLoadingView;
		}
	}

	/**
	 * Handles MSG_SHOW_COMMENT only if the fragment still exists. A null obj hides the writer; a
	 * Comment obj is submitted without delay.
	 */
	private static class ArticleHandler extends Handler {
		private final WeakReference<ArticleFragment> fragmentRef;

		public static final int MSG_SHOW_COMMENT = 1;

		ArticleHandler(ArticleFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW_COMMENT:
					final ArticleFragment fragment = fragmentRef.get();
					if (fragment != null) {
						final Comment comment = (Comment) msg.obj;
						if (comment == null) {
							fragment.setCommentVisible(false);
						} else {
							fragment.submitComment(comment, false);
						}
					}

					break;
				default:
					break;
			}
		}
	}

	/**
	 * Runs after a login attempt and does nothing on failure or when the fragment is gone or
	 * detached. RETRY_COMMENT reloads the article before reopening the writer with the saved
	 * comment.
	 */
	private static class ArticleLoginHandler extends OAuthLoginHandler {
		private final After after;
		private final WeakReference<ArticleFragment> fragmentRef;
		private final Comment comment;

		enum After {
			RELOAD_ARTICLE,
			RETRY_COMMENT,
			LIKE_IT;
		}

		ArticleLoginHandler(After after, ArticleFragment fragment, Comment comment) {
			this.after = after;
			this.fragmentRef = new WeakReference<>(fragment);
			this.comment = comment;
		}

		static ArticleLoginHandler forReloadArticle(ArticleFragment fragment) {
			return new ArticleLoginHandler(After.RELOAD_ARTICLE, fragment, null);
		}

		static ArticleLoginHandler forRetryComment(ArticleFragment fragment, Comment comment) {
			return new ArticleLoginHandler(After.RETRY_COMMENT, fragment, comment);
		}

		static ArticleLoginHandler forLikeArticle(ArticleFragment fragment) {
			return new ArticleLoginHandler(After.LIKE_IT, fragment, null);
		}

		@Override
		public void run(boolean success) {
			if (success) {
				final ArticleFragment fragment = fragmentRef.get();
				if (fragment == null || fragment.getActivity() == null) {
					return;
				}

				switch (after) {
					case RELOAD_ARTICLE:
						fragment.loadArticle();
						break;
					case RETRY_COMMENT:
						fragment.loadArticle();
						fragment.submitComment(comment, false);
						break;
					case LIKE_IT:
						fragment.likeArticle();
						break;
				}
			}
		}
	}

	/**
	 * Posted by deleteArticle after a successful delete, carrying the deleted article's id.
	 */
	public static class ArticleDeletedEvent extends BaseModel {
		public final int articleId;

		ArticleDeletedEvent(int articleId) {
			this.articleId = articleId;
		}
	}
}
