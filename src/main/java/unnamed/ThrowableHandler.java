/*
 * A Kotlin one-argument function object with two shared instances, picked by kind, that takes a
 * Throwable and returns null.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ThrowableHandler extends Lambda implements Function1 {

    public static final ThrowableHandler ALTERNATE = new ThrowableHandler(1);
    public static final ThrowableHandler DEFAULT = new ThrowableHandler(0);

    // Both variants only check the throwable for null and then ignore it.
    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                // The cast throws ClassCastException on any non-Throwable before the null check
                // runs.
                Intrinsics.checkNotNullParameter((Throwable) value, "it");
                return null;
            case 1:
                Intrinsics.checkNotNullParameter((Throwable) value, "it");
                return null;
            default:
                // Any kind other than 0 or 1, set through the public constructor, throws
                // NullPointerException here.
                throw null;
        }
    }

    public ThrowableHandler(int ordinal) {
        // Arity 1 matches Function1's single parameter.
        super(1);
        this.kind = ordinal;
    }

    public final int kind;
}
