/*
 * Drives ExpandableBehavior on a sheet inside a CoordinatorLayout of 1000 × 1000 px with no app
 * screen around it. The sheet is 800 px tall with a 200 px header above a scrolling body; the body
 * is named as the collapsedView. The test switches states with setState, and settle steps the
 * looper so the moves finish. Finally a nested pre-scroll checks how far a downward drag can move
 * the sheet.
 */
package com.pririlix.car.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.pririlix.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The map's car sheet: collapsed it shows only its header above the bottom, expanded it shows whole. */
@RunWith(RobolectricTestRunner.class)
public class ExpandableBehaviorTest {

    @Test
    public void sheetPeeksItsHeaderThenSettlesExpandedAndBack() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        CoordinatorLayout parent = new CoordinatorLayout(activity);
        FrameLayout sheet = new FrameLayout(activity);
        View body = new NestedScrollView(activity); // the list inside the sheet, at its top
        // The collapsedView attribute names this id, so the behaviour treats the header as the
        // part above this view.
        body.setId(android.R.id.summary);
        FrameLayout.LayoutParams bodyLp = new FrameLayout.LayoutParams(-1, 600);
        bodyLp.topMargin = 200; // the part above the body is the header that stays in sight
        sheet.addView(body, bodyLp);
        ExpandableBehavior<FrameLayout> behavior = new ExpandableBehavior<>(activity,
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.collapsedView, "@android:id/summary")
                        .addAttribute(R.attr.hiddenOffset, "0px").build());
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(-1, 800);
        lp.setBehavior(behavior);
        parent.addView(sheet, lp);
        activity.setContentView(parent, new CoordinatorLayout.LayoutParams(1000, 1000));
        // The parent is measured and laid out by hand at 1000 × 1000, so the offsets below are
        // exact pixels.
        layout(parent);

        assertEquals(ExpandableBehavior.STATE_COLLAPSED, behavior.getState());
        // Collapsed, only the 200 px header is above the bottom edge: 1000 - 200 = 800.
        assertEquals(1000 - 200, sheet.getTop());

        behavior.setState(ExpandableBehavior.STATE_EXPANDED);
        settle();
        assertEquals(ExpandableBehavior.STATE_EXPANDED, behavior.getState());
        // Expanded, the whole 800 px sheet is in view: its top is at 1000 - 800 = 200.
        assertEquals(1000 - 800, sheet.getTop());

        behavior.setState(ExpandableBehavior.STATE_COLLAPSED);
        settle();
        assertEquals(ExpandableBehavior.STATE_COLLAPSED, behavior.getState());
        assertEquals(800, sheet.getTop());

        // opened again, a downward scroll of the list further than the sheet can drop lands it collapsed
        behavior.setState(ExpandableBehavior.STATE_EXPANDED);
        settle();
        int[] consumed = new int[2];
        // A downward drag of 700 px can move the sheet only from top 200 to top 800, so 600 px are
        // consumed and the sheet ends collapsed.
        behavior.onNestedPreScroll(parent, sheet, body, 0, -700, consumed);
        assertEquals(-600, consumed[1]);
        assertEquals(800, sheet.getTop());
        assertEquals(ExpandableBehavior.STATE_COLLAPSED, behavior.getState());
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1000, 1000);
    }

    private static void settle() {
        // 100 steps of 20 ms give 2 s of looper time, enough for the settle moves to finish.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }
}
