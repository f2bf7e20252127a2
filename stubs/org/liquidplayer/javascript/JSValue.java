// Stand-in for LiquidCore's API (org.liquidplayer.javascript), handing on to Mozilla Rhino.
// A JavaScript value of one JSContext, with the conversions between Java and JavaScript values.
package org.liquidplayer.javascript;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class JSValue {

    JSContext jsCtx;
    /** The Rhino value: a Scriptable, String, Number, Boolean, null or Undefined.instance. */
    Object jsVal;

    JSValue() {
    }

    /** Wraps a Java value: String, number, boolean, JSONObject/JSONArray, JSValue or null. */
    public JSValue(JSContext ctx, Object val) {
        jsCtx = ctx;
        Context cx = JSContext.enter();
        try {
            jsVal = toJS(ctx, cx, val);
        } finally {
            Context.exit();
        }
    }

    public JSContext getContext() {
        return jsCtx;
    }

    /** JSON text of this value as JSON.stringify makes it; null when that gives undefined. */
    public String toJSON() {
        Context cx = JSContext.enter();
        try {
            Object s = NativeJSON.stringify(cx, jsCtx.scope, jsVal, null, null);
            return s instanceof CharSequence ? s.toString() : null;
        } finally {
            Context.exit();
        }
    }

    @Override
    public String toString() {
        Context cx = JSContext.enter();
        try {
            return Context.toString(jsVal);
        } finally {
            Context.exit();
        }
    }

    // ---- conversions (called with a Rhino Context entered) ----

    /** Java value -> Rhino value. Types with no JavaScript counterpart become undefined. */
    static Object toJS(JSContext ctx, Context cx, Object v) {
        if (v == null || v == JSONObject.NULL) return null;
        if (v instanceof JSValue) return ((JSValue) v).jsVal;
        if (v instanceof String || v instanceof Boolean) return v;
        // other text (an EditText's Editable kept in card extras) as its string, as org.json writes it
        if (v instanceof Character || v instanceof CharSequence) return v.toString();
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            Scriptable obj = cx.newObject(ctx.scope);
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                ScriptableObject.putProperty(obj, k, toJS(ctx, cx, o.opt(k)));
            }
            return obj;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            Object[] items = new Object[a.length()];
            for (int i = 0; i < items.length; i++) items[i] = toJS(ctx, cx, a.opt(i));
            return cx.newArray(ctx.scope, items);
        }
        // A Java Map, List or array also ends up here as undefined, whereas LiquidCore turns these
        // into JavaScript objects and arrays.
        return Undefined.instance;
    }

    /** Rhino value -> JSValue, or the subclass that fits (JSFunction, JSArray, JSObject). */
    static JSValue wrap(JSContext ctx, Object v) {
        JSValue w;
        if (v instanceof Function) w = new JSFunction();
        else if (v instanceof NativeArray) w = new JSArray<JSValue>();
        else if (v instanceof Scriptable) w = new JSObject();
        else w = new JSValue();
        w.jsCtx = ctx;
        w.jsVal = v;
        return w;
    }

    /** Rhino value -> a Java value of type {@code type} (a parameter type of a Java method called from a script). */
    static Object toJava(JSContext ctx, Context cx, Object v, Class<?> type) {
        boolean none = v == null || v == Undefined.instance;
        if (type == String.class) return none ? null : Context.toString(v);
        if (type == int.class || type == Integer.class) {
            return none ? (type.isPrimitive() ? (Object) 0 : null) : (Object) (int) Context.toNumber(v);
        }
        if (type == long.class || type == Long.class) {
            return none ? (type.isPrimitive() ? (Object) 0L : null) : (Object) (long) Context.toNumber(v);
        }
        if (type == double.class || type == Double.class) {
            return none ? (type.isPrimitive() ? (Object) 0d : null) : (Object) Context.toNumber(v);
        }
        if (type == float.class || type == Float.class) {
            return none ? (type.isPrimitive() ? (Object) 0f : null) : (Object) (float) Context.toNumber(v);
        }
        if (type == boolean.class || type == Boolean.class) {
            return none ? (type.isPrimitive() ? (Object) false : null) : (Object) Context.toBoolean(v);
        }
        if (type == JSONObject.class || type == JSONArray.class) {
            if (!(v instanceof Scriptable)) return null;
            String s = String.valueOf(NativeJSON.stringify(cx, ctx.scope, v, null, null));
            try {
                return type == JSONObject.class ? new JSONObject(s) : new JSONArray(s);
            } catch (JSONException e) {
                return null;
            }
        }
        if (type == JSValue.class) return wrap(ctx, v);
        if (type == Object.class) {
            if (none) return null;
            if (v instanceof Scriptable) return wrap(ctx, v);
            if (v instanceof Number) return ((Number) v).doubleValue();
            if (v instanceof CharSequence) return v.toString();
            return v;
        }
        // JSObject, JSArray, JSFunction: null unless the value is of that kind
        if (none) return null;
        JSValue w = wrap(ctx, v);
        return type.isInstance(w) ? w : null;
    }
}
