// Stand-in for LiquidCore's API (org.liquidplayer.javascript), handing on to Mozilla Rhino.
// A JavaScript context: one Rhino global scope. Rhino Contexts belong to a thread, so one is
// entered and exited around each operation, on whichever thread makes it.
package org.liquidplayer.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Undefined;

public class JSContext extends JSObject {

    /** Receives the JavaScript errors of a context instead of their being thrown. */
    public interface IJSExceptionHandler {
        void handle(JSException exception);
    }

    /** Interpreted mode, ES6. */
    private static final ContextFactory FACTORY = new ContextFactory() {
        @Override
        protected Context makeContext() {
            Context cx = super.makeContext();
            cx.setOptimizationLevel(-1);
            // Rhino's ES6 mode covers only part of the language, so a script using newer syntax
            // can fail here where LiquidCore's V8 engine runs it.
            cx.setLanguageVersion(Context.VERSION_ES6);
            return cx;
        }
    };

    static Context enter() {
        return FACTORY.enterContext();
    }

    final org.mozilla.javascript.ScriptableObject scope;
    private IJSExceptionHandler exceptionHandler;

    public JSContext() {
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
        } finally {
            Context.exit();
        }
        jsCtx = this;
        jsVal = scope;
    }

    /**
     * Runs a script in the global scope. A JavaScript error goes to the exception handler (the result
     * is then undefined), or is thrown as JSException.
     */
    public JSValue evaluateScript(String script) {
        Context cx = enter();
        try {
            try {
                return wrap(this, cx.evaluateString(scope, script, "script", 1, null));
            } catch (RhinoException e) {
                return report(e);
            }
        } finally {
            Context.exit();
        }
    }

    public void setExceptionHandler(IJSExceptionHandler handler) {
        exceptionHandler = handler;
    }

    public void clearExceptionHandler() {
        exceptionHandler = null;
    }

    JSValue report(RhinoException e) {
        JSException ex = new JSException(e.details());
        if (exceptionHandler == null) throw ex;
        exceptionHandler.handle(ex);
        return wrap(this, Undefined.instance);
    }
}
