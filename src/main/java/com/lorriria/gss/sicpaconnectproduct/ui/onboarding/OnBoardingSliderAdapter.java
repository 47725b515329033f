/*
 * Supplies the onboarding pager with one page per image URL. Each page holds an image loaded
 * through Glide and a progress spinner that is hidden once loading ends. A load that times out
 * turns the image into a tap-to-retry target, while other failures fall back to a grey drawable.
 * The adapter also keeps a latched flag that, when swipe-to-end is set, hides the skip button
 * until the last page has been seen once.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.onboarding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorriria.gss.sicpaconnectproduct.R;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class OnBoardingSliderAdapter extends PagerAdapter {

    private boolean swipeToEnd = false;
    /**
     * Latches to true the first time isSkipShown sees the last position and is never reset.
     */
    private boolean hadSwipeReached = false;
    private final ArrayList<String> urlList;

    OnBoardingSliderAdapter(ArrayList<String> urlList) {
        this.urlList = urlList;

    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Each page is a freshly inflated item view that is added to the container and returned as
        // its own key. That is why isViewFromObject compares by identity and destroyItem removes
        // the key as a view.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.onboard_screen_item, container, false);
        ImageView imageOnBoard = viewGroup.findViewById(R.id.imageView);

        ProgressBar progressBar = viewGroup.findViewById(R.id.progress);
        loadImage(container.getContext(), urlList.get(position), imageOnBoard, progressBar);
        container.addView(viewGroup);

        return viewGroup;
    }

    private void loadImage(Context context, String url, ImageView imageView, ProgressBar progressBar) {
        Glide.with(context)
                .load(url)
                .timeout(13000)
                .error(Glide.with(context).load(ContextCompat.getDrawable(context, R.color.grey)))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning true marks the failure as handled, so Glide does not apply the
                        // grey error drawable. A tap then reloads the same URL with the spinner
                        // shown again. Any other failure returns false, and Glide shows the grey
                        // fallback.
                        if (e != null && e.getRootCauses().get(0) instanceof SocketTimeoutException) {
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    progressBar.setVisibility(View.VISIBLE);
                                    loadImage(context, url, imageView, progressBar);
                                }
                            });
                            return true;
                        } else
                            return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide set the loaded drawable on the image view as
                        // usual.
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    public int getCount() {
        return urlList.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    boolean isSkipShown(int currentPos) {
        if (!hadSwipeReached && currentPos == urlList.size() - 1) {
            hadSwipeReached = true;
        }
        // Hidden only while swipe-to-end is on, the last page has not yet been reached and this is
        // not the last page. Example with three images and swipe-to-end on: positions 0 and 1 hide
        // it, position 2 shows it and latches, and back at 0 it stays shown.
        return !(swipeToEnd && !hadSwipeReached && currentPos != urlList.size() - 1);
    }

    void setSkipShow(boolean swipeToEnd) {
        this.swipeToEnd = swipeToEnd;
    }
}
