package net.talbebex.mobile.lib.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talbebex.mobile.lib.R;
import net.talbebex.mobile.lib.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SlidingTabsTest {

    static class Tabs extends BaseSlidingTabsView {

        Tabs(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected View onItemInstantiated(View rootView, TabContentItem item) {
            ((TextView) rootView).setText(item.getTitle());
            return rootView;
        }

        @Override
        protected void onItemDestroyed(View rootView) {
        }

        void finishInflate() {
            onFinishInflate();
        }

        TabContentItem item(String title) {
            return new TabContentItem(title.toLowerCase(), android.R.layout.simple_list_item_1, title);
        }
    }

    private static List<String> titles(ViewGroup row) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            titles.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private static Tabs attach(Activity activity, AttributeSet attrs) {
        Tabs tabs = new Tabs(activity, attrs);
        SlidingTabLayout strip = new SlidingTabLayout(activity);
        strip.setId(R.id.sliding_tabs);
        ViewPager pager = new ViewPager(activity);
        pager.setId(R.id.viewpager);
        tabs.addView(strip);
        tabs.addView(pager);
        tabs.finishInflate();
        activity.setContentView(tabs);
        return tabs;
    }

    @Test
    public void tabsFollowThePages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Tabs tabs = attach(activity, null);
        SlidingTabLayout strip = tabs.findViewById(R.id.sliding_tabs);
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        List<Integer> selected = new ArrayList<>();
        tabs.setOnPageChangedListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });

        List<BaseSlidingTabsView.TabContentItem> items = new ArrayList<>();
        items.add(tabs.item("Alpha"));
        items.add(tabs.item("Gamma"));
        tabs.setTabContentItems(items, 0);
        tabs.addTab(tabs.item("Beta"), true);
        Tasks.drawFrames(activity.getWindow().getDecorView());
        ViewGroup row = (ViewGroup) strip.getChildAt(0);
        assertEquals(List.of("Alpha", "Beta", "Gamma"), titles(row));
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(row.getChildAt(0).isSelected());

        row.getChildAt(2).performClick();
        Tasks.drawFrames(activity.getWindow().getDecorView());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(List.of(2), selected);
        assertTrue(row.getChildAt(2).isSelected());
        assertFalse(row.getChildAt(0).isSelected());
        assertEquals("Gamma", ((TextView) pager.findViewWithTag("gamma")).getText().toString());

        tabs.removeTab("alpha", true);
        Tasks.drawFrames(activity.getWindow().getDecorView());
        assertEquals(List.of("Beta", "Gamma"), titles(row));
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void sizeAttributesAreScaledOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Tabs tabs = attach(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.slider_tabTitleTextSize, "20sp")
            .addAttribute(R.attr.slider_tabTitlePadding, "8dp").build());
        tabs.setTabContentItems(new ArrayList<>(List.of(tabs.item("Alpha"))), 0);
        ViewGroup row = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.sliding_tabs)).getChildAt(0);
        TextView tab = (TextView) row.getChildAt(0);

        assertEquals(40f, tab.getTextSize(), 0.01f);
        assertEquals(16, tab.getPaddingTop());
    }
}
