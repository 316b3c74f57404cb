/*
 * Lets a list row be dragged sideways to uncover a strip of fixed width at its right end, keeping
 * at most one row open at a time. A touch-down records the start point, finds the row under it and
 * closes any other open row. A move counts as a swipe once it runs more than 20 px sideways and is
 * more horizontal than vertical; the row then follows the finger, clamped to the strip's width. On
 * release the row snaps open or shut, and the list gets a cancel so the drag does not also count
 * as a tap.
 */
package cn.evrolin.tujing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose row, swiped left, shows its delete view of getRightViewWidth() at its right end.
 */
public class SwipeListView extends ListView {

    /**
     * 80 dp in pixels, so 160 px at density 2; both the furthest a row may scroll and the snap
     * threshold derive from it.
     */
    private final int rightViewWidth;
    private float downX, downY;
    /**
     * Set by the first qualifying move and kept until up or cancel, so a drag that turns vertical
     * still moves the row.
     */
    private boolean swiping;
    /**
     * touchedRow is null when the touch-down missed every row; openRow is the row left open by the
     * last swipe, or null.
     */
    private View touchedRow, openRow;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rightViewWidth = (int) (80 * getResources().getDisplayMetrics().density);
    }

    public int getRightViewWidth() {
        return rightViewWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int position = pointToPosition((int) downX, (int) downY);
                // pointToPosition gives an adapter position, while getChildAt takes an index among
                // visible children, hence the subtraction.
                touchedRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                // Touching the open row itself keeps it open, so a drag back to the right can
                // close it.
                if (openRow != null && openRow != touchedRow) {
                    openRow.scrollTo(0, 0);
                    openRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!swiping && touchedRow != null && Math.abs(dx) > 20 && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                }
                if (swiping) {
                    // An open row starts from full width, so the drag continues from where it
                    // rests: width 160, open row, dx +50 gives scrollX 110.
                    int start = openRow == touchedRow ? rightViewWidth : 0;
                    touchedRow.scrollTo((int) Math.max(0, Math.min(rightViewWidth, start - dx)), 0);
                    // Consuming the move keeps the list from scrolling while a row is dragged.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // At width 160, scrollX 81 snaps open and 80 snaps shut.
                    boolean open = touchedRow.getScrollX() > rightViewWidth / 2;
                    touchedRow.scrollTo(open ? rightViewWidth : 0, 0);
                    openRow = open ? touchedRow : null;
                    // The copied event becomes a cancel so the list drops its pressed state and
                    // fires no item click; recycle returns the copy to the pool.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
