/*
 * Builds one TextView tab per adapter page inside an inner TabStrip and keeps that strip in step
 * with the pager. setViewPager must come first, because notifyDataSetChanged reads the pager's
 * adapter. The inner PageChangeListener calls follow, which marks the selected tab, stores the
 * position and offset for drawing, and scrolls the strip. The app's own listener is then called.
 * TabStrip.onDraw uses the stored position and offset to draw the indicator and the dividers.
 */
package net.talbebex.mobile.lib.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Horizontally scrolling strip with one tab per page of a {@link ViewPager}, titled with the
 * adapter's page titles. A tap on a tab selects its page; the selected tab is underlined in the
 * colorizer's indicator colour and the tabs are divided in its divider colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colours of the indicator and of the divider after a tab.
     */
    public interface TabColorizer {

        /**
         * Asked at every draw, per tab position, so colours can differ from tab to tab.
         */
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * Given in dp and turned into pixels at draw time with toPixels.
     */
    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int DIVIDER_WIDTH_DP = 1;

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener onPageChangeListener;

    /**
     * Defaults: opaque black text, 16 sp text and 16 dp padding. The setters below take effect
     * only at the next notifyDataSetChanged, since existing tabs keep their settings.
     */
    private int textColor = 0xFF000000;
    private float textSizeInSP = 16;
    private int tabPaddingInDP = 16;

    public SlidingTabLayout(Context context) {

        this(context, null);
    }


    public SlidingTabLayout(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }


    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the full width when all tabs together are narrower than the view.
        setFillViewport(true);

        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }


    public void setCustomTextColor(int color) {

        textColor = color;
    }


    public void setCustomTextSizeInSP(float size) {

        textSizeInSP = size;
    }


    public void setCustomTabPaddingInDP(int padding) {

        tabPaddingInDP = padding;
    }


    public void setCustomTabColorizer(TabColorizer tabColorizer) {

        // With no colorizer, onDraw draws neither the indicator nor the dividers.
        tabStrip.tabColorizer = tabColorizer;
        tabStrip.invalidate();
    }


    /**
     * The listener is told of the pager's page changes after the strip has followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {

        onPageChangeListener = listener;
    }


    public void setViewPager(ViewPager viewPager) {

        this.viewPager = viewPager;
        // Each call adds another listener to the pager.
        viewPager.addOnPageChangeListener(new PageChangeListener());
        notifyDataSetChanged();
    }


    /**
     * Builds the tabs anew from the pager's adapter.
     */
    public void notifyDataSetChanged() {

        // The old tabs are removed first, so repeated calls do not duplicate tabs.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();

        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of the loop index for the click listener to capture.
            final int position = i;
            TextView tab = new TextView(getContext());
            int padding = toPixels(tabPaddingInDP);
            tab.setPadding(padding, padding, padding, padding);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(textColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInSP);
            tab.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab);
        }

        // Marks and scrolls to the pager's current page with zero offset.
        follow(viewPager.getCurrentItem(), 0);
    }


    private void follow(int position, float offset) {

        tabStrip.position = position;
        tabStrip.offset = offset;

        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // Only the tab at the position is selected, which lets a tab's state drawables show
            // it.
            tabStrip.getChildAt(i).setSelected(i == position);
        }

        tabStrip.invalidate();

        View tab = tabStrip.getChildAt(position);

        if (tab != null) {
            // Scrolls to the tab's left edge plus the offset's share of its width. For example,
            // left 200, width 120 and offset 0.5 scroll to 260.
            scrollTo(tab.getLeft() + Math.round(offset * tab.getWidth()), 0);
        }
    }


    private int toPixels(float dp) {

        // For example, 3 dp at density 2.0 gives 6 pixels.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Records the last state from onPageScrollStateChanged, which onPageSelected reads.
         */
        private int scrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            follow(position, positionOffset);

            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }


        @Override
        public void onPageSelected(int position) {

            // While the user drags, onPageScrolled moves the indicator already.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                follow(position, 0);
            }

            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(position);
            }
        }


        @Override
        public void onPageScrollStateChanged(int state) {

            // Stored before the app's listener is called, so the next onPageSelected sees the
            // current state.
            scrollState = state;

            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The row of tabs; it draws the indicator under the selected tab and the dividers between tabs.
     */
    private class TabStrip extends LinearLayout {

        /**
         * One Paint is reused for each rectangle and recoloured before each draw.
         */
        private final Paint paint = new Paint();
        private TabColorizer tabColorizer;
        private int position;
        private float offset;

        TabStrip(Context context) {

            super(context);
            // Needed because a LinearLayout without a background skips onDraw by default.
            setWillNotDraw(false);
        }


        @Override
        protected void onDraw(Canvas canvas) {

            super.onDraw(canvas);
            View selected = getChildAt(position);

            // Nothing is drawn when there is no colorizer or no tab at the position, as with an
            // empty adapter.
            if (tabColorizer == null || selected == null) {
                return;
            }

            int left = selected.getLeft();
            int right = selected.getRight();
            View next = getChildAt(position + 1);

            // Between two pages the indicator slides from one tab to the next.
            if (offset > 0 && next != null) {
                // The edges are interpolated toward the next tab. For example, left 0, next left
                // 100 and offset 0.25 give left 25.
                left = Math.round(left + offset * (next.getLeft() - left));
                right = Math.round(right + offset * (next.getRight() - right));
            }

            paint.setColor(tabColorizer.getIndicatorColor(position));
            // A bar 3 dp high along the strip's bottom edge.
            canvas.drawRect(left, getHeight() - toPixels(INDICATOR_HEIGHT_DP), right, getHeight(), paint);

            for (int i = 0; i < getChildCount() - 1; i++) {
                View tab = getChildAt(i);
                paint.setColor(tabColorizer.getDividerColor(i));
                // A divider sits right of each tab except the last and covers the middle half of
                // the height; at height 48 it spans 12 to 36.
                canvas.drawRect(tab.getRight(), getHeight() / 4, tab.getRight() + toPixels(DIVIDER_WIDTH_DP),
                    getHeight() * 3 / 4, paint);
            }
        }
    }
}
