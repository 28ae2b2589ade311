/*
 * Shows a list of items as horizontally paged grids with an optional row of dot indicators. The
 * constructor reads styling and sizes from XML attributes and sizes the ViewPager from the rows
 * per page and the item layout's height. setData splits the list into pages of pageSize items,
 * each a GridView whose GridPageAdapter reads its own slice of the shared list, and hands these
 * views to a GridPagerAdapter. A page-change listener keeps currentPage in step with the pager;
 * both the dot highlight and the conversion of an in-page click position to a list index read that
 * shared field.
 */
package com.wellavan.dhcloud.module.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wellavan.dhcloud.R;

import java.util.ArrayList;
import java.util.List;

public class PageGridView<T extends PageGridView.GridItem> extends FrameLayout {
    private Context context;

    private View rootView;

    private LayoutInflater inflater;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * Pages built by the last setData; 0 before any data.
     */
    private int pageCount;

    /**
     * 当前页数
     */
    private int currentPage = 0;

    /**
     * 列数
     */
    private int columns = 0;

    /**
     * The same list instance is shared with every page adapter; getItem indexes it directly.
     */
    private List<T> datas;

    private List<View> pages;

    /***********
     * 以下属性可以通过xml设置
     ********/
    // 每页容量
    private int pageSize;
    // 是否启用指示器
    private boolean showIndicator;
    // 选中指示器资源
    private int selectedIndicatorRes;
    // 未选中指示器资源
    private int unselectedIndicatorRes;
    // 指示器间距
    private int indicatorMargin;
    // item布局
    private int itemLayoutRes;

    // 指示器对齐方式
    private int gravity;

    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private int indicatorPadding;
    private int indicatorColor;

    // 页面背景
    private int pageBackgroundRes;
    private int pagePadding;

    /***************************************************/

    // 默认选中第一页
    private int currentItem = 0;

    private OnItemClickListener onItemClickListener;

    public PageGridView(Context context) {
        this(context, null);
    }

    public PageGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
        initViews(context);
    }

    /**
     * 获取xml属性值
     *
     * @param context
     * @param attrs
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PageGridView);
        // Defaults of 8 items per page in 4 columns give two rows.
        pageSize = ta.getInteger(R.styleable.PageGridView_pageSize, 8);
        columns = ta.getInteger(R.styleable.PageGridView_pageColumns, 4);
        showIndicator = ta.getBoolean(R.styleable.PageGridView_showOvalIndicator, true);
        selectedIndicatorRes = ta.getResourceId(R.styleable.PageGridView_selectedOvalIndicatorRes,
                R.drawable.pagegridview_ic_grid_indicator_selected);
        unselectedIndicatorRes = ta.getResourceId(R.styleable.PageGridView_unselectedOvalIndicatorRes,
                R.drawable.pagegridview_ic_grid_indicator_unselected);
        // The default of 2 is used as raw pixels, since getDimensionPixelOffset returns the
        // default unchanged.
        indicatorMargin = ta.getDimensionPixelOffset(R.styleable.PageGridView_indicatorMargin, 2);
        itemLayoutRes = ta.getResourceId(R.styleable.PageGridView_itemLayoutRes, R.layout.pagegridview_grid_item_view);
        // 0 is left, 1 center (the default), 2 right; any other value leaves the layout's own
        // gravity.
        gravity = ta.getInt(R.styleable.PageGridView_indicatorGravity, 1);

        paddingLeft = ta.getDimensionPixelOffset(R.styleable.PageGridView_indicatorPaddingLeft, 0);
        paddingRight = ta.getDimensionPixelOffset(R.styleable.PageGridView_indicatorPaddingRight, 0);
        paddingTop = ta.getDimensionPixelOffset(R.styleable.PageGridView_indicatorPaddingTop, 0);
        paddingBottom = ta.getDimensionPixelOffset(R.styleable.PageGridView_indicatorPaddingBottom, 0);

        // -1 means unset, and initViews then uses the four per-side paddings instead.
        indicatorPadding = ta.getDimensionPixelOffset(R.styleable.PageGridView_indicatorPadding, -1);
        indicatorColor = ta.getColor(R.styleable.PageGridView_indicatorColor, 0xffffffff);

        pageBackgroundRes = ta.getResourceId(R.styleable.PageGridView_pageBackground, android.R.color.white);
        pagePadding = ta.getDimensionPixelOffset(R.styleable.PageGridView_pagePadding, 0);
        // The TypedArray must not be read after recycle.
        ta.recycle();
    }

    /**
     * 初始化子view
     */
    private void initViews(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Keeps repeated initViews calls from setPageSize from inflating a second copy into this
        // view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.pagegridview_view_pager, this, true);
        }
        viewPager = (ViewPager) rootView.findViewById(R.id.pageGridViewVp);
        viewPager.setBackgroundResource(pageBackgroundRes);
        viewPager.setPadding(pagePadding, pagePadding, pagePadding, pagePadding);
        // 根据item高度和行数计算ViewPager高度
        View itemView = inflater.inflate(itemLayoutRes, this, false);
        // Rows per page, rounded up: 8 items in 4 columns give 2, and 10 items in 4 columns give
        // 3.
        int lineCount = (int) Math.ceil((float) pageSize / columns);
        int itemHeight = itemView.getLayoutParams().height;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Rows times item height plus top and bottom padding, e.g. 2 * 80 + 2 * 10 = 180 px.
        itemHeight = lineCount * itemHeight + pagePadding * 2;
        lp.height = itemHeight;
        viewPager.setLayoutParams(lp);
        indicatorLayout = (LinearLayout) rootView.findViewById(R.id.gridPageLlayout);
        if (gravity == 0) {
            indicatorLayout.setGravity(Gravity.LEFT);
        } else if (gravity == 1) {
            indicatorLayout.setGravity(Gravity.CENTER);
        } else if (gravity == 2) {
            indicatorLayout.setGravity(Gravity.RIGHT);
        }
        if (indicatorPadding != -1) {
            indicatorLayout.setPadding(indicatorPadding, indicatorPadding, indicatorPadding, indicatorPadding);
        } else {
            indicatorLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        indicatorLayout.setBackgroundColor(indicatorColor);
    }

    public List<T> getDatas() {
        return datas;
    }

    public int getDimensionPixelOffset(int resId) {
        return context.getResources().getDimensionPixelOffset(resId);
    }

    public T getItem(int position) {
        // position indexes the whole list, not a single page.
        return datas.get(position);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * 设置当前页卡
     */
    public void setCurrentItem(int item) {
        // Stored before the pager call so a later setData returns to this page.
        currentItem = item;
        viewPager.setCurrentItem(item);
        // Dots appear only when enabled and there is more than one page; otherwise old dots are
        // cleared and a listener that only tracks currentPage is installed.
        if (showIndicator && pageCount > 1) {
            setOvalLayout();
        } else {
            if (indicatorLayout.getChildCount() > 0) {
                indicatorLayout.removeAllViews();
            }
            viewPager.setOnPageChangeListener(new PageSelectionListener());
        }
    }

    /**
     * 设置数据
     */

    public void setData(List<T> datas) {

        this.datas = datas;
        // 计算页数
        pageCount = (int) Math.ceil(datas.size() * 1.0 / pageSize);

        pages = new ArrayList<>();

        // Reset while pages are built; replaced below by the page the pager actually shows.
        currentPage = 0;

        for (int i = 0; i < pageCount; i++) {
            // 每个页面都是一个GridView
            GridView gv = new GridView(context);
            gv.setNumColumns(columns);
            // 禁用越界滚动效果
            gv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // Every page adapter gets the full list and picks its own slice by page index.
            GridPageAdapter adapter = new GridPageAdapter(context, this.datas, i, pageSize);
            gv.setAdapter(adapter);
            pages.add(gv);

            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Adapter positions count from the page start, so the shown page's offset is
                    // added: position 1 on page 1 with pageSize 8 gives 9.
                    int pos = position + currentPage * pageSize;
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(pos);
                    }
                }
            });
        }

        viewPager.setAdapter(new GridPagerAdapter(pages));

        // Reapplies the last chosen page, which also rebuilds the dots and installs the
        // page-change listener for the new pages.
        setCurrentItem(currentItem);
        // The pager may clamp the stored index to the new page count, so currentPage is read back
        // from it.
        currentPage = viewPager.getCurrentItem();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * 椭圆形指示器设置
     */
    public void setOvalLayout() {
        // Old dots are removed first, so repeated calls do not add extra dots. The selected dot is
        // looked up by the pager's current page index.
        if (indicatorLayout.getChildCount() > 0) {
            indicatorLayout.removeAllViews();
        }

        // One dot per page is added with uniform margins, so child i stands for page i, which the
        // indicator listener relies on.
        for (int i = 0; i < pageCount; i++) {
            indicatorLayout.addView(inflater.inflate(R.layout.pagegridview_view_oval_indicator, null));
            ImageView imageView = (ImageView) indicatorLayout.getChildAt(i).findViewById(R.id.iv_ovalImageView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.setMargins(indicatorMargin, indicatorMargin, indicatorMargin, indicatorMargin);
            imageView.setImageResource(unselectedIndicatorRes);
        }
        ((ImageView) indicatorLayout.getChildAt(viewPager.getCurrentItem()).findViewById(R.id.iv_ovalImageView))
                .setImageResource(selectedIndicatorRes);
        // setOnPageChangeListener holds a single listener, replacing any PageSelectionListener or
        // earlier OvalIndicatorListener.
        viewPager.setOnPageChangeListener(new OvalIndicatorListener());
    }

    /**
     * 设置每页数量并重新初始化视图
     *
     * @param context
     * @param pageSize
     */
    public void setPageSize(Context context, int pageSize) {
        this.pageSize = pageSize;
        // Only the pager height and indicator styling are recomputed; existing pages keep their
        // old layout until setData runs again.
        initViews(context);
    }

    /**
     * 适配器内部类
     */
    class GridPageAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private int page;
        private int pageSize;
        private List<? extends GridItem> items;

        public GridPageAdapter(Context context, List<? extends GridItem> items, int page, int pageSize) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.page = page;
            this.pageSize = pageSize;
        }

        @Override
        public int getCount() {
            // A page is full when items remain past its end, otherwise it holds the remainder:
            // with 10 items and pageSize 8, page 0 shows 8 and page 1 shows 10 - 8 = 2.
            return (items.size() > (page + 1) * pageSize) ? pageSize : (items.size() - page * pageSize);
        }

        @Override
        public Object getItem(int position) {
            // Same page offset that getView adds to turn an in-page position into a list index.
            return items.get(position + page * pageSize);
        }

        @Override
        public long getItemId(final int position) {
            return position + page * pageSize;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;
            // New views are inflated from the configured item layout with their child views cached
            // in a holder; recycled views reuse that holder, so the lookups run once per view.
            if (convertView == null) {
                convertView = inflater.inflate(itemLayoutRes, parent, false);
                holder = new GridItemHolder();
                holder.itemView = convertView;
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_item_gridView_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_gridView_name);
                holder.countView = (TextView) convertView.findViewById(R.id.tv_item_gridView_count);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }

            int pos = page * pageSize + position;
            // Each child view is optional in a custom item layout; missing ones are skipped, and
            // the item itself fills the icon, count and whole view.
            if (holder.nameView != null) {
                holder.nameView.setText(items.get(pos).getItemName());
            }

            if (holder.iconView != null) {
                items.get(pos).setIcon(holder.iconView);
            }

            if (holder.countView != null) {
                items.get(pos).setCount(holder.countView);
            }
            items.get(pos).setItemView(holder.itemView);

            // A new listener is set on each bind so a recycled view reports its current position,
            // which counts from this page's start.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            return convertView;
        }

        /**
         * 刷新数据
         *
         * @param datas
         */
        public void setData(List<GridItem> datas) {
            // Replaces the list but keeps page and pageSize, so the slice is taken again from the
            // new list.
            items = datas;
            notifyDataSetChanged();
        }

        private OnItemClickListener onItemClickListener;

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        class GridItemHolder {
            public View itemView;
            public ImageView iconView;
            public TextView nameView;
            public TextView countView;
        }
    }

    /**
     * 接口布局项接口定义
     */
    public interface GridItem {
        String getItemName();

        void setIcon(ImageView icon);

        void setCount(TextView countView);

        void setItemView(View itemView);
    }

    /**
     * 设置条目点击事件接口
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * ViewPager适配器内部类
     */
    class GridPagerAdapter extends PagerAdapter {

        private List<View> pages;

        public GridPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            // A null page list counts as no pages.
            return (pages == null) ? 0 : pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are their own keys, because instantiateItem returns the view it adds.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are built once by setData and only detached here, so scrolling back re-adds
            // the same view instead of building a new one.
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

    }

    /**
     * ViewPager切换页面监听抽象类
     */
    abstract class OnPageChangeAdapter implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }

    /**
     * 切换页面监听类
     */
    class PageSelectionListener extends OnPageChangeAdapter {
        @Override
        public void onPageSelected(int position) {
            // Only tracks the page, so click offsets stay correct when no dots are shown.
            currentPage = position;
        }

    }

    /**
     * 椭圆形指示器监听类
     */
    class OvalIndicatorListener extends OnPageChangeAdapter {
        @Override
        public void onPageSelected(int position) {
            ((ImageView) indicatorLayout.getChildAt(currentPage).findViewById(R.id.iv_ovalImageView))
                    .setImageResource(unselectedIndicatorRes);
            ((ImageView) indicatorLayout.getChildAt(position).findViewById(R.id.iv_ovalImageView))
                    .setImageResource(selectedIndicatorRes);
            // Assigned last because currentPage must still hold the previous page when the first
            // dot is cleared.
            currentPage = position;
        }

    }
}
