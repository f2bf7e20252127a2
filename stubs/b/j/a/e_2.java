// Stand-in for KProgressHUD (com.kaopiz.kprogresshud.KProgressHUD, shrunk name b.j.a.e_2), which no
// registry serves: a real Dialog holding a spinner and a label, under the names the app calls
// (app/billing/purchase/JsBridge.java SHOW_HUD / SHOW_PROGESS_HUD).
package b.j.a;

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

public class e_2 {
    /** Style SPIN_INDETERMINATE: a spinner that turns without a progress value. */
    public static final int SPIN_INDETERMINATE = 1;

    /** The HUD's dialog (callers set cancelable and the cancel listener on it). */
    public final Dialog a;
    /** Animation speed of the spinner (KProgressHUD's default 1); 2 turns it twice as fast. */
    public int f = 1;
    /** How much the screen behind the HUD is dimmed, 0..1 (KProgressHUD's default 0). */
    public float b_4 = 0f;

    private final ProgressBar spinner;
    private final TextView label;

    public e_2(Context context) {
        a = new Dialog(context);
        a.requestWindowFeature(Window.FEATURE_NO_TITLE);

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

        a.setContentView(box);
        Window window = a.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    /** setStyle: SPIN_INDETERMINATE (1) spins; the determinate styles show a still spinner. */
    public e_2 c(int style) {
        spinner.setIndeterminate(style == SPIN_INDETERMINATE);
        return this;
    }

    /** setLabel: the text under the spinner; null or empty hides it. */
    public e_2 b(String text) {
        label.setText(text);
        label.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    /** show: applies the dim amount and animation speed, then shows the dialog once. */
    public e_2 d() {
        if (!a.isShowing()) {
            Window window = a.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(b_4);
            }
            if (spinner.isIndeterminate()) {
                // One extra turn per second, times the animation speed.
                RotateAnimation turn = new RotateAnimation(0f, 360f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                turn.setDuration(1000L / Math.max(1, f));
                turn.setRepeatCount(Animation.INFINITE);
                turn.setInterpolator(new LinearInterpolator());
                spinner.startAnimation(turn);
            }
            a.show();
        }
        return this;
    }

    /** dismiss: closes the dialog if it is showing. */
    public void a() {
        if (a.isShowing()) {
            spinner.clearAnimation();
            a.dismiss();
        }
    }
}
