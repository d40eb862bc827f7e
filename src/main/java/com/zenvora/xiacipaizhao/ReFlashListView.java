/*
 * Turns a downward drag that starts while the first row is visible into a growing header.
 * ACTION_DOWN records where the pull starts, and each ACTION_MOVE sizes the header to the distance
 * dragged. ACTION_UP either pins the header at full height and calls the listener, or collapses
 * it. The reflashing flag blocks new pulls until reflashComplete clears it and hides the header.
 */
package com.zenvora.xiacipaizhao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose header row (position 0) grows while the list is pulled down from its top, and
 * asks for a reload when it is let go past the header's full height.
 */
public class ReFlashListView extends ListView {
    public interface IReflashListener {
        void onReflash();
    }

    private TextView header;
    private int headerHeight;
    /**
     * -1 means no pull is being tracked; any value from 0 up is the touch Y where the pull began.
     */
    private int startY = -1;
    private int space;
    private boolean reflashing;
    private IReflashListener iReflashListener;

    public ReFlashListView(Context context) {
        super(context);
        initView(context);
    }

    public ReFlashListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // 50 dp in pixels; e.g. at density 3 the header must be dragged 150 px before letting go
        // starts a reload.
        headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText("下拉刷新");
        // Height 0 keeps the header hidden until a pull begins.
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        // Not selectable, so taps on the header are not item clicks.
        addHeaderView(header, null, false);
    }

    /**
     * Changes the height in the header's own LayoutParams, which carry its view type.
     */
    private void setHeaderHeight(int height) {
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    public void setInterface(IReflashListener iReflashListener) {
        this.iReflashListener = iReflashListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch that lands while row 0 is on screen and no reload is running can
                // start a pull.
                startY = getFirstVisiblePosition() == 0 && !reflashing ? (int) ev.getY() : -1;
                space = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startY >= 0) {
                    // Dragging above the start point gives a negative distance, clamped to 0 so
                    // the header never gets a negative height.
                    space = Math.max(0, (int) ev.getY() - startY);
                    header.setText(space >= headerHeight ? "松开刷新" : "下拉刷新");
                    setHeaderHeight(space);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (startY >= 0 && space >= headerHeight) {
                    reflashing = true;
                    header.setText("正在刷新...");
                    setHeaderHeight(headerHeight);
                    if (iReflashListener != null) {
                        iReflashListener.onReflash();
                    }
                } else if (!reflashing) {
                    setHeaderHeight(0);
                }
                startY = -1;
                break;
        }
        // Passing every event on keeps ListView's own scrolling and clicks working during a pull.
        return super.onTouchEvent(ev);
    }

    /**
     * Hides the header again once the reload has been shown.
     */
    public void reflashComplete() {
        reflashing = false;
        header.setText("下拉刷新");
        setHeaderHeight(0);
    }
}
