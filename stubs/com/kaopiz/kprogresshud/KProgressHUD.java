// Stand-in for KProgressHUD (com.kaopiz.kprogresshud.KProgressHUD), which no registry serves: a real
// Dialog holding a spinner and a label, with the members the app calls
// (app/billing/purchase/JsBridge.java SHOW_HUD / SHOW_PROGESS_HUD).
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Lacks isShowing(), setDetailsLabel() and the other setters of the library's KProgressHUD.
 */
public class KProgressHUD {
    /**
     * Only the one style here; the library also offers determinate pie, annular and bar styles.
     */
    public enum Style {
        /** A spinner that turns without a progress value. */
        SPIN_INDETERMINATE
    }

    /** The HUD's dialog. */
    private final Dialog mProgressDialog;
    /** Animation speed of the spinner (default 1); 2 turns it twice as fast. */
    private int mAnimateSpeed = 1;
    /** How much the screen behind the HUD is dimmed, 0..1 (default 0). */
    private float mDimAmount = 0f;

    private final ProgressBar spinner;
    private final TextView label;

    public KProgressHUD(Context context) {
        mProgressDialog = new Dialog(context);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#b0000000"));
        background.setCornerRadius(10 * density);
        box.setBackground(background);

        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        box.addView(spinner, new LinearLayout.LayoutParams(
                (int) (40 * density), (int) (40 * density)));

        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setVisibility(View.GONE);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = padding / 2;
        box.addView(label, labelParams);

        mProgressDialog.setContentView(box);
        Window window = mProgressDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    /** SPIN_INDETERMINATE spins. */
    public KProgressHUD setStyle(Style style) {
        spinner.setIndeterminate(style == Style.SPIN_INDETERMINATE);
        return this;
    }

    /** Whether the back button cancels the HUD (it has no cancel listener). */
    public KProgressHUD setCancellable(boolean isCancellable) {
        mProgressDialog.setCancelable(isCancellable);
        mProgressDialog.setOnCancelListener(null);
        return this;
    }

    /** 1 is the default speed, 2 twice as fast. */
    public KProgressHUD setAnimationSpeed(int scale) {
        mAnimateSpeed = scale;
        return this;
    }

    /** How much the screen behind is dimmed: 0 (none, the default) to 1; other values are ignored. */
    public KProgressHUD setDimAmount(float dimAmount) {
        if (dimAmount >= 0 && dimAmount <= 1) {
            mDimAmount = dimAmount;
        }
        return this;
    }

    /** The text under the spinner; null or empty hides it. */
    public KProgressHUD setLabel(String text) {
        label.setText(text);
        label.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    /** Applies the dim amount and animation speed, then shows the dialog once. */
    public KProgressHUD show() {
        if (!mProgressDialog.isShowing()) {
            Window window = mProgressDialog.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(mDimAmount);
            }
            if (spinner.isIndeterminate()) {
                // One extra turn per second, times the animation speed.
                RotateAnimation turn = new RotateAnimation(0f, 360f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                // The library draws its own spin view, while this stub rotates the platform
                // spinner on top of its own spin; one turn lasts 1000 ms divided by the speed, so
                // speed 2 gives 500 ms and a speed of 0 or below gives 1000 ms.
                turn.setDuration(1000L / Math.max(1, mAnimateSpeed));
                turn.setRepeatCount(Animation.INFINITE);
                turn.setInterpolator(new LinearInterpolator());
                spinner.startAnimation(turn);
            }
            mProgressDialog.show();
        }
        return this;
    }

    /** Closes the dialog if it is showing. */
    public void dismiss() {
        if (mProgressDialog.isShowing()) {
            spinner.clearAnimation();
            mProgressDialog.dismiss();
        }
    }
}
