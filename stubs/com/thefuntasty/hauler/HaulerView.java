// Stand-in for Hauler's HaulerView (com.thefuntasty.hauler, not served on Maven Central): a
// FrameLayout whose content follows a vertical drag (taken over only when the content cannot scroll
// further that way); released past a threshold (a quarter of the view's height) it reports the
// direction to the drag-dismissed listener, otherwise the content springs back.
package com.thefuntasty.hauler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class HaulerView extends FrameLayout {

    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;
    private Function1<? super DragDirection, Unit> onDragDismissedListener;

    public HaulerView(Context context) {
        this(context, null);
    }

    public HaulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HaulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragDismissedListener(Function1<? super DragDirection, Unit> listener) {
        onDragDismissedListener = listener;
    }

    /** Distance (px) a drag must pass to dismiss. */
    public float getDismissThreshold() {
        return getHeight() / 4f;
    }

    private boolean contentCanScroll(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).canScrollVertically(direction)) return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                // Taken over only for a mostly vertical move the content cannot scroll itself.
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)
                        && !contentCanScroll(dy > 0 ? -1 : 1)) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                return true;
            case MotionEvent.ACTION_MOVE:
                float delta = ev.getY() - lastY;
                lastY = ev.getY();
                dragging = true;
                moveContent(delta);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                dragging = false;
                if (wasDragging) release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void moveContent(float delta) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationY(child.getTranslationY() + delta);
        }
    }

    private float contentOffset() {
        return getChildCount() > 0 ? getChildAt(0).getTranslationY() : 0f;
    }

    private void release(boolean up) {
        float offset = contentOffset();
        if (up && Math.abs(offset) > getDismissThreshold() && onDragDismissedListener != null) {
            onDragDismissedListener.invoke(offset > 0 ? DragDirection.DOWN : DragDirection.UP);
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().translationY(0f).start();
        }
    }
}
