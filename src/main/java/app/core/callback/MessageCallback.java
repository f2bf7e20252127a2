/*
 * Callback interface that receives one text message per call.
 */
package app.core.callback;

public interface MessageCallback {
    void onMessage(String message);
}
