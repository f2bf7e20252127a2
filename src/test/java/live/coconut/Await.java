/*
 * Test helper that polls a supplier until it gives something other than null or false, for waiting
 * on work that other threads finish.
 */
package live.coconut;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.Supplier;

/** Waits for what the app's threads deliver, running the main looper's due tasks meanwhile (its clock stays still). */
public final class Await {
    private Await() {
    }

    /** The first non-null, non-false value within {@code seconds}, or null. */
    public static <T> T value(Supplier<T> value, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        do {
            // Idling first lets due main-thread callbacks settle the value before it is read, and
            // the check runs at least once even when seconds is zero.
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return null;
    }
}
