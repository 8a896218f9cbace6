/*
 * The view draws every adapter item at a y position worked out from its distance to currentItem
 * plus the drag offset, and skips rows that fall off-screen. Touch moves change only offset. When
 * the finger is lifted, middleItem turns the offset into the row nearest the centre, offset goes
 * back to 0 and the listener hears of a real change. The view's height is five rows of twice the
 * text size. setAdapter must be called before the first draw, since onDraw reads the adapter.
 */
package com.pririlix.car.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pririlix.car.bean.IPickerViewData;

/**
 * 滚轮: shows the items of its WheelAdapter around the selected one, which sits between two
 * dividers. Dragging the rows, or tapping one, selects the row that ends in the middle and tells
 * OnItemSelectedListener.
 */
public class WheelView extends View {

    /**
     * The measured height is this many rows; with the selected row in the middle, two show above
     * it and two below.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter<?> adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textColorCenter = Color.BLACK;
    private int textColorOut = Color.GRAY;
    private int dividerColor = Color.LTGRAY;
    /**
     * Pixels, always twice the text size; setTextSize keeps the two in step.
     */
    private float itemHeight;
    private int currentItem;
    /**
     * How far the rows are dragged from where the selected one sits, in pixels.
     */
    private float offset;
    private float downY, lastY;
    /**
     * Movement below this many pixels between down and up counts as a tap.
     */
    private int touchSlop;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
        // Sets the paint size and itemHeight so measuring works before any setter is called.
        setTextSize(18);
    }

    /**
     * New items: the first one is selected.
     */
    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        // Clearing offset as well stops a drag on the old items from shifting the new ones.
        currentItem = 0;
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * In sp.
     */
    public void setTextSize(float size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        // Example: 18 sp at scaled density 2 gives 36 px text, so rows are 72 px and the view 360
        // px tall.
        itemHeight = paint.getTextSize() * 2;
        requestLayout();
    }

    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent's spec; the height ignores heightMeasureSpec and is always
        // five rows.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                (int) (itemHeight * VISIBLE_ITEMS));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        paint.setColor(dividerColor);
        // The dividers sit half a row above and below the centre, framing the selected row.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        // Worked out once per draw, so the row under the dividers is highlighted while it is being
        // dragged.
        int middle = middleItem();
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            // Row i is drawn (i - currentItem) rows from the centre, shifted by the drag; e.g.
            // currentItem 3, offset -30, itemHeight 72: row 4 is drawn at centre + 42.
            float y = centerY + (i - currentItem) * itemHeight + offset;
            // Rows more than a row beyond either edge aren't drawn.
            if (y > -itemHeight && y < getHeight() + itemHeight) {
                paint.setColor(i == middle ? textColorCenter : textColorOut);
                // The baseline is lowered by a third of the text size so the glyphs sit about
                // centred on y.
                canvas.drawText(getText(i), getWidth() / 2f, y + paint.getTextSize() / 3, paint);
            }
        }
    }

    private String getText(int index) {
        Object item = adapter.getItem(index);
        // IPickerViewData items show their picker text; anything else falls back to
        // String.valueOf.
        return item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // downY keeps the starting point for telling a tap from a drag; lastY tracks the
                // change between moves.
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A tap brings the tapped row to the middle.
                if (Math.abs(event.getY() - downY) < touchSlop) {
                    // Setting offset to the tap's distance from the centre makes middleItem pick
                    // the tapped row; e.g. height 360, tap at y 40: offset 140, round(140/72) = 2,
                    // so the row two above the current one is chosen.
                    offset = getHeight() / 2f - event.getY();
                }
                int selected = middleItem();
                // Clearing the offset snaps the chosen row straight to the centre, with no fling
                // or settle animation.
                offset = 0;
                // The listener fires only on a real change; releasing on the same row stays
                // silent.
                if (selected != currentItem) {
                    currentItem = selected;
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(selected);
                    }
                }
                invalidate();
                break;
        }
        // Returning true claims the whole gesture, so the move and up events also come here.
        return true;
    }

    /**
     * The row nearest the middle with the rows where they are dragged to, kept within the items.
     */
    private int middleItem() {
        // A downward drag (positive offset) brings earlier rows to the middle, hence the minus;
        // e.g. offset 100, itemHeight 72: round(1.39) = 1, so currentItem - 1.
        int index = currentItem - Math.round(offset / itemHeight);
        // Clamped to 0..count-1; an empty adapter gives 0.
        return Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
    }
}
