// Stand-in for the PagerBottomTabStrip library (not served here): keeps the tabs of a PageNavigationView in step with a ViewPager.
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Builds one icon-over-title tab per item; select gives the chosen tab its checked icon and color,
 * the rest their plain icon and defaultColor.
 */
public class NavigationController {
    private final LinearLayout bar;
    private final List<int[]> items;
    private final int defaultColor;
    private ViewPager pager;

    NavigationController(LinearLayout bar, List<int[]> items, List<String> titles, int defaultColor) {
        this.bar = bar;
        this.items = items;
        this.defaultColor = defaultColor;
        Context c = bar.getContext();
        for (int i = 0; i < items.size(); i++) {
            LinearLayout tab = new LinearLayout(c);
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.addView(new ImageView(c));
            TextView text = new TextView(c);
            text.setText(titles.get(i));
            text.setTextSize(12);
            tab.addView(text);
            final int index = i;
            tab.setClickable(true);
            tab.setOnClickListener(v -> {
                select(index);
                if (pager != null) pager.setCurrentItem(index);
            });
            bar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        select(0);
    }

    private void select(int index) {
        for (int i = 0; i < items.size(); i++) {
            LinearLayout tab = (LinearLayout) bar.getChildAt(i);
            int[] item = items.get(i);
            ((ImageView) tab.getChildAt(0)).setImageResource(i == index ? item[1] : item[0]);
            ((TextView) tab.getChildAt(1)).setTextColor(i == index ? item[2] : defaultColor);
        }
    }

    public void setupWithViewPager(ViewPager viewPager) {
        pager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Matches the pager's current page; the listener only reports later changes.
        select(viewPager.getCurrentItem());
    }
}
