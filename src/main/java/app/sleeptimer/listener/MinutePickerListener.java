/*
 * Supplies one shared value-change listener for a number picker; its callback ignores every
 * change, so picking a value does nothing here.
 */
package app.sleeptimer.listener;

import live.coconut.sleeptimer.view.NumberPickerView;

public final class MinutePickerListener implements NumberPickerView.OnValueChangeListener {
    public static final MinutePickerListener instance = new MinutePickerListener();

    @Override
    public final void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
    }
}
