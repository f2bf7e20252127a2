/*
 * Names the kinds of web view events, from page progress through download start and unregistering.
 */
package app.webview.event;

public enum WebViewEvent {
    PROGRESS_CHANGED,
    RECEIVED_TITLE,
    RECEIVED_TOUCH_ICON_URL,
    PAGE_STARTED,
    PAGE_FINISHED,
    LOAD_RESOURCE,
    PAGE_COMMIT_VISIBLE,
    DOWNLOADED_START,
    UNREGISTER;

    private WebViewEvent() {
    }
}
