/*
 * Names the four places a bar can sit, around toolbar or web view.
 */
package app.webview.bar;

public enum BarPosition {
    TOP_OF_TOOLBAR,
    BOTTON_OF_TOOLBAR,
    TOP_OF_WEBVIEW,
    BOTTOM_OF_WEBVIEW;

    private BarPosition() {
    }
}
