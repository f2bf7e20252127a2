/*
 * Shows a sleep-timer screen whose hour and minute wheels set a countdown, and whose single button
 * starts or stops it. onCreate finds the views, sets picker ranges and styling, and attaches
 * listeners. It then fetches the shared SleepTimer from PlaybackFacade and registers a ViewRefs as
 * its listener. The button, picker area and countdown text are switched to match whether that
 * timer is already running. If no timer is available, the activity closes right away.
 */
package live.coconut.sleeptimer.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.player.control.PlaybackFacade;
import app.sleeptimer.SleepTimer;
import app.sleeptimer.listener.BackClickListener;
import app.sleeptimer.listener.MinutePickerListener;
import app.sleeptimer.listener.SleepPickerListener;
import app.sleeptimer.listener.StartStopClickListener;

import com.callarel.myplayer.player.act.BaseMusicActivity;

import java.lang.ref.WeakReference;

import live.coconut.sleeptimer.view.NumberPickerView;

import musiccloud.hdd.com.R;

public class SleepTimerActivity extends BaseMusicActivity {

    /*
     * widgets
     */
    public NumberPickerView minutePicker, hourPicker;
    public TextView countdownText;
    public Button actionButton;

    public LinearLayout timerLayout;

    /*
     * handlers
     */
    public SleepTimer timerManager;


    /**
     * Implements the timer callback while holding the button, picker layout and countdown text
     * only through weak references, so a timer that outlives this activity does not keep its views
     * alive.
     */
    public static class ViewRefs implements SleepTimer.TimerListener {
        public WeakReference<Button> buttonRef;
        public WeakReference<LinearLayout> layoutRef;
        public WeakReference<TextView> textRef;

        public ViewRefs(Button btn, LinearLayout lyt, TextView txt) {
            buttonRef = new WeakReference<>(btn);
            layoutRef = new WeakReference<>(lyt);
            textRef = new WeakReference<>(txt);
        }
    }

    /**
     * Applies the same look to both wheels: five visible rows spaced 1.6 times the line height.
     * With wrapping on, scrolling past the last value continues from the first, for example 59
     * back to 0 on the minute wheel.
     */
    public final void styleNumberPicker(NumberPickerView picker) {
        picker.setDividerColor(ContextCompat.getColor(this, R.color.transparent));
        picker.setSelectedTextColor(ContextCompat.getColor(this, R.color.textColor));
        picker.setSelectedTextSize(R.dimen.font_28);
        picker.setTextColor(ContextCompat.getColor(this, R.color.textColor));
        picker.setTextSize(R.dimen.font_22);
        picker.setTypeface(Typeface.create("roboto", Typeface.BOLD));
        picker.setWheelItemCount(5);
        picker.setLineSpacingMultiplier(1.6f);
        picker.setFadingEdgeEnabled(true);
        picker.setScrollerEnabled(true);
        picker.setWrapSelectorWheel(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_timer);

        //init widgets
        minutePicker = findViewById(R.id.pickerMin);
        hourPicker = findViewById(R.id.pickerHours);
        countdownText = findViewById(R.id.tvTimerCountdown);
        actionButton = findViewById(R.id.btnAction);
        timerLayout = findViewById(R.id.timerWrapper);

        //listeners
        findViewById(R.id.ivBack).setOnClickListener(new BackClickListener(this));

        //for hour selector
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(1);
        //for minute selector
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(30);

        styleNumberPicker(hourPicker);
        styleNumberPicker(minutePicker);


        /*
         * set value change listeners for hour and minute
         */

        /*
         * find value changes
         */
        hourPicker.setOnValueChangedListener(SleepPickerListener.instance);
        minutePicker.setOnValueChangedListener(MinutePickerListener.instance);

        // One callback object serves both the start/stop click handler and the timer, so both
        // update the same three views.
        ViewRefs timerCallback = new ViewRefs(
                actionButton, timerLayout, countdownText
        );

        //clicks for action button
        actionButton.setOnClickListener(
                new StartStopClickListener(this, timerCallback)
        );


        //init timer manager
        timerManager = PlaybackFacade.Holder.INSTANCE.getSleepTimer();

        // A null timer means there is nothing to show or control, so the screen finishes instead
        // of showing pickers.
        if (timerManager != null) {
            //set tick listener
            timerManager.listener = timerCallback;

            // A timer started earlier keeps running across activity launches, so the initial state
            // is read from it rather than assumed.
            if (timerManager.running) {
                actionButton.setText("Stop");
                timerLayout.setVisibility(View.GONE);
                countdownText.setVisibility(View.VISIBLE);
            } else {
                actionButton.setText("Start");
                timerLayout.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.GONE);
            }
        } else finish();


    }
}
