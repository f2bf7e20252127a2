package unnamed

import java.lang.reflect.Constructor
import kotlin.jvm.internal.Lambda

/**
 * Builds a new exception from [e] through a reflected constructor, or returns null if that fails.
 *
 * [kind] picks the constructor shape: 0 (message, cause), 1 (cause),
 * 2 (message, then initCause), 3 (no arguments, then initCause).
 */
public class ReflectiveExceptionMapper(
    public val kind: Int,
    public val constructor: Any,
) : Lambda<Throwable?>(1), (Throwable) -> Throwable? {
    public override operator fun invoke(e: Throwable): Throwable? {
        // Checked outside runCatching, so an unknown kind throws instead of returning null.
        if (kind !in 0..3) throw NullPointerException()
        val ctor = constructor as Constructor<*>
        // A wrong signature, a failed cast, or initCause rejecting an already set cause all yield
        // null.
        val result = runCatching {
            when (kind) {
                0 -> ctor.newInstance(e.message, e) as Throwable
                1 -> ctor.newInstance(e) as Throwable
                2 -> (ctor.newInstance(e.message) as Throwable).apply { initCause(e) }
                else -> (ctor.newInstance() as Throwable).apply { initCause(e) }
            }
        }
        return result.getOrNull()
    }
}
