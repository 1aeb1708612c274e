// Stand-in for PagerSlidingTabStrip (com.astuetz.PagerSlidingTabStrip): the served 1.0.1 takes the
// support library's ViewPager and lacks the public field gotDivider. This small tab strip follows an
// AndroidX ViewPager: one tab per page title, a click selects the page, an indicator line marks the
// current page and, when gotDivider is set, dividers separate the tabs.
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PagerSlidingTabStrip extends HorizontalScrollView {
    public boolean gotDivider = false;

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;

    private boolean shouldExpand = false;
    private boolean allCaps = true;
    private int textColor = Color.BLACK;
    private int textSize = 12;
    private int tabPadding = 24;
    private int dividerPadding = 12;
    private int dividerColor = 0x1A000000;
    private int indicatorColor = 0xFF666666;
    private int indicatorHeight = 8;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The library's setViewPager calls pager.setOnPageChangeListener, replacing any listener
        // already set, and offers its own setOnPageChangeListener to forward events. This stub
        // adds a listener instead and has no forwarding method.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                scrollToTab();
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles();
            }
        });
        currentPosition = pager.getCurrentItem();
        buildTabs();
    }

    private void buildTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gives no tabs here, unlike the library, whose setViewPager
        // throws IllegalStateException in that case.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setTextColor(textColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setAllCaps(allCaps);
            tab.setSelected(pager != null && i == pager.getCurrentItem());
        }
    }

    private void scrollToTab() {
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() + (int) (currentPositionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (isInEditMode() || count == 0) {
            return;
        }
        int height = getHeight();

        // The indicator slides between the current tab and the next while the pager scrolls.
        View current = tabsContainer.getChildAt(currentPosition);
        if (current != null) {
            float left = current.getLeft();
            float right = current.getRight();
            View next = tabsContainer.getChildAt(currentPosition + 1);
            if (next != null && currentPositionOffset > 0f) {
                left += (next.getLeft() - left) * currentPositionOffset;
                right += (next.getRight() - right) * currentPositionOffset;
            }
            paint.setColor(indicatorColor);
            canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        }

        if (gotDivider) {
            paint.setColor(dividerColor);
            for (int i = 0; i < count - 1; i++) {
                View tab = tabsContainer.getChildAt(i);
                canvas.drawRect(tab.getRight() - 1, dividerPadding, tab.getRight() + 1, height - dividerPadding, paint);
            }
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        if (pager != null) {
            buildTabs();
        }
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPadding = paddingPx;
        updateTabStyles();
    }

    public void setDividerPadding(int dividerPaddingPx) {
        this.dividerPadding = dividerPaddingPx;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        this.dividerColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        this.indicatorColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }
}
