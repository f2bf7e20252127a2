/*
 * Checked exception carrying only a message string, with no cause.
 */
package app.ads.render;

public final class SignalException extends Exception {
    public SignalException(String message) {
        super(message);
    }
}
