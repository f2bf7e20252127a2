/*
 * Works out how a scroll or fling moves over time. A static block samples two cubic curves into
 * position and time tables of 101 entries each. fling() turns a start velocity into a duration, a
 * travel distance and final coordinates clamped to bounds, and startScroll() sets up a move of
 * fixed length and duration. Both methods read the start time from the animation clock and clear
 * finished, and mode records which one ran last. With flywheel on, a fling that starts before the
 * last motion is finished can keep the old momentum.
 */
package app.sleeptimer.widget;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class FlingScroller {

    /**
     * ln(0.78)/ln(0.9) is about 2.358. fling() uses it in the exponents 1/(rate - 1) for duration
     * and rate/(rate - 1), about 1.736, for distance.
     */
    public static float DECELERATION_RATE = (float) (Math.log(0.78D) / Math.log(0.9D));
    /**
     * Entry i holds a curve value at alpha = i/100, and entry 100 is set to exactly 1.
     */
    public static final float[] SPLINE_POSITION = new float[101];
    public static final float[] SPLINE_TIME = new float[101];
    public float durationReciprocal;
    public float currVelocity;
    public float lastVelocity;

    public final Interpolator interpolator;
    /**
     * Pixels per inch: display density times 160, the Android baseline density.
     */
    public final float ppi;
    /**
     * Starts at the platform's default scroll friction. Through flingDecayLog, it scales both
     * fling distance and fling duration.
     */
    public float friction = ViewConfiguration.getScrollFriction();

    /**
     * Built from ppi and the default friction. fling() uses it only to estimate how much speed a
     * running fling has lost.
     */
    public float flingDeceleration;
    public float splineFlingConstant;

    /**
     * Set to 1 by fling() and to 0 by startScroll(). The flywheel branch reads it to choose how it
     * estimates the old velocity.
     */
    public int mode;
    /**
     * Starts true, so the first fling never adds flywheel momentum.
     */
    public boolean finished = true;
    public int startX;
    public int startY;
    public int finalX;
    public int finalY;
    public int minX;
    public int maxX;
    public int minY;
    public int maxY;
    public int duration;
    public float velocityX;
    public float velocityY;
    public int flingRangeX;
    public int flingRangeY;
    /**
     * Total fling travel in pixels, before clamping and truncated to an int. It is zero when the
     * velocity is zero.
     */
    public int distance;
    public boolean flywheel;
    public long startTime;

    public FlingScroller(Context context, Interpolator interpolator, boolean flywheel) {
        if (interpolator == null) {
            this.interpolator = new ViscousFluidInterpolator();
        } else {
            this.interpolator = interpolator;
        }

        this.ppi = (context.getResources().getDisplayMetrics().density * 160.0F);
        this.flingDeceleration = 386.0878F * this.ppi * ViewConfiguration.getScrollFriction();
        this.flywheel = flywheel;

        this.splineFlingConstant = (this.ppi * 386.0878F * 0.84F);
    }

    // Samples the fling spline curves by bisection
    static {
        // For each i from 0 to 99, bisection finds the parameter at which the first cubic reaches
        // alpha = i/100 within 1e-5, and the second cubic at that parameter is stored as the
        // position. The same is then done with the roles of the two cubics swapped to fill the
        // time table. xMin and yMin are not reset between samples; the search bounds still hold
        // because alpha only grows.
        float xMin = 0.0F;
        float yMin = 0.0F;
        int i = 0;
        sampleLoop:
        while (i < 100) {
            float alpha = i / 100.0F;
            float xMax = 1.0F;
            while (true) {
                // x is the midpoint of [xMin, xMax]. tx = 3x(1-x)(0.175(1-x) + 0.35x) + x³, which
                // rises from 0 at x = 0 to 1 at x = 1.
                float x = (xMax - xMin) / 2.0F + xMin;
                float oneMinusX = 1.0F - x;
                float coefX = x * 3.0F * oneMinusX;
                float cubeX = x * x * x;
                float tx = (x * 0.35000002F + oneMinusX * 0.175F) * coefX + cubeX;
                if (Math.abs(tx - alpha) < 1e-05) {
                    SPLINE_POSITION[i] = (oneMinusX * 0.5F + x) * coefX + cubeX;
                    float yMax = 1.0F;
                    while (true) {
                        float y = (yMax - yMin) / 2.0F + yMin;
                        float oneMinusY = 1.0F - y;
                        float coefY = y * 3.0F * oneMinusY;
                        float cubeY = y * y * y;
                        float dy = (oneMinusY * 0.5F + y) * coefY + cubeY;
                        if (Math.abs(dy - alpha) < 1e-05) {
                            SPLINE_TIME[i] = (y * 0.35000002F + oneMinusY * 0.175F) * coefY + cubeY;
                            i++;
                            continue sampleLoop;
                        }
                        if (dy > alpha) {
                            yMax = y;
                            continue;
                        }
                        yMin = y;
                    }
                }
                // If tx is above alpha the parameter is too large, so the upper bound comes down;
                // otherwise the lower bound goes up.
                if (tx > alpha) {
                    xMax = x;
                    continue;
                }
                xMin = x;
            }
        }

        // The loop stops before 100, so both tables are made to end at exactly 1.
        SPLINE_TIME[100] = 1.0F;
        SPLINE_POSITION[100] = 1.0F;
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        // In fling mode, the old speed is currVelocity minus flingDeceleration times the elapsed
        // ms divided by 2000. After startScroll it is lastVelocity instead.
        if (this.flywheel && !this.finished) {
            float oldVelocity;
            if (this.mode == 1) {
                oldVelocity = this.currVelocity - this.flingDeceleration * (int) (AnimationUtils.currentAnimationTimeMillis() - this.startTime) / 2000.0F;
            } else {
                oldVelocity = this.lastVelocity;
            }

            float deltaX = this.finalX - this.startX;
            float deltaY = this.finalY - this.startY;

            float length = (float) Math.hypot(deltaX, deltaY);

            // The old direction is scaled to the old speed. It is added to the new velocity only
            // when both axis signs match, so a fling in a reversed direction starts from its own
            // speed alone.
            deltaX = deltaX / length * oldVelocity;
            deltaY = deltaY / length * oldVelocity;

            if (Math.signum(velocityX) == Math.signum(deltaX)) {
                if (Math.signum(velocityY) == Math.signum(deltaY)) {
                    velocityX = (int) (velocityX + deltaX);
                    velocityY = (int) (velocityY + deltaY);
                }
            }
        }

        this.mode = 1;
        this.finished = false;

        float velocity = (float) Math.hypot(velocityX, velocityY);
        this.currVelocity = velocity;

        // Duration in ms is exp(decayLog / (DECELERATION_RATE - 1)) * 1000. Example: when
        // 0.35*|velocity| equals friction*splineFlingConstant, decayLog is 0, so the duration is
        // 1000 ms and the travel equals friction*splineFlingConstant.
        this.duration = ((int) (Math.exp(flingDecayLog(velocity) / (DECELERATION_RATE - 1.0D)) * 1000.0D));
        this.startTime = AnimationUtils.currentAnimationTimeMillis();

        this.startX = startX;
        this.startY = startY;

        float coeffX;
        // At zero velocity both direction coefficients stay at 1, which avoids dividing by zero.
        // The log is then negative infinity, so the duration and the travel both come out as 0.
        if (velocity == 0.0F) {
            coeffX = 1.0F;
        } else {
            coeffX = velocityX / velocity;
        }

        float coeffY;
        if (velocity != 0.0F) {
            coeffY = velocityY / velocity;
        } else {
            coeffY = 1.0F;
        }

        double decayLog = flingDecayLog(velocity);

        double decelerationRate = DECELERATION_RATE;

        double physicalCoeff = this.friction * this.splineFlingConstant;

        double totalDistance = Math.exp(decelerationRate / (decelerationRate - 1.0D) * decayLog) * physicalCoeff;

        this.distance = ((int) (Math.signum(velocity) * totalDistance));

        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;

        // The end point is the start plus the rounded share of the travel along each axis, clamped
        // into [min, max]. The max is applied first, so if min is greater than max the result is
        // min.
        this.finalX = (startX + (int) Math.round(coeffX * totalDistance));
        this.finalX = Math.min(this.finalX, this.maxX);
        this.finalX = Math.max(this.finalX, this.minX);

        this.finalY = ((int) Math.round(totalDistance * coeffY) + startY);
        this.finalY = Math.min(this.finalY, this.maxY);
        this.finalY = Math.max(this.finalY, this.minY);
    }


    /**
     * Natural log of 0.35*|velocity| divided by friction*splineFlingConstant. For zero velocity it
     * is negative infinity.
     */
    public final double flingDecayLog(float velocity) {
        return Math.log(Math.abs(velocity) * 0.35F / (this.friction * this.splineFlingConstant));
    }

    /**
     * The end point is start + (dx, dy). velocityX and velocityY hold the raw deltas, and
     * durationReciprocal stores 1/duration, which is float infinity when duration is 0.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        this.mode = 0;
        this.finished = false;
        this.duration = duration;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        this.finalX = (startX + dx);
        this.finalY = (startY + dy);
        this.velocityX = dx;
        this.velocityY = dy;
        this.durationReciprocal = (1.0F / this.duration);
    }

    /**
     * Maps progress in [0,1] through an exponential curve that eases in and then eases out, scaled
     * so that an input of 1 gives 1.
     */
    public static class ViscousFluidInterpolator implements Interpolator {

        /**
         * viscousFluid(1) is about 0.999424, so NORMALIZE is about 1.000576. OFFSET is 1 minus
         * NORMALIZE times that value, which is zero up to rounding.
         */
        public static final float VISCOUS_FLUID_NORMALIZE = 1.0f / viscousFluid(1.0f);
        public static final float VISCOUS_FLUID_OFFSET = 1.0f - VISCOUS_FLUID_NORMALIZE * viscousFluid(1.0f);

        public static float viscousFluid(float x) {
            // Below val = 1 the curve is val - (1 - e^-val). Above it, the curve climbs from the
            // constant toward 1. The constant equals the first branch's value at val = 1, so the
            // two pieces meet.
            float val = x * 8.0f;
            if (val < 1.0f) {
                val -= 1.0f - (float)Math.exp(-val);
            } else {
                float start = 0.36787945f;
                val = 1.0f - (float)Math.exp(1.0f - val);
                val = start + val * (1.0f - start);
            }
            return val;
        }

        @Override
        public float getInterpolation(float input) {
            // An input of 0 gives viscousFluid 0, so no offset is added and the result stays
            // exactly 0.
            final float interpolated = VISCOUS_FLUID_NORMALIZE * viscousFluid(input);
            if (interpolated > 0) {
                return interpolated + VISCOUS_FLUID_OFFSET;
            }
            return interpolated;
        }
    }
}
