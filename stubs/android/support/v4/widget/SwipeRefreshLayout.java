// Stand-in for the support library's SwipeRefreshLayout: pull down from the top of the child to refresh.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing, dragging;
    private float startY;
    private final int slop;
    private final float threshold;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 64 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the flag; the support library also shows or hides its progress spinner, which
     * this stub never draws.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private boolean canPull() {
        View child = getChildAt(0);
        return isEnabled() && !refreshing && (child == null || !child.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startY = e.getY();
            dragging = false;
        } else if (action == MotionEvent.ACTION_MOVE && !dragging && e.getY() - startY > slop && canPull()) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        View child = getChildAt(0);
        float dy = e.getY() - startY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = e.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                // Slides the content itself; the support library keeps the content still and pulls
                // down its progress circle instead.
                if (child != null) child.setTranslationY(Math.max(0, Math.min(dy, threshold * 2)) / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (child != null) child.setTranslationY(0);
                dragging = false;
                if (e.getActionMasked() == MotionEvent.ACTION_UP && dy > threshold && canPull()) {
                    refreshing = true;
                    if (listener != null) listener.onRefresh();
                }
                return true;
        }
        return true;
    }
}
