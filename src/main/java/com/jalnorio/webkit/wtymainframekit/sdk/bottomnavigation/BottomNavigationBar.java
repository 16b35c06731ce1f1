/*
 * Builds a horizontal row of equal-width tabs from BottomNavigationItem entries and tracks which
 * one is selected. Callers chain the setters and addItem, then call initialise(). It rebuilds
 * every tab view and selects the first one without notifying anyone. Each later tap, or a call to
 * selectTab(int), recolours all tabs and notifies the listener. Colours only take effect if they
 * are set before initialise() or a later selection, because they are applied only while selecting.
 */
package com.jalnorio.webkit.wtymainframekit.sdk.bottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of tabs at the bottom of a screen: items are added, initialise() builds them, a tap selects
 * one and reports it to the OnTabSelectedListener.
 */
public class BottomNavigationBar extends LinearLayout {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_FIXED = 1;
    public static final int MODE_SHIFTING = 2;
    public static final int BACKGROUND_STYLE_DEFAULT = 0;
    public static final int BACKGROUND_STYLE_STATIC = 1;
    public static final int BACKGROUND_STYLE_RIPPLE = 2;

    private int mode = MODE_DEFAULT;
    private int backgroundStyle = BACKGROUND_STYLE_DEFAULT;
    private int inActiveColor = Color.GRAY;
    private int activeColor = Color.BLUE;
    /**
     * items and tabs are kept index-aligned, so tab i shows item i; tabs is filled only by
     * initialise(), so items added later have no tab until it runs again.
     */
    private final List<BottomNavigationItem> items = new ArrayList<>();
    private final List<View> tabs = new ArrayList<>();
    /**
     * -1 means no tab is selected yet; selectTab treats any earlier value below 0 as nothing to
     * unselect.
     */
    private int selectedPosition = -1;
    private OnTabSelectedListener listener;

    public BottomNavigationBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomNavigationBar setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public BottomNavigationBar setBackgroundStyle(int backgroundStyle) {
        this.backgroundStyle = backgroundStyle;
        return this;
    }

    /**
     * Colour resource of the items not selected.
     */
    public BottomNavigationBar setInActiveColor(int colorRes) {
        // getColor resolves the resource id at call time, and an id that does not exist throws
        // rather than keeping the old colour.
        this.inActiveColor = getResources().getColor(colorRes);
        return this;
    }

    public BottomNavigationBar setBarBackgroundColor(int colorRes) {
        setBackgroundColor(getResources().getColor(colorRes));
        return this;
    }

    /**
     * "#RRGGBB" of the selected item; ignored when it is not a colour.
     */
    public BottomNavigationBar setActiveColor(String colorCode) {
        // Any exception from parseColor leaves activeColor at its previous value, which is blue
        // unless it was set before.
        try {
            this.activeColor = Color.parseColor(colorCode);
        } catch (Exception e) {
            // keeps the default colour
        }
        return this;
    }

    public BottomNavigationBar addItem(BottomNavigationItem item) {
        items.add(item);
        return this;
    }

    public BottomNavigationBar setTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public void initialise() {
        // Clearing both the views and the tabs list first lets initialise() run again after more
        // items are added without duplicating tabs.
        removeAllViews();
        tabs.clear();
        for (int i = 0; i < items.size(); i++) {
            // Copied into a final local so each click listener captures its own index.
            final int position = i;
            BottomNavigationItem item = items.get(i);
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            // Converts 24dp to pixels for the current density, e.g. 72 px at density 3.0.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
            // The icon must be child 0 and the title child 1, because selectTab reads them back by
            // those indexes.
            tab.addView(icon, new LayoutParams(size, size));
            TextView title = new TextView(getContext());
            title.setText(item.title);
            title.setTextSize(12);
            tab.addView(title);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position, true);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the bar's width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
        }
        // Resets the selection before choosing the first tab, so the bar starts with no previous
        // tab; that first selection makes no listener calls.
        selectedPosition = -1;
        if (!items.isEmpty()) {
            selectTab(0, false);
        }
    }

    public int getCurrentSelectedPosition() {
        return selectedPosition;
    }

    public void selectTab(int position) {
        selectTab(position, true);
    }

    /**
     * Recolours every tab, not only the old and new ones, then notifies. Tapping the current tab
     * again fires only onTabReselected. A change fires onTabSelected for the new position before
     * onTabUnselected for the old one. A position outside the tabs leaves all tabs inactive but is
     * still stored as selectedPosition.
     */
    private void selectTab(int position, boolean callListener) {
        int old = selectedPosition;
        selectedPosition = position;
        for (int i = 0; i < tabs.size(); i++) {
            LinearLayout tab = (LinearLayout) tabs.get(i);
            BottomNavigationItem item = items.get(i);
            boolean active = i == position;
            ImageView icon = (ImageView) tab.getChildAt(0);
            TextView title = (TextView) tab.getChildAt(1);
            // Active tabs, and items without an inactive icon, use activeIcon; otherwise
            // inactiveIcon is shown.
            Drawable drawable = active || item.inactiveIcon == null ? item.activeIcon : item.inactiveIcon;
            if (drawable != null) {
                // mutate() gives this drawable its own state so the colour filter does not spread
                // to other users of the same drawable resource.
                drawable = drawable.mutate();
                // Only activeIcon is tinted. An inactive item with its own inactiveIcon keeps that
                // icon's colours, while one without gets activeIcon tinted inActiveColor.
                if (item.inactiveIcon == null || active) {
                    drawable.setColorFilter(active ? activeColor : inActiveColor, PorterDuff.Mode.SRC_IN);
                }
            }
            icon.setImageDrawable(drawable);
            title.setTextColor(active ? activeColor : inActiveColor);
        }
        if (callListener && listener != null) {
            if (old == position) {
                listener.onTabReselected(position);
            } else {
                listener.onTabSelected(position);
                if (old >= 0) {
                    listener.onTabUnselected(old);
                }
            }
        }
    }

    /**
     * Called only for taps and selectTab(int), never for the selection made by initialise().
     */
    public interface OnTabSelectedListener {
        void onTabSelected(int position);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }
}
