// Stand-in for LiquidCore's API (org.liquidplayer.javascript), handing on to Mozilla Rhino.
// A JavaScript function: either one a script made (passed to Java), or one made by a subclass
// whose Java method of the given name runs when the script calls it.
package org.liquidplayer.javascript;

import java.lang.reflect.Method;
import java.util.Collections;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

public class JSFunction extends JSObject {

    JSFunction() {
    }

    /** For a subclass that declares a method named methodName: calling the function calls that method. */
    public JSFunction(JSContext ctx, String methodName) {
        jsCtx = ctx;
        Method found = null;
        for (Class<?> c = getClass(); c != null && found == null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(methodName) && !m.isSynthetic() && !m.isBridge()) {
                    found = m;
                    break;
                }
            }
        }
        if (found == null) throw new IllegalArgumentException("no method " + methodName + " in " + getClass());
        found.setAccessible(true);
        Context cx = JSContext.enter();
        try {
            jsVal = new JavaMethod(ctx, this, methodName, Collections.singletonList(found));
        } finally {
            Context.exit();
        }
    }

    /**
     * Calls the function with thiz as `this` (the global object when null). A JavaScript error goes
     * to the context's exception handler (the result is then undefined), or is thrown as JSException.
     */
    public JSValue call(JSObject thiz, Object... args) {
        if (args == null) args = new Object[0];
        Context cx = JSContext.enter();
        try {
            Object[] jsArgs = new Object[args.length];
            for (int i = 0; i < args.length; i++) jsArgs[i] = toJS(jsCtx, cx, args[i]);
            Scriptable self = thiz == null ? jsCtx.scope : (Scriptable) thiz.jsVal;
            try {
                return wrap(jsCtx, ((Function) jsVal).call(cx, jsCtx.scope, self, jsArgs));
            } catch (RhinoException e) {
                return jsCtx.report(e);
            }
        } finally {
            Context.exit();
        }
    }
}
