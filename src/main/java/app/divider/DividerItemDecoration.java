/*
 * Draws thin divider lines under the items of a vertical RecyclerView. The constructor checks the
 * orientation, prepares a fill paint from R.color.divider and converts 0.5 dp to pixels.
 * getItemOffsets then reserves that height below each item, and onDraw paints a rectangle into the
 * reserved gap for every attached child. In horizontal mode each item is instead pushed right by
 * the screen width, and no divider is drawn.
 */
package app.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.bbq.core.util.UnitConverter;

import qlnet.com.smartbbqmeter.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Context context;
    private Paint dividerPaint;
    /**
     * Divider thickness in pixels, converted from 0.5 dp. It stays a float for drawing and is
     * rounded only when space is reserved.
     */
    private float dividerHeight;
    /**
     * Read once at construction, so it does not follow later changes in screen width.
     */
    private float screenWidth;
    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
        setOrientation(orientation);

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(context.getResources().getColor(R.color.divider));
        dividerPaint.setStyle(Paint.Style.FILL);

        dividerHeight = UnitConverter.dpToPx(0.5f);

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;//屏幕宽度
    }

    /**
     * 横向不画分割线
     *
     */
    private void drawHorizontal(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
    }

    /**
     * 画纵向的分割线
     *
     */
    private void drawVertical(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        // The right edge stops at the right padding, while the left edge is a fixed 15 dp in from
        // the side.
        int right = recyclerView.getWidth() - recyclerView.getPaddingRight();
        // 获取子view的数量.
        final int childCount = recyclerView.getChildCount();
        Log.d("DifWidthDecoration", String.format("childCount -> %d", childCount));
        // Only children currently attached are visited, so items off screen get no line.
        for (int i = 0; i < childCount; i++) {
            final View child = recyclerView.getChildAt(i);
            int index = recyclerView.getChildAdapterPosition(child);
            recyclerView.getAdapter().getItemViewType(index);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            // The line starts just below the child's bottom margin, inside the gap that
            // getItemOffsets reserved. For example, if dpToPx(0.5f) gives 1.5 px, the line is 1.5
            // px tall while Math.round reserves 2 px.
            final float top = child.getBottom() + params.bottomMargin;
            final float bottom = top + dividerHeight;
            canvas.drawRect(new RectF(UnitConverter.dpToPx(15f), top, right, bottom), dividerPaint);
        }
    }

    /**
     * 方向 必须是 水平 (0) 或者 垂直 (1)
     *
     */
    public void setOrientation(int orientation) {
        // Any value other than RecyclerView.HORIZONTAL or VERTICAL throws, so a bad argument makes
        // the constructor fail.
        if (orientation != RecyclerView.HORIZONTAL &&
                orientation != RecyclerView.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 获取 child 的位置
        int position = parent.getChildAdapterPosition(view);
        parent.getAdapter().getItemViewType(position);
        if (orientation == RecyclerView.HORIZONTAL) {
            // 水平状态向右偏移屏幕宽度
            outRect.set(0, 0, (int)screenWidth, 0);
        }  else if (orientation == RecyclerView.VERTICAL) {
                outRect.set(0, 0, 0, Math.round(dividerHeight));//纵向就向下偏移 dividerHeight
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // 按方向画出分割线
        if (orientation == RecyclerView.HORIZONTAL) {
            drawHorizontal(canvas, parent, state);
        }  else if (orientation == RecyclerView.VERTICAL) {
            drawVertical(canvas, parent, state);
        }
    }
}
