/*
 * Draws the wheel from value, the bounds with wrapSelectorWheel, and offset, the partial turn
 * shared by touch handling, scrollWheel, animateBy and onDraw. Every motion goes through
 * scrollWheel, which turns pixel movement into value steps and listener calls; drags call it
 * directly, while flings, taps and snaps run a ValueAnimator that feeds it deltas. When a turn
 * ends off a row, the animator's end handler starts a snap, so the wheel settles with offset 0.
 * Setters that change sizes request a new layout, the others only redraw.
 */
package live.coconut.sleeptimer.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.DimenRes;

import app.sleeptimer.widget.FlingScroller;
import app.sleeptimer.widget.PickerFormatter;

/**
 * A vertical number wheel: the selected value sits in the middle row between two dividers, with
 * its neighbours above (smaller) and below (larger). Dragging turns it row by row, a fling keeps it
 * turning (FlingScroller's physics) and it always comes to rest on a row. Each change of the
 * selected value while turning is told to the OnValueChangeListener.
 */
public class NumberPickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    public interface Formatter {
        String format(int value);
    }

    /**
     * How a value shows: PickerFormatter passes its pattern as argument 1 and the value as
     * argument 2. By default the value in two digits.
     */
    public String formatString = "%2$02d";

    /**
     * onMeasure and onDraw both turn values into text through this formatter, so its output
     * decides the width and every row's text.
     */
    private final Formatter formatter = new PickerFormatter(this, "");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Used only to work out a fling's end point and duration and a snap's duration and
     * interpolator; the motion itself is done by animateBy's ValueAnimator.
     */
    private final FlingScroller scroller;
    /**
     * Pixels a finger must move before a press counts as a drag; a smaller move ends as a tap.
     */
    private final int touchSlop;
    /**
     * Fling bounds in pixels per second: slower releases snap, faster ones are capped before the
     * fling.
     */
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private int minValue = 0;
    private int maxValue = 0;
    private int value = 0;
    private int dividerColor = Color.BLACK;
    private int selectedTextColor = Color.BLACK;
    private int textColor = Color.GRAY;
    private float selectedTextSize;
    private float textSize;
    private int wheelItemCount = 3;
    private float lineSpacingMultiplier = 1f;
    private boolean fadingEdgeEnabled = true;
    private boolean scrollerEnabled = true;
    private boolean wrapSelectorWheel = false;
    private OnValueChangeListener onValueChangeListener;

    /** How far the wheel is turned past the selected row, in pixels (positive: moved down). */
    private float offset;
    /**
     * Y of the previous touch event, so each move turns the wheel by the difference since then.
     */
    private float lastY;
    /**
     * Y where the press began, compared against touchSlop.
     */
    private float downY;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    /**
     * At most one animation runs; animateBy and a new press cancel the previous one.
     */
    private ValueAnimator animator;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // scaledDensity makes the defaults 18 and 16 scaled pixels, following the font size
        // setting; at 3.0 they are 54 and 48 px.
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        selectedTextSize = 18 * density;
        textSize = 16 * density;
        scroller = new FlingScroller(context, null, false);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // Keeps minValue <= maxValue: with max 5, setMinValue(10) raises max to 10, and setValue
        // then moves the value to 10.
        if (maxValue < minValue) maxValue = minValue;
        setValue(value);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (minValue > maxValue) minValue = maxValue;
        // Re-clamps the current value: at value 5, setMaxValue(3) leaves value 3, with no listener
        // call.
        setValue(value);
    }

    /** Selects value (kept within min..max) without telling the listener. */
    public void setValue(int value) {
        this.value = Math.max(minValue, Math.min(maxValue, value));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setSelectedTextSize(@DimenRes int dimenRes) {
        selectedTextSize = getResources().getDimension(dimenRes);
        // requestLayout rather than invalidate alone, because itemHeight and the measured width
        // depend on the text sizes.
        requestLayout();
    }

    public void setTextSize(@DimenRes int dimenRes) {
        textSize = getResources().getDimension(dimenRes);
        requestLayout();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        requestLayout();
    }

    /** Rows shown; an even count shows one more, so the selected row stays in the middle. */
    public void setWheelItemCount(int count) {
        wheelItemCount = count;
        requestLayout();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        requestLayout();
    }

    /** With it on, rows fade out towards the top and bottom. */
    public void setFadingEdgeEnabled(boolean enabled) {
        fadingEdgeEnabled = enabled;
        invalidate();
    }

    /** With it off, the wheel does not turn by touch. */
    public void setScrollerEnabled(boolean enabled) {
        scrollerEnabled = enabled;
    }

    /** With it on, the wheel goes from max on to min (and back); off, it stops at both ends. */
    public void setWrapSelectorWheel(boolean wrap) {
        wrapSelectorWheel = wrap;
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        onValueChangeListener = listener;
    }

    private float itemHeight() {
        // Row pitch from the larger size, so the selected text fits its row: 54 px with multiplier
        // 1.2 gives 64.8 px.
        return Math.max(textSize, selectedTextSize) * lineSpacingMultiplier;
    }

    private int halfCount() {
        // Rows on each side: 3 gives 1, while 4 and 5 give 2, so onMeasure fits 3 or 5 rows.
        return wheelItemCount / 2;
    }

    /** The value i rows below the selected one, or null past an end when the wheel does not wrap. */
    private Integer valueAt(int i) {
        int v = value + i;
        // Number of values, used as the wrap modulus.
        int count = maxValue - minValue + 1;
        if (v >= minValue && v <= maxValue) return v;
        if (!wrapSelectorWheel) return null;
        // floorMod also wraps below min: with 0..59, value 58 and i = 3 give 61, which wraps to 1;
        // value 0 and i = -1 give 59.
        return minValue + Math.floorMod(v - minValue, count);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured at the larger text size so neither the selected row nor the others are clipped.
        paint.setTextSize(Math.max(textSize, selectedTextSize));
        // Only min and max are measured, as the texts taken to be widest; the width then allows
        // twice that.
        float textWidth = Math.max(paint.measureText(formatter.format(maxValue)), paint.measureText(formatter.format(minValue)));
        int width = (int) Math.ceil(textWidth * 2) + getPaddingLeft() + getPaddingRight();
        // Example: 3 rows of 64.8 px need ceil(194.4) = 195 px plus padding; resolveSize then
        // applies the parent's limits.
        int height = (int) Math.ceil(itemHeight() * (halfCount() * 2 + 1)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int half = halfCount();
        // One row beyond each side is drawn, so a row sliding in while offset is non-zero shows
        // before it reaches the visible band.
        for (int i = -half - 1; i <= half + 1; i++) {
            Integer v = valueAt(i);
            if (v == null) continue;
            // offset moves every row together; scrollWheel keeps it within about half a row of
            // zero.
            float rowY = centerY + i * itemHeight + offset;
            float distance = Math.abs(rowY - centerY) / itemHeight;
            // The selected style goes to whichever row is within half a row of the centre, so
            // colour and size switch as a row passes a divider.
            boolean selected = distance < 0.5f;
            paint.setColor(selected ? selectedTextColor : textColor);
            paint.setTextSize(selected ? selectedTextSize : textSize);
            if (fadingEdgeEnabled) {
                // Fades linearly with distance: with half = 1, the middle row keeps full alpha,
                // its neighbours half, and the extra rows none.
                float alpha = Math.max(0f, 1f - distance / (half + 1));
                paint.setAlpha((int) (Color.alpha(paint.getColor()) * alpha));
            }
            // ascent is negative, so this shifts the baseline to centre the glyphs vertically on
            // rowY.
            float baseline = rowY - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(formatter.format(v), centerX, baseline, paint);
        }
        paint.setColor(dividerColor);
        // Dividers are one density-independent pixel thick.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        // The two dividers sit half a row above and below the centre, framing the selected row.
        canvas.drawLine(getPaddingLeft(), centerY - itemHeight / 2, getWidth() - getPaddingRight(), centerY - itemHeight / 2, paint);
        canvas.drawLine(getPaddingLeft(), centerY + itemHeight / 2, getWidth() - getPaddingRight(), centerY + itemHeight / 2, paint);
    }

    /**
     * Turns the wheel by dy pixels (positive: down, towards smaller values), changing the selected
     * value for every row passed. At an end of a wheel that does not wrap it stops there.
     */
    private void scrollWheel(float dy) {
        float itemHeight = itemHeight();
        offset += dy;
        // Each half row passed moves the value by one and takes a full row off offset: with 60 px
        // rows, offset 20 and dy 50, offset reaches 70, the value drops by one and offset becomes
        // 10.
        while (offset > itemHeight / 2) {
            // A failed change means a non-wrapping end: offset is pulled back to 0 at most, so the
            // wheel cannot be dragged past min.
            if (!changeValueBy(-1)) {
                offset = Math.min(offset, 0);
                break;
            }
            offset -= itemHeight;
        }
        while (offset < -itemHeight / 2) {
            // The same for upward turns towards larger values, stopping at max.
            if (!changeValueBy(1)) {
                offset = Math.max(offset, 0);
                break;
            }
            offset += itemHeight;
        }
        invalidate();
    }

    private boolean changeValueBy(int rows) {
        Integer next = valueAt(rows);
        // null only at an end of a wheel that does not wrap.
        if (next == null) return false;
        int old = value;
        value = next;
        // With wrap on and a single value, valueAt gives the same value, so no change is reported.
        if (onValueChangeListener != null && old != value) {
            onValueChangeListener.onValueChange(this, old, value);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here refuses the whole gesture, so none of its later events arrive.
        if (!scrollerEnabled || !isEnabled()) return false;
        // Obtained lazily and recycled at up or cancel, so each gesture has its own tracker.
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touching a turning wheel stops it where it is; the cancel also keeps the old
                // animation from snapping at its end.
                if (animator != null) animator.cancel();
                downY = lastY = event.getY();
                dragging = false;
                // Stops a scrolling parent from taking the vertical drag as its own.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // lastY follows every move, so the distance covered inside the slop is not turned;
                // the wheel moves only from there on.
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) dragging = true;
                if (dragging) scrollWheel(event.getY() - lastY);
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, capped at maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Only a drag can fling; a fast release that never passed the slop is handled as a
                // tap.
                if (dragging && Math.abs(velocity) > minFlingVelocity) {
                    fling(velocity);
                } else {
                    if (!dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        // A tap above or below the middle row turns the wheel to the tapped row.
                        int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight());
                        // Example with 60 px rows: a tap 100 px below the centre gives rows = 2,
                        // and a distance of -120 px minus offset turns the wheel up exactly two
                        // rows, to value + 2.
                        if (rows != 0) {
                            animateBy(-rows * itemHeight() - offset, 300, scroller.interpolator);
                            return true;
                        }
                    }
                    // Slow releases, cancels and taps on the middle row settle on the nearest row.
                    snap();
                }
                return true;
        }
        return false;
    }

    /** Keeps the wheel turning as the fling's physics say, and brings it to rest on a row. */
    private void fling(int velocityY) {
        // The range is so wide that the scroller reports where a free fling would stop; a
        // non-wrapping end is enforced by scrollWheel instead.
        scroller.fling(0, 0, 0, velocityY, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
        float itemHeight = itemHeight();
        // Rounded so the turn ends exactly on a row: with 60 px rows, finalY 250 and offset 10,
        // round(260/60) = 4 gives 240 - 10 = 230, leaving offset at 0 after four rows.
        float distance = Math.round((scroller.finalY + offset) / itemHeight) * itemHeight - offset;
        // At least 100 ms, even for a very short fling.
        animateBy(distance, Math.max(scroller.duration, 100), new DecelerateInterpolator());
    }

    /** Turns back or on to the nearest row. */
    private void snap() {
        // Already on a row: nothing to animate.
        if (offset == 0) return;
        // The scroller supplies the rounded distance back to the row, a 200 ms duration and its
        // interpolator; rounding leaves under half a pixel, which onAnimationEnd clears.
        scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
        animateBy(scroller.finalY, scroller.duration, scroller.interpolator);
    }

    private void animateBy(final float distance, int duration, TimeInterpolator interpolator) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0f, distance).setDuration(duration);
        animator.setInterpolator(interpolator);
        // Holds the amount already applied; it is an array because the lambda cannot assign a
        // local.
        final float[] done = {0f};
        animator.addUpdateListener(animation -> {
            float now = (float) animation.getAnimatedValue();
            // Feeds only the delta, so drags and animations share scrollWheel's value changes and
            // listener calls.
            scrollWheel(now - done[0]);
            done[0] = now;
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Animator calls onAnimationEnd after onAnimationCancel too, so this flag tells the
            // two apart.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When scrollWheel stopped the turn short, as at a non-wrapping end, or more than
                // half a pixel remains, the wheel snaps once more; a cancelled turn is left to the
                // gesture or animation that took over.
                if (!cancelled && Math.abs(offset) > 0.5f) {
                    snap();
                } else if (!cancelled) {
                    // A sub-pixel rest is zeroed so the rows sit exactly on their places.
                    offset = 0;
                    invalidate();
                }
            }
        });
        animator.start();
    }
}
