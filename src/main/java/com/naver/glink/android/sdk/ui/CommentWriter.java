/*
 * Single shared controller that shows and hides the fragment for writing or editing one comment.
 * show first closes any writer already open, keeps the activity weakly and adds the fragment under
 * a named back stack entry in the glink_contents container; hide pops that entry inclusively. On
 * submit the fragment sends saveCommentRequest with a progress indicator: success closes the
 * writer and posts CommentSavedEvent, and failure shows the server's message or a network error.
 */
package com.naver.glink.android.sdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.GlinkSession;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Requests;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.model.Comment;
import com.naver.glink.android.sdk.ui.base.BaseFragment;
import com.naver.glink.android.sdk.ui.base.FragmentNavigator;

import java.lang.ref.WeakReference;

/**
 * 댓글 입력창. 글링크 화면 아래에 댓글 백스택으로 띄우고, 저장되면 {@link CommentSavedEvent}를 알린다.
 */
public class CommentWriter {

    private static final String COMMENT_BACK_STACK = "com.naver.glink.COMMENT_BACK_STACK";
    private static final String COMMENT_FRAGMENT_TAG = "com.naver.glink.COMMENT_FRAGMENT_TAG";

    /**
     * Created lazily by the synchronized getInstance and shared by all callers.
     */
    private static CommentWriter instance;

    /**
     * Weak so the shared instance does not hold the activity; it starts with no activity.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    public static synchronized CommentWriter getInstance() {
        if (instance == null) {
            instance = new CommentWriter();
        }
        return instance;
    }

    public boolean isVisible() {
        FragmentManager manager = GlinkSession.getGlinkFragmentManager(activityRef.get());
        Fragment fragment = manager == null ? null : manager.findFragmentByTag(COMMENT_FRAGMENT_TAG);
        // The fragment must both exist and be visible.
        return fragment != null && fragment.isVisible();
    }

    /**
     * A new comment opens empty, an edit with its text. One writer at a time.
     */
    public void show(Activity activity, Comment comment) {
        // Closes an open writer, in the activity last used, before adding a new one.
        hide();
        // Saved before adding, so later hide and isVisible calls look in the same activity.
        activityRef = new WeakReference<>(activity);
        FragmentManager manager = GlinkSession.getGlinkFragmentManager(activity);
        if (manager != null) {
            manager.beginTransaction()
                    .add(R.id.glink_contents, CommentFragment.newInstance(comment), COMMENT_FRAGMENT_TAG)
                    .addToBackStack(COMMENT_BACK_STACK)
                    .commitAllowingStateLoss();
        }
    }

    public void hide() {
        Activity activity = activityRef.get();
        FragmentManager manager = GlinkSession.getGlinkFragmentManager(activity);
        if (FragmentNavigator.hasBackStackEntry(activity, manager, COMMENT_BACK_STACK)) {
            // Inclusive pops the named entry together with any entries above it.
            manager.popBackStack(COMMENT_BACK_STACK, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Carries the reply and the comment with its submitted text; comment.id -1 tells subscribers
     * it was a new comment.
     */
    public static class CommentSavedEvent {
        public final Responses.CommentSaveResponse response;
        public final Comment comment;

        CommentSavedEvent(Responses.CommentSaveResponse response, Comment comment) {
            this.response = response;
            this.comment = comment;
        }
    }

    public static class CommentFragment extends BaseFragment {
        private static final String ARG_COMMENT = "com.naver.glink.ARG_COMMENT";

        static CommentFragment newInstance(Comment comment) {
            CommentFragment fragment = new CommentFragment();
            Bundle args = new Bundle();
            args.putSerializable(ARG_COMMENT, comment);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.glink_comment_writer, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Read back from the arguments, so it is there after re-creation too.
            final Comment comment = (Comment) getArguments().getSerializable(ARG_COMMENT);
            final EditText input = (EditText) view.findViewById(R.id.comment_input);
            // A new comment has null content, which leaves the input empty.
            input.setText(comment.getContent());
            input.requestFocus();

            view.findViewById(R.id.comment_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text goes into the same Comment that the saved event later carries.
                    comment.setContent(input.getText().toString());
                    save(comment);
                }
            });
        }

        private void save(final Comment comment) {
            // true shows the progress indicator until the reply arrives.
            Requests.saveCommentRequest(comment).execute(getActivity(), new RequestListener<Responses.CommentSaveResponse>(true) {
                @Override
                public void onSuccess(Responses.CommentSaveResponse response) {
                    hideKeyboard();
                    CommentWriter.getInstance().hide();
                    postEvent(new CommentSavedEvent(response, comment));
                }

                @Override
                public void onFailure(Responses.CommentSaveResponse response, VolleyError e) {
                    // The server's message comes first, else a generic network text; the writer
                    // stays open so the text can be sent again.
                    AlertDialogBuilder.show(getFragmentManager(), response != null && response.hasErrorMessage()
                            ? response.getError().errorMessage : getString(R.string.network_error));
                }
            });
        }
    }
}
