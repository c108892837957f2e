/*
 * Edits a new or existing article and posts it, optionally with one attached image. The
 * WritingArticle comes in through the fragment arguments. The view shows its text and image, and
 * an existing article, with an id other than -1, reloads its subject and content from the server.
 * Submit asks for a login first and resumes once the login succeeds. It then base64-encodes the
 * image and sends the text from the edit fields. On success it closes the screen and posts
 * ArticleWrittenEvent. On failure it goes to the result listener if one is set, or to an alert.
 */
package com.naver.glink.android.sdk.ui.write;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Requests;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.ui.AlertDialogBuilder;
import com.naver.glink.android.sdk.ui.base.BaseFragment;
import com.naver.glink.android.sdk.ui.base.FragmentNavigator;
import com.naver.glink.android.sdk.util.NaverLoginUtils;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 글쓰기 화면 (새 글 또는 글 수정). 올리면 닫히고 {@link ArticleWrittenEvent}를 알린다.
 */
public class WriteFragment extends BaseFragment {

    /**
     * Argument key carrying the Serializable WritingArticle.
     */
    private static final String ARG_ARTICLE = "com.naver.glink.ARG_WRITING_ARTICLE";

    /**
     * Read from the arguments in onCreate; an articleId of -1 marks a new article.
     */
    private WritingArticle article;
    private WritingResultListener resultListener;
    private EditText subjectView;
    private EditText contentView;

    public static WriteFragment newInstance(WritingArticle article) {
        WriteFragment fragment = new WriteFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ARTICLE, article);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Told of a failed post instead of the default alert.
     */
    public void setResultListener(WritingResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        article = (WritingArticle) getArguments().getSerializable(ARG_ARTICLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.glink_fragment_write, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // An articleId of -1 picks the write title; any other id picks the modify title.
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.write_title)).setText(article.articleId == -1 ? R.string.glink_write : R.string.glink_modify);
        subjectView = (EditText) view.findViewById(R.id.write_subject);
        contentView = (EditText) view.findViewById(R.id.write_content);
        // The fields start from the passed article; for an edit, loadArticle later overwrites them
        // with the server copy, replacing anything typed in between.
        subjectView.setText(article.subject);
        contentView.setText(article.content);

        ImageView imageView = (ImageView) view.findViewById(R.id.write_image);
        // Without an image URI the preview is hidden; otherwise Glide loads the URI, cropped to
        // fill the view.
        if (TextUtils.isEmpty(article.imageUri)) {
            imageView.setVisibility(View.GONE);
        } else {
            Glide.with(getActivity()).load(Uri.parse(article.imageUri)).centerCrop().into(imageView);
        }

        view.findViewById(R.id.write_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the screen is popped.
                hideKeyboard();
                FragmentNavigator.popWriteFragment(getActivity());
            }
        });
        view.findViewById(R.id.write_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Only an existing article is fetched; a new one keeps the text it was given.
        if (article.articleId != -1) {
            loadArticle();
        }
    }

    /**
     * 고칠 글의 제목과 내용을 읽어 온다.
     */
    private void loadArticle() {
        Requests.articleDataRequest(article.articleId).execute(getActivity(), new RequestListener<Responses.ArticleResponse>(true) {
            @Override
            public void onSuccess(Responses.ArticleResponse response) {
                // The response may land after the view is gone, in which case the fields are left
                // alone.
                if (getView() != null) {
                    subjectView.setText(response.article.getSubject());
                    contentView.setText(response.article.getContent());
                }
            }

            @Override
            public void onFailure(Responses.ArticleResponse response, VolleyError e) {
                // Shows the server's message when the response carries one, and the generic
                // network error otherwise.
                AlertDialogBuilder.show(getFragmentManager(), response != null && response.hasErrorMessage()
                        ? response.getError().errorMessage : getString(R.string.network_error));
            }
        });
    }

    /**
     * Asks for a login first when there is none.
     */
    private void submit() {
        // Without a login, this starts a login request with an alert and returns. SubmitAfterLogin
        // calls submit again only after a successful login, so every check runs again.
        if (!NaverLoginUtils.isLoggedIn(getActivity())) {
            NaverLoginUtils.createLoginRequest(getActivity(), new SubmitAfterLogin(this))
                    .setAlert(getString(R.string.require_login_message), null)
                    .execute();
            return;
        }

        String image = null;
        String imageType = null;
        // The image is read and encoded before any request is made; a read failure shows an alert
        // and nothing is sent.
        if (!TextUtils.isEmpty(article.imageUri)) {
            try {
                // NO_WRAP keeps the base64 text on a single line.
                image = Base64.encodeToString(read(Uri.parse(article.imageUri)), Base64.NO_WRAP);
                // The type comes only from the URI's ending, in any case: "photo.PNG" is sent as
                // image/png, while "photo.webp" is sent as image/jpeg.
                imageType = article.imageUri.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
            } catch (IOException e) {
                AlertDialogBuilder.show(getFragmentManager(), getString(R.string.glink_image_error));
                return;
            }
        }

        // The text is taken from the edit fields at submit time, not from the article that was
        // passed in.
        final WritingArticle writing = article.withText(subjectView.getText().toString(), contentView.getText().toString());
        Requests.writeArticleRequest(writing, image, imageType).execute(getActivity(), new RequestListener<Responses.WriteArticleResponse>(true) {
            @Override
            public void onSuccess(Responses.WriteArticleResponse response) {
                // Hides the keyboard, closes the screen, then announces the id so that subscribers
                // such as HomeFragment reload.
                hideKeyboard();
                FragmentNavigator.popWriteFragment(getActivity());
                postEvent(new ArticleWrittenEvent(response.getArticleId()));
            }

            @Override
            public void onFailure(Responses.WriteArticleResponse response, VolleyError e) {
                failed(response, e);
            }
        });
    }

    private void failed(Responses.WriteArticleResponse response, VolleyError e) {
        if (resultListener != null) {
            resultListener.onResult(response, e);
        } else {
            // The server message is used only when there is no VolleyError and the response has
            // one. Any transport error, or a response without a message, shows the not-connected
            // text.
            AlertDialogBuilder.show(getFragmentManager(), e == null && response != null && response.hasErrorMessage()
                    ? response.getError().errorMessage : getString(R.string.internet_not_connected_error));
        }
    }

    private byte[] read(Uri uri) throws IOException {
        // try-with-resources closes the stream on every path, including when the IOException below
        // is thrown.
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
            // openInputStream can return null; turning that into an IOException makes submit
            // report it as an image error.
            if (in == null) {
                throw new IOException("no image: " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the image in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Receives the response and error of a failed post.
     */
    public interface WritingResultListener {
        void onResult(Responses.WriteArticleResponse response, VolleyError e);
    }

    /**
     * Posted after each successful post, new or edited, with the id from the server response.
     */
    public static class ArticleWrittenEvent {
        public final int articleId;

        ArticleWrittenEvent(int articleId) {
            this.articleId = articleId;
        }
    }

    /**
     * Login handler that resumes submit once the login flow finishes.
     */
    private static class SubmitAfterLogin extends OAuthLoginHandler {
        /**
         * Weak, so a pending login does not keep a closed fragment alive; if the fragment has been
         * collected, the result is ignored.
         */
        private final java.lang.ref.WeakReference<WriteFragment> fragmentRef;

        SubmitAfterLogin(WriteFragment fragment) {
            fragmentRef = new java.lang.ref.WeakReference<>(fragment);
        }

        @Override
        public void run(boolean success) {
            WriteFragment fragment = fragmentRef.get();
            // Resubmits only on success, and only while the fragment is still attached to an
            // activity.
            if (success && fragment != null && fragment.getActivity() != null) {
                fragment.submit();
            }
        }
    }
}
