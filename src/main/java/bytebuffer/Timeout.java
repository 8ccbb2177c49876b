/*
 * Stores a wait limit, converted once to nanoseconds, behind a chained setter.
 */
package bytebuffer;

import java.util.concurrent.TimeUnit;

/** How long an operation may wait; 0 means no limit. */
public class Timeout {
    private long timeoutNanos;

    public Timeout timeout(long timeout, TimeUnit unit) {
        // TimeUnit.toNanos saturates at Long.MAX_VALUE instead of overflowing for very large
        // values.
        timeoutNanos = unit.toNanos(timeout);
        return this;
    }

    public long timeoutNanos() {
        return timeoutNanos;
    }
}
