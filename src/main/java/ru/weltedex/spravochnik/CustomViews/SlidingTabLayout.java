/*
 * Keeps an inner LinearLayout of TextView tabs inside this horizontal scroller. setViewPager
 * builds one tab per adapter page and listens for page changes. Each change goes to select, which
 * stores the index, dims the other tabs, scrolls the chosen tab to the centre and asks the strip
 * to redraw. The strip's onDraw then paints the underline under the child at that stored index.
 * setDistributeEvenly must come before setViewPager, since tab widths are fixed when the tabs are
 * made.
 */
package ru.weltedex.spravochnik.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs over a ViewPager: one tab per page title. The selected tab is underlined in the
 * indicator colour, the strip follows swipes, and a tap on a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout strip;
    private final Paint indicatorPaint = new Paint();
    private boolean distributeEvenly;
    private ViewPager viewPager;
    /**
     * Index of the underlined tab, shared by select and the strip's onDraw; an index with no tab
     * draws no underline.
     */
    private int selected;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new LinearLayout(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // The underline spans the tab's width and the bottom 3 dp of the strip; at density
                // 2 that is the bottom 6 pixels.
                View tab = getChildAt(selected);
                if (tab != null)
                    canvas.drawRect(tab.getLeft(), getHeight() - dp(3), tab.getRight(), getHeight(), indicatorPaint);
            }
        };
        // ViewGroups skip onDraw by default, so without this the underline would never be drawn.
        strip.setWillNotDraw(false);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        indicatorPaint.setColor(Color.WHITE);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Only the first colour is used, and at least one must be given. Invalidating repaints the
     * underline at once.
     */
    public void setSelectedIndicatorColors(int... colors) {
        indicatorPaint.setColor(colors[0]);
        strip.invalidate();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setEllipsize(TextUtils.TruncateAt.END);
            tab.setTextColor(Color.WHITE);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.setPadding(dp(4), dp(12), dp(4), dp(12));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            // Even mode gives each tab zero width and weight 1, so the tabs share the strip
            // equally; otherwise each tab is as wide as its text.
            LinearLayout.LayoutParams lp = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            strip.addView(tab, lp);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the pager's current page right away, since no page-change event arrives for it.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < strip.getChildCount(); i++)
            strip.getChildAt(i).setAlpha(i == position ? 1f : 0.7f);
        // Centres the tab. With a 360 px view and a 120 px tab at left 500, the target is 500 -
        // 120 = 380, which puts the tab at 120 to 240 on screen. The scroller clamps targets past
        // either end.
        View tab = strip.getChildAt(position);
        if (tab != null)
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        strip.invalidate();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
