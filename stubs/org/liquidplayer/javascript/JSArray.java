// Stand-in for LiquidCore's API (org.liquidplayer.javascript), handing on to Mozilla Rhino.
// A JavaScript array. Its items are read as JSValue (JSObject, JSArray, JSFunction for objects).
package org.liquidplayer.javascript;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * Only size, get and iteration are given here, while LiquidCore's JSArray is a full java.util.List
 * that can also add, set and remove items.
 */
public class JSArray<T> extends JSObject implements Iterable<T> {

    JSArray() {
    }

    public int size() {
        return (int) ((NativeArray) jsVal).getLength();
    }

    @SuppressWarnings("unchecked")
    public T get(int index) {
        Context cx = JSContext.enter();
        try {
            Object v = ScriptableObject.getProperty((Scriptable) jsVal, index);
            return (T) wrap(jsCtx, v == Scriptable.NOT_FOUND ? Undefined.instance : v);
        } finally {
            Context.exit();
        }
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            private int i = 0;

            @Override
            public boolean hasNext() {
                return i < size();
            }

            @Override
            public T next() {
                if (!hasNext()) throw new NoSuchElementException();
                return get(i++);
            }
        };
    }
}
