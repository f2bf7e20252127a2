// Stand-in for the Google Play services precondition checks
// (com.google.android.gms.common.internal.Preconditions): only the null check the app calls.
package com.google.android.gms.common.internal;

/**
 * Only checkNotNull; the library's class has many other checks.
 */
public class Preconditions {
    /** Throws NullPointerException(message) when reference is null, else returns reference. */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
