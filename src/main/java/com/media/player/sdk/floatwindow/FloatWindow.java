package com.media.player.sdk.floatwindow;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * A view shown in its own window through the WindowManager, above other apps, and moved by
 * dragging as the builder's moveType says.
 */
public class FloatWindow {

    private final FloatWindowManager.Builder builder;
    private final WindowManager windowManager;
    final WindowManager.LayoutParams params;
    private boolean showing;
    private int videoWidth;
    private int videoHeight;

    public FloatWindow(FloatWindowManager.Builder builder) {
        this.builder = builder;
        this.windowManager = (WindowManager) builder.context.getSystemService(Context.WINDOW_SERVICE);
        this.videoWidth = builder.ratioWidth;
        this.videoHeight = builder.ratioHeight;
        params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.TOP | Gravity.START;
        params.width = builder.width;
        params.height = builder.height;
        params.x = builder.offsetX;
        params.y = builder.offsetY;
        if (builder.moveType >= 2) {
            builder.view.setOnTouchListener(new DragListener());
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /** Adds the view's window; nothing happens while it is shown. */
    public void show() {
        if (showing) return;
        windowManager.addView(builder.view, params);
        showing = true;
    }

    /** Removes the window; the window can be shown again. */
    public void release() {
        if (!showing) return;
        windowManager.removeViewImmediate(builder.view);
        showing = false;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /** The shown video's size changed: kept, and told to the builder's listener with the old size. */
    public void setVideoSize(int width, int height) {
        int previousWidth = videoWidth;
        int previousHeight = videoHeight;
        videoWidth = width;
        videoHeight = height;
        if (builder.eventListener != null) builder.eventListener.onVideoSizeChanged(previousWidth, previousHeight);
    }

    public int getX() {
        return params.x;
    }

    public int getY() {
        return params.y;
    }

    /** Moves the window's top-left corner to x, y (pixels). */
    public void moveTo(int x, int y) {
        params.x = x;
        params.y = y;
        if (showing) windowManager.updateViewLayout(builder.view, params);
    }

    /**
     * Moves the window with the finger once it went past the touch slop; the view still gets its
     * taps, and a drag is no tap.
     */
    private class DragListener implements View.OnTouchListener {
        private float downX, downY;
        private int startX, startY;
        private boolean dragging;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    dragging = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (!dragging && dx * dx + dy * dy > slop * slop) {
                        dragging = true;
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        v.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (dragging) moveTo(startX + (int) dx, startY + (int) dy);
                    return dragging;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!dragging) return false;
                    dragging = false;
                    if (builder.moveType == 3) {
                        int screenWidth = v.getResources().getDisplayMetrics().widthPixels;
                        int endX = params.x + params.width / 2 < screenWidth / 2 ? 0 : screenWidth - params.width;
                        slideTo(endX, params.y);
                    } else if (builder.moveType == 4) {
                        slideTo(builder.offsetX, builder.offsetY);
                    }
                    return true;
            }
            return false;
        }
    }

    private void slideTo(final int endX, final int endY) {
        final int fromX = params.x;
        final int fromY = params.y;
        ValueAnimator slide = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
        if (builder.animator != null) slide.setInterpolator(builder.animator);
        slide.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            moveTo(fromX + (int) ((endX - fromX) * f), fromY + (int) ((endY - fromY) * f));
        });
        slide.start();
    }
}
