/*
 * Formats a picker value by passing the fixed pattern and the value as the two arguments to the
 * picker's formatString.
 */
package app.sleeptimer.widget;

import live.coconut.sleeptimer.view.NumberPickerView;

public class PickerFormatter implements NumberPickerView.Formatter {
    public final NumberPickerView picker;

    public final String pattern;

    public PickerFormatter(NumberPickerView picker, String pattern) {
        this.picker = picker;
        this.pattern = pattern;
    }

    @Override
    public String format(int value) {
        // formatString is read again on every call, so if the picker changes it, later values use
        // the new form.
        return String.format(this.picker.formatString, new Object[]{this.pattern, Integer.valueOf(value)});
    }
}
