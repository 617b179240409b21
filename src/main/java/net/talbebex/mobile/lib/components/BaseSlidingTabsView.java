/*
 * Joins a ViewPager and a SlidingTabLayout, found by id among the inflated children, into a tabbed
 * pager whose pages come from a list of TabContentItem entries, each pairing a tag, a layout
 * resource and a title. Layout attributes set the colours, title size, padding, offscreen limit
 * and first tab, and onFinishInflate applies them and connects the adapter to the list. Subclasses
 * bind and release each page's views through onItemInstantiated and onItemDestroyed.
 * setTabContentItems, addTab, setTabTitle and removeTab edit the shared list and, when asked,
 * refresh both views through notifyTabsChanged; the methods that touch the views need
 * onFinishInflate to have run first.
 */
package net.talbebex.mobile.lib.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.talbebex.mobile.lib.R;

public abstract class BaseSlidingTabsView extends RelativeLayout {

    /**
     * Defaults for missing attributes: colours are ARGB, the title size is in SP and the padding
     * in DP, and parseAttributes converts both.
     */
    private static final int DEFAULT_TAB_TITLE_COLOR = 0xFF4B4B4D;
    private static final int DEFAULT_TAB_TITLE_SIZE = 16;
    private static final int DEFAULT_TAB_TITLE_PADDING = 16;
    private static final int DEFAULT_TAB_INDICATOR_COLOR = 0XFF33b5e5;
    private static final int DEFAULT_TAB_DIVIDER_COLOR = 0xFF87888A;
    private static final int DEFAULT_TAB_BACKGROUND_COLOR = 0xFFEFF0F2;
    private static final int DEFAULT_CONTENT_BACKGROUND_COLOR = 0xFFEFF0F2;
    private static final int DEFAULT_OFFSCREEN_PAGE_LIMIT = 2;
    private static final int DEFAULT_PRIMARY_TAB_INDEX = 0;

    /**
     * Reads the outer tabContentItems list directly, so edits to that list reach the pager only
     * after notifyDataSetChanged.
     */
    class SlidingTabPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            return tabContentItems.size();
        }


        @Override
        public boolean isViewFromObject(View view, Object o) {

            // Compares by identity, so the object returned from instantiateItem must be the page
            // view itself; destroyItem also casts it to View.
            return o == view;
        }


        @Override
        public int getItemPosition(Object object) {

            // Finds a page by the tag set in instantiateItem, so after a sort or removal the pager
            // moves kept pages to their new index. For pages tagged a, b, c, removing b makes c
            // report 1, and b's page gets POSITION_NONE, so the pager destroys it.
            if (object != null) {
                for (int i = 0; i < tabContentItems.size(); i++) {
                    TabContentItem item = tabContentItems.get(i);

                    if (item.getTag().equals(((View) object).getTag())) {
                        return i;
                    }
                }

                return POSITION_NONE;
            } else {
                return POSITION_NONE;
            }
        }


        @Override
        public CharSequence getPageTitle(int position) {

            return tabContentItems.get(position).getTitle();
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with attachToRoot false, then added once by addView below.
            View view = layoutInflater.inflate(tabContentItems.get(position).getLayoutId(), container, false);
            view.setTag(tabContentItems.get(position).getTag());
            container.addView(view);

            return onItemInstantiated(view, tabContentItems.get(position));
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
            onItemDestroyed((View) object);
        }


        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }
    }

    /**
     * Non-static inner class, so instances need an outer view instance. The tag identifies the
     * page; with duplicate tags, setTabTitle retitles all of them while removeTab drops only the
     * first.
     */
    public class TabContentItem {

        private String tag;
        private Integer layoutId;
        private String title;

        public TabContentItem(String tag, Integer layoutId, String title) {

            this.tag = tag;
            this.layoutId = layoutId;
            this.title = title;
        }

        public String getTag() {

            return tag;
        }


        public Integer getLayoutId() {

            return layoutId;
        }


        public String getTitle() {

            return title;
        }


        public void setTitle(String title) {

            this.title = title;
        }
    }

    private ViewPager viewPager;
    private SlidingTabLayout slidingTabLayout;

    private int tabTitleColor;
    private float tabTitleTextSize;
    private int tabTitlePadding;
    private int tabIndicatorColor;
    private int tabDividerColor;
    private int tabBackgroundColor;
    private int contentBackgroundColor;
    private int offscreenPageLimit;
    private int primaryTabIndex;
    /**
     * Default order by title, used by addTab and setTabTitle but not by setTabContentItems; a null
     * title makes the sort throw.
     */
    private Comparator<TabContentItem> comparator = new Comparator<TabContentItem>() {
        @Override
        public int compare(TabContentItem lhs, TabContentItem rhs) {

            return lhs.getTitle().compareTo(rhs.getTitle());
        }
    };

    /**
     * Shared with the adapter. setTabContentItems replaces it with the caller's list, which is
     * then sorted and edited in place, so that list must be mutable.
     */
    private List<TabContentItem> tabContentItems = new ArrayList<>();

    public BaseSlidingTabsView(Context context) {

        super(context);
    }


    public BaseSlidingTabsView(Context context, AttributeSet attrs) {

        super(context, attrs);
        parseAttributes(context, attrs);
    }


    public BaseSlidingTabsView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    protected void parseAttributes(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BaseSlidingTabsView, 0, 0);

        try {
            tabTitleColor = typedArray.getColor(R.styleable.BaseSlidingTabsView_slider_tabTitleColor,
                    DEFAULT_TAB_TITLE_COLOR);
            // Text size and padding are handed on as SP and DP, so the attributes' pixel values are
            // turned back into those units. Defaults are SP and DP numbers.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // For example, an attribute of 14sp with scaledDensity 2 reads as 28 px and comes back
            // as 14; a missing attribute gives 16 * 2 / 2 = 16.
            tabTitleTextSize = typedArray.getDimension(R.styleable.BaseSlidingTabsView_slider_tabTitleTextSize,
                    DEFAULT_TAB_TITLE_SIZE * metrics.scaledDensity) / metrics.scaledDensity;
            // Rounded to an int, so 10.4 dp becomes 10.
            tabTitlePadding = Math.round(typedArray.getDimension(R.styleable.BaseSlidingTabsView_slider_tabTitlePadding,
                    DEFAULT_TAB_TITLE_PADDING * metrics.density) / metrics.density);
            tabIndicatorColor = typedArray.getColor(R.styleable.BaseSlidingTabsView_slider_tabIndicatorColor,
                    DEFAULT_TAB_INDICATOR_COLOR);
            tabDividerColor = typedArray.getColor(R.styleable.BaseSlidingTabsView_slider_tabDividerColor,
                    DEFAULT_TAB_DIVIDER_COLOR);
            tabBackgroundColor = typedArray.getColor(R.styleable.BaseSlidingTabsView_slider_tabBackgroundColor,
                    DEFAULT_TAB_BACKGROUND_COLOR);
            contentBackgroundColor = typedArray.getColor(R.styleable.BaseSlidingTabsView_slider_contentBackgroundColor,
                    DEFAULT_CONTENT_BACKGROUND_COLOR);
            offscreenPageLimit = typedArray.getInt(R.styleable.BaseSlidingTabsView_slider_offscreenPageLimit,
                    DEFAULT_OFFSCREEN_PAGE_LIMIT);
            primaryTabIndex = typedArray.getInt(R.styleable.BaseSlidingTabsView_slider_primaryTabIndex,
                    DEFAULT_PRIMARY_TAB_INDEX);
        } finally {
            typedArray.recycle();
        }
    }

    public void setTabContentItems(List<TabContentItem> tabContentItems, int primaryTabIndex) {

        // The list is kept by reference and not sorted here, so its given order is shown.
        this.tabContentItems = tabContentItems;
        this.primaryTabIndex = primaryTabIndex;

        // Before onFinishInflate the index is only stored; onFinishInflate applies it when it sets
        // up the pager.
        if (viewPager != null) {
            notifyTabsChanged();

            // Runs after the refresh, so the pager already knows the new page count.
            viewPager.setCurrentItem(primaryTabIndex);
        }
    }


    public void setComparator(Comparator<TabContentItem> comparator) {

        // A null comparator is ignored and the current one kept.
        if (comparator != null) {
            this.comparator = comparator;
        }
    }


    protected void notifyTabsChanged() {

        // Both views need the refresh: the adapter re-queries getItemPosition for existing pages,
        // and the tab strip is refreshed through its own notifyDataSetChanged.
        viewPager.getAdapter().notifyDataSetChanged();
        slidingTabLayout.notifyDataSetChanged();
    }


    public void setTabTitle(String tabTag, String title, boolean refreshView) {

        for (TabContentItem item : tabContentItems) {
            if (item.getTag().equals(tabTag)) {
                item.setTitle(title);
            }
        }

        // Re-sorted because a new title can change the order; without refreshView the views keep
        // the old order until notifyTabsChanged runs.
        Collections.sort(tabContentItems, comparator);

        if (refreshView) {
            notifyTabsChanged();
        }
    }


    public void removeTab(String tabTag, boolean refreshView) {

        Iterator<TabContentItem> iterator = tabContentItems.iterator();

        while (iterator.hasNext()) {
            TabContentItem item = iterator.next();

            if (item.getTag().equals(tabTag)) {
                iterator.remove();

                if (refreshView) {
                    notifyTabsChanged();
                }

                break;
            }
        }

        // Counts through the adapter, which reads the same list, so the views are hidden once the
        // last tab goes, even when refreshView is false.
        if (viewPager.getAdapter().getCount() == 0) {
            slidingTabLayout.setVisibility(GONE);
            viewPager.setVisibility(GONE);
        }
    }


    public void addTab(TabContentItem item, boolean refreshView) {

        // Checked before the add, so adding to an empty list shows the views again that removeTab
        // hid.
        if (viewPager.getAdapter().getCount() == 0) {
            slidingTabLayout.setVisibility(VISIBLE);
            viewPager.setVisibility(VISIBLE);
        }

        tabContentItems.add(item);
        // The new tab's index is set by the comparator, not by the order of the calls.
        Collections.sort(tabContentItems, comparator);

        if (refreshView) {
            notifyTabsChanged();
        }
    }


    public void setOnPageChangedListener(ViewPager.OnPageChangeListener onPageChangedListener) {

        // slidingTabLayout is only set in onFinishInflate, so this must be called after it.
        slidingTabLayout.setOnPageChangeListener(onPageChangedListener);
    }

    /**
     * Called for each page the pager creates, after the view is inflated, tagged and added; the
     * returned view becomes the pager's page object.
     */
    protected abstract View onItemInstantiated(View rootView, TabContentItem tabContentItem);


    /**
     * Called after the page view has been removed from its container.
     */
    protected abstract void onItemDestroyed(View rootView);

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // Both children must exist with these ids; otherwise findViewById returns null and the
        // next call throws.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new SlidingTabPagerAdapter());
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        // Uses the attribute value, or 0 when it is missing, unless setTabContentItems changed the
        // index before inflation finished.
        viewPager.setCurrentItem(primaryTabIndex);
        viewPager.setBackgroundColor(contentBackgroundColor);

        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabLayout.setCustomTextColor(tabTitleColor);
        slidingTabLayout.setCustomTextSizeInSP(tabTitleTextSize);
        slidingTabLayout.setCustomTabPaddingInDP(tabTitlePadding);
        // Every position gets the same indicator and divider colour.
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {

                return tabIndicatorColor;
            }


            @Override
            public int getDividerColor(int position) {

                return tabDividerColor;
            }
        });
        slidingTabLayout.setBackgroundColor(tabBackgroundColor);
        slidingTabLayout.setViewPager(viewPager);
    }
}
