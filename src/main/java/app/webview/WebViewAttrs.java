/*
 * Holds five fixed int constants in one array, filled once when the class first loads.
 */
package app.webview;

public final class WebViewAttrs {
    public static final int[] attrs;

    static {
        int[] values = new int[5];
        values[0] = 2130903856;
        values[1] = 2130903857;
        values[2] = 2130903858;
        values[3] = 2130903859;
        values[4] = 2130903860;
        attrs = values;
    }
}
