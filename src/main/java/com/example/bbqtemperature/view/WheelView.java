/*
 * Shows a list of strings as a three-row picker centred in the view and moves the selection with
 * vertical drags. Touch moves add up in dragOffset. Once the offset passes half a row, a whole row
 * is taken off it and selectedIndex steps by one through select, which tells the listener. The
 * remaining offset shifts the drawn rows. Lifting the finger snaps the offset back to zero, and
 * setSeletion changes the index without telling the listener.
 */
package com.example.bbqtemperature.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the selected item sits in the middle row, its neighbours above and below.
 * Dragging up or down moves the selection one item per row height and tells the listener.
 */
public class WheelView extends View {

    // Rows shown at once; the middle one is the selection.
    private static final int VISIBLE_ROWS = 3;

    /**
     * setSeletion stores any index; onDraw simply skips rows that fall outside this list.
     */
    private List<String> items = new ArrayList<>();
    private int selectedIndex;
    private OnWheelViewListener listener;
    private Paint textPaint;
    private Paint selectedPaint;
    /**
     * 40 dp in pixels, used both for spacing the rows and for stepping the selection during a
     * drag.
     */
    private float rowHeight;
    // The part of the drag not yet turned into a whole row.
    private float dragOffset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Density turns the dp sizes into pixels; at a density of 2, a row is 80 px.
        rowHeight = 40 * density;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
        textPaint.setColor(Color.GRAY);
        selectedPaint = new Paint(textPaint);
        selectedPaint.setTextSize(20 * density);
        selectedPaint.setColor(Color.BLACK);
    }

    public void setItems(List<String> items) {
        this.items = items;
        invalidate();
    }

    /**
     * Selects the item at index without telling the listener.
     */
    public void setSeletion(int index) {
        selectedIndex = index;
        dragOffset = 0;
        invalidate();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width takes what the parent offers. The height asks for three rows, 120 dp, which
        // resolveSize caps under an AT_MOST limit or replaces with an EXACTLY size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight * VISIBLE_ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f + dragOffset;
        // One row more on each side, so a row slides in while dragging.
        for (int row = -VISIBLE_ROWS / 2 - 1; row <= VISIBLE_ROWS / 2 + 1; row++) {
            // With three visible rows, the offsets run from -2 to 2. Indices outside the list are
            // skipped, so the first and last items leave blank rows beside them.
            int index = selectedIndex + row;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            Paint paint = row == 0 ? selectedPaint : textPaint;
            // Taking off half of descent plus ascent (ascent is negative) centres the glyphs
            // vertically on the row's middle.
            float y = centerY + row * rowHeight - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(items.get(index), centerX, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Returning true on the down event is what makes the view receive the move events
                // that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down shows the items above, dragging up the ones below.
                while (dragOffset > rowHeight / 2 && selectedIndex > 0) {
                    // Example with a row height of 80 and a drag of 50: that is past 40, so the
                    // item above becomes the selection and the offset drops to -30. That keeps the
                    // text where the finger left it.
                    dragOffset -= rowHeight;
                    select(selectedIndex - 1);
                }
                while (dragOffset < -rowHeight / 2 && selectedIndex < items.size() - 1) {
                    dragOffset += rowHeight;
                    select(selectedIndex + 1);
                }
                // At the first or last item the loops stop stepping, and this clamp keeps the text
                // from sliding more than half a row past the end.
                dragOffset = Math.max(-rowHeight / 2, Math.min(rowHeight / 2, dragOffset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the remainder is dropped rather than animated, so the selection snaps
                // to the middle row.
                dragOffset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void select(int index) {
        // Called once per row stepped, so a fast drag across several rows reports each row in
        // turn.
        selectedIndex = index;
        if (listener != null) {
            // Positions are told from 1: the callers' tables keep a spare entry at 0
            listener.onSelected(selectedIndex + 1, items.get(selectedIndex));
        }
    }

    public interface OnWheelViewListener {
        /**
         * selectedIndex here counts from 1, unlike setSeletion, which takes a 0-based index.
         */
        void onSelected(int selectedIndex, String item);
    }
}
