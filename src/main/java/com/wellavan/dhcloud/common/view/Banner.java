/*
 * Shows a list of strings as swipeable ViewPager pages, each page built on demand by the provider
 * from the item and its index. A single page-change listener keeps currentP in step with the pager
 * and passes old and new positions to the click listener, which also receives taps. setItem swaps
 * in a fresh adapter and goes back to the first page. Auto-scroll is a runnable that reposts
 * itself, advancing one page every SCROLL_INTERVAL ms and wrapping from the last page to the
 * first. The provider must be set before items are given, because the adapter calls it for each
 * page.
 */
package com.wellavan.dhcloud.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * The home page carousel: one page per item, pages made by the BannerViewProvider, turning every
 * few seconds while auto-scroll runs. Taps and page changes go to the BannerItemClickListener.
 */
public class Banner extends FrameLayout {
    /**
     * Milliseconds between automatic page turns, used both for the first delay and for each
     * repost.
     */
    private static final long SCROLL_INTERVAL = 4000;

    public interface BannerViewProvider {
        View getView(ViewGroup parent, String item, int position);
    }

    public interface BannerItemClickListener {
        void onClick(int position);

        void onPageChange(int curPosition, int position);
    }

    private final ViewPager viewPager;
    private final ArrayList<String> items = new ArrayList<>();
    private BannerViewProvider viewProvider;
    private BannerItemClickListener itemClickListener;
    /**
     * Index of the page last selected in the pager; scrollTask reads it to choose the next page.
     */
    private int currentP = 0;
    private boolean autoScroll = false;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // Stops reposting once auto-scroll is off or fewer than two pages exist. With 3 items
            // and currentP 2 the next index is (2+1)%3 = 0, so the turn goes back to the first
            // page.
            if (autoScroll && items.size() > 1) {
                viewPager.setCurrentItem((currentP + 1) % items.size(), true);
                postDelayed(this, SCROLL_INTERVAL);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.setAdapter(new BannerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The old position is saved before it is overwritten so the listener gets both,
                // e.g. (1, 2) after a swipe from page 1 to page 2.
                int old = currentP;
                currentP = position;
                if (itemClickListener != null) {
                    itemClickListener.onPageChange(old, position);
                }
            }
        });
    }

    public void setBannerViewProvider(BannerViewProvider provider) {
        this.viewProvider = provider;
    }

    public void setItemClickListener(BannerItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItem(ArrayList<String> newItems) {
        items.clear();
        items.addAll(newItems);
        currentP = 0;
        // A new adapter makes the pager rebuild every page from the new list. currentP is reset
        // beforehand because the pager starts again at page 0.
        viewPager.setAdapter(new BannerAdapter());
        if (itemClickListener != null && !items.isEmpty()) {
            itemClickListener.onPageChange(0, 0);
        }
    }

    public int getCurrentP() {
        return currentP;
    }

    /** Shows the page at position (no animation). */
    public void setCurrent(int position) {
        viewPager.setCurrentItem(position, false);
    }

    public void setAutoScroll(boolean auto) {
        if (auto) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    public void startAutoScroll() {
        // Removing the runnable first keeps only one pending run, so repeated starts don't stack
        // turns.
        removeCallbacks(scrollTask);
        autoScroll = true;
        postDelayed(scrollTask, SCROLL_INTERVAL);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(scrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending turns are dropped when the view leaves the window. The autoScroll flag keeps its
        // value, and turns resume only after startAutoScroll is called again.
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            View view = viewProvider.getView(container, items.get(position), position);
            // A provider may return a view that is still attached elsewhere. It is detached first
            // because a view can have only one parent.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // position is captured per page, so a tap reports the index this page was
                        // built for.
                        itemClickListener.onClick(position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
