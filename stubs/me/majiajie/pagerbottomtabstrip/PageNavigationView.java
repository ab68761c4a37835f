// Stand-in for the PagerBottomTabStrip library (not served here): a bottom tab bar whose tabs are built by material()...build().
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal bar whose material() builder collects items and a default color, then build() adds
 * the tabs to this view.
 */
public class PageNavigationView extends LinearLayout {
    public PageNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public MaterialBuilder material() {
        return new MaterialBuilder();
    }

    public class MaterialBuilder {
        private final List<int[]> items = new ArrayList<>(); // {drawable, checkedDrawable, checkedColor}
        private final List<String> titles = new ArrayList<>();
        private int defaultColor = Color.GRAY;

        public MaterialBuilder addItem(int drawable, int checkedDrawable, String title, int checkedColor) {
            items.add(new int[]{drawable, checkedDrawable, checkedColor});
            titles.add(title);
            return this;
        }

        public MaterialBuilder setDefaultColor(int color) {
            defaultColor = color;
            return this;
        }

        // Icons are always shown as given.
        public MaterialBuilder dontTintIcon() {
            return this;
        }

        public NavigationController build() {
            return new NavigationController(PageNavigationView.this, items, titles, defaultColor);
        }
    }
}
