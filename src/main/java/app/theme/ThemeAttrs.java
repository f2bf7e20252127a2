/*
 * Holds five fixed int constants in one array, filled once when the class first loads.
 */
package app.theme;

public final class ThemeAttrs {
    public static final int[] attrs;

    static {
        int[] values = new int[5];
        values[0] = 2130903332;
        values[1] = 2130903333;
        values[2] = 2130903334;
        values[3] = 2130903335;
        values[4] = 2130903338;
        attrs = values;
    }
}
