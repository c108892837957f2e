/*
 * Shows a set of image URLs as a full-screen, swipeable viewer in a dialog fragment. newInstance
 * sets the URL list, its size and the start position; after recreation, onCreate reads them back
 * from the arguments. An empty set makes onCreateDialog dismiss the fragment at once.
 * onViewCreated wires a ViewPager to the inner adapter, which inflates one page per URL, loads it
 * with Glide into a zoomable ImageView and offers a retry on failure. The top bar is the one view
 * the pages share: a tap toggles it, a failed load shows it, and it is held only between
 * onViewCreated and onDestroyView.
 */
package com.naver.glink.android.sdk.ui.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FullImageDialog extends DialogFragment {

    private static final String ARG_START_POSITION = "startPosition";
    private static final String ARG_IMAGE_URLS = "imageUrls";

    private int startPosition;
    /**
     * May be null when no list was given; imageCount then stays 0, so the adapter has no pages and
     * never reads it.
     */
    private List<String> imageUrls;
    /**
     * Page count used by the adapter, the title and the start-position check.
     */
    private int imageCount;

    /**
     * Top bar of the inflated layout; page callbacks test it for null because onDestroyView clears
     * it.
     */
    private View topLayout;

    /**
     * The URLs and start position are kept in fields, and in the arguments for a restored fragment.
     * A null list leaves imageCount at 0, and onCreateDialog then dismisses the fragment.
     */
    public static FullImageDialog newInstance(int startPosition, List<String> imageUrls) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_START_POSITION, startPosition);
        if (imageUrls != null) {
            // putStringArrayList takes an ArrayList, so any List is copied into one; with a null
            // list the key is left out and onCreate reads null back.
            bundle.putStringArrayList(ARG_IMAGE_URLS, new ArrayList<>(imageUrls));
        }
        FullImageDialog dialog = new FullImageDialog();
        dialog.setArguments(bundle);
        dialog.imageUrls = imageUrls;
        if (imageUrls != null) {
            dialog.imageCount = imageUrls.size();
        }
        dialog.startPosition = startPosition;
        
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment restored after a rotation is made anew, so its fields come from the arguments.
        if (savedInstanceState != null) {
            imageUrls = getArguments().getStringArrayList(ARG_IMAGE_URLS);
            // A missing list gives a count of 0, which sends onCreateDialog down its dismiss path.
            imageCount = imageUrls != null ? imageUrls.size() : 0;
            startPosition = getArguments().getInt(ARG_START_POSITION);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before content is set, which DialogFragment does only
        // after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // With no images there is nothing to page through, so the fragment dismisses itself, and
        // stops showing as a dialog so that its view is not set on the missing one. Allowing state
        // loss avoids the exception thrown when state has already been saved.
        if (imageCount == 0) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return null;
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // No dialog exists when the empty case in onCreateDialog turned dialog mode off, so the
        // window setup is skipped.
        if (getDialog() != null) {
            WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
            // A dialog window otherwise wraps its content; matching the parent both ways, plus the
            // fullscreen flag, lets the viewer cover the screen.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setAttributes(layoutParams);
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getDialog().getWindow().setBackgroundDrawableResource(R.color.viewer_bg);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_full_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        topLayout = view.findViewById(R.id.full_image_top_layout);
        final TextView title = (TextView) view.findViewById(R.id.full_image_title);
        // Positions are 0-based and the title 1-based: start position 2 of 5 images reads "3/5".
        title.setText(startPosition + 1 + "/" + imageCount);

        ViewPager pager = (ViewPager) view.findViewById(R.id.full_image_pager);
        pager.setAdapter(new ImagePagerAdapter());
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the counter in step with swipes, with the same shift from 0-based to
                // 1-based.
                title.setText(position + 1 + "/" + imageCount);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        view.findViewById(R.id.full_image_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss keeps a tap that arrives after state is saved from throwing.
                FullImageDialog.this.dismissAllowingStateLoss();
            }
        });

        // A start position past the end falls back to the first page: start 7 with 5 images opens
        // page 0.
        if (startPosition >= imageCount) {
            pager.setCurrentItem(0);
        } else {
            pager.setCurrentItem(startPosition);
        }
    }

    @Override
    public void onDestroyView() {
        // Callbacks that run after this see null and leave the destroyed view alone.
        topLayout = null;

        super.onDestroyView();
    }

    /**
     * Supplies one page per URL; the key returned by instantiateItem is the page view itself,
     * which isViewFromObject and destroyItem rely on.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without attaching and then added below at full size, since a PagerAdapter
            // must add each page to the container itself.
            View imageContainer = getActivity().getLayoutInflater().inflate(R.layout
                    .item_full_image, container, false);
            final ImageView imageView = (ImageView) imageContainer.findViewById(R
                    .id.full_image);

            final ProgressBar progressBar = (ProgressBar) imageContainer.findViewById(R.id
                    .full_image_progress);

            final View errorView = imageContainer.findViewById(R.id.viewer_error_view);
            View retry = imageContainer.findViewById(R.id.retry);

            container.addView(imageContainer, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // One listener serves both the first load and every retry, so both paths update the
            // same progress and error views.
            final RequestListener listener = new RequestListener() {
                @Override
                public boolean onException(Exception e, Object model, Target target,
                        boolean isFirstResource) {
                    errorView.setVisibility(View.VISIBLE);
                    if (topLayout != null) {
                        topLayout.setVisibility(View.VISIBLE);
                    }
                    // Returning false lets Glide go on with its own handling of the failure on the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model,
                        Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    // Hiding the error view matters after a retry that succeeds; false lets Glide
                    // set the image as usual.
                    return false;
                }
            };
            // SOURCE keeps the downloaded original on disk, so a page rebuilt after being swiped
            // away can load from disk.
            Glide.with(getActivity()).load(imageUrls.get(position))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(listener)
                    .into(imageView);

            // The attacher adds zoom and pan to the ImageView. A tap toggles the top bar, which all
            // pages share, from how it is shown now.
            new PhotoViewAttacher(imageView).setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    if (topLayout != null) {
                        if (topLayout.getVisibility() == View.VISIBLE) {
                            topLayout.setVisibility(View.GONE);
                        } else {
                            topLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

            });

            // Retry repeats the same request into the same ImageView; the error view stays up
            // until onResourceReady hides it.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Glide.with(getActivity()).load(imageUrls.get(position))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .listener(listener)
                            .into(imageView);
                }
            });

            return imageContainer;
        }
    }
}
