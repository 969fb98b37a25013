/*
 * Stand-in for the autoimageslider library's SliderView (not served by any registry here).
 * A FrameLayout that shows one adapter page at a time (the adapter creates and binds the page's
 * ViewHolder; its itemView is the only child) and, after startAutoCycle(), moves to the next page
 * every setScrollTimeInSec seconds through a Handler on the main looper, wrapping around after the
 * last page. Indicator and transition animations are stored but not drawn; swiping is not
 * supported. getCurrentPagePosition() tells observers which page is shown.
 */
package com.smarteist.autoimageslider;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SliderView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SliderViewAdapter<? extends SliderViewAdapter.ViewHolder> adapter;
    private int currentPage;
    private int scrollTimeInSec = 2;
    private boolean autoCycling;
    private IndicatorAnimations indicatorAnimation;
    private SliderAnimations sliderAnimation;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPage(currentPage);
        }
    };

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 0) {
                showPage((currentPage + 1) % count);
            }
            scheduleNext();
        }
    };

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderAdapter(SliderViewAdapter<? extends SliderViewAdapter.ViewHolder> newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        showPage(0);
    }

    public void setIndicatorAnimation(IndicatorAnimations animation) {
        indicatorAnimation = animation;
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
        sliderAnimation = animation;
    }

    /** Seconds between two pages while auto-cycling; values below 1 count as 1. */
    public void setScrollTimeInSec(int seconds) {
        scrollTimeInSec = Math.max(1, seconds);
    }

    public void startAutoCycle() {
        autoCycling = true;
        scheduleNext();
    }

    /** The index of the page shown; 0 when there are no pages. */
    public int getCurrentPagePosition() {
        return currentPage;
    }

    private void scheduleNext() {
        handler.removeCallbacks(cycle);
        if (autoCycling) {
            handler.postDelayed(cycle, scrollTimeInSec * 1000L);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void showPage(int position) {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 0) {
            currentPage = 0;
            return;
        }
        currentPage = Math.max(0, Math.min(position, count - 1));
        SliderViewAdapter raw = adapter;
        SliderViewAdapter.ViewHolder holder = raw.onCreateViewHolder(this);
        raw.onBindViewHolder(holder, currentPage);
        View page = holder.itemView;
        if (page.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) page.getParent()).removeView(page);
        }
        addView(page);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }
}
