// Stand-in for LiquidCore's API (org.liquidplayer.javascript), handing on to Mozilla Rhino.
// A JavaScript object. JSObject(ctx, cls) makes an object whose functions are the methods
// declared in cls, called on this Java object.
package org.liquidplayer.javascript;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class JSObject extends JSValue {

    JSObject() {
    }

    public JSObject(JSContext ctx, Class<?> cls) {
        jsCtx = ctx;
        Map<String, List<Method>> byName = new LinkedHashMap<>();
        for (Method m : cls.getDeclaredMethods()) {
            if (m.isSynthetic() || m.isBridge()) continue;
            m.setAccessible(true);
            byName.computeIfAbsent(m.getName(), k -> new ArrayList<>()).add(m);
        }
        Context cx = JSContext.enter();
        try {
            Scriptable obj = cx.newObject(ctx.scope);
            for (Map.Entry<String, List<Method>> e : byName.entrySet()) {
                ScriptableObject.putProperty(obj, e.getKey(),
                        new JavaMethod(ctx, this, e.getKey(), e.getValue()));
            }
            jsVal = obj;
        } finally {
            Context.exit();
        }
    }

    public void property(String name, Object value) {
        Context cx = JSContext.enter();
        try {
            ScriptableObject.putProperty((Scriptable) jsVal, name, toJS(jsCtx, cx, value));
        } finally {
            Context.exit();
        }
    }

    public JSValue property(String name) {
        Context cx = JSContext.enter();
        try {
            Object v = ScriptableObject.getProperty((Scriptable) jsVal, name);
            return wrap(jsCtx, v == Scriptable.NOT_FOUND ? Undefined.instance : v);
        } finally {
            Context.exit();
        }
    }

    public boolean deleteProperty(String name) {
        Context cx = JSContext.enter();
        try {
            return ScriptableObject.deleteProperty((Scriptable) jsVal, name);
        } finally {
            Context.exit();
        }
    }

    /**
     * A JavaScript function that calls a Java method on a fixed receiver. With overloads, the one
     * whose parameter count equals the argument count is taken, else the first.
     */
    static final class JavaMethod extends BaseFunction {
        private final JSContext ctx;
        private final Object receiver;
        private final String name;
        private final List<Method> methods;

        JavaMethod(JSContext ctx, Object receiver, String name, List<Method> methods) {
            this.ctx = ctx;
            this.receiver = receiver;
            this.name = name;
            this.methods = methods;
            ScriptRuntime.setFunctionProtoAndParent(this, ctx.scope);
        }

        @Override
        public String getFunctionName() {
            return name;
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Method m = methods.get(0);
            for (Method c : methods) {
                if (c.getParameterCount() == args.length) {
                    m = c;
                    break;
                }
            }
            Class<?>[] types = m.getParameterTypes();
            Object[] javaArgs = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                Object a = i < args.length ? args[i] : Undefined.instance;
                javaArgs[i] = toJava(ctx, cx, a, types[i]);
            }
            Object result;
            try {
                result = m.invoke(receiver, javaArgs);
            } catch (InvocationTargetException e) {
                throw Context.throwAsScriptRuntimeEx(e.getCause());
            } catch (IllegalAccessException e) {
                throw Context.throwAsScriptRuntimeEx(e);
            }
            if (m.getReturnType() == void.class) return Undefined.instance;
            return toJS(ctx, cx, result);
        }
    }
}
