// Stand-in for LiquidCore's API (org.liquidplayer.javascript), handing on to Mozilla Rhino.
// A JavaScript error, carrying the script's error message.
package org.liquidplayer.javascript;

public class JSException extends RuntimeException {

    public JSException(String message) {
        super(message);
    }
}
