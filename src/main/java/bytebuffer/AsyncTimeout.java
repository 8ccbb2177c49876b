/*
 * Arms a one-shot task on a shared daemon Timer in enter() and disarms it in exit(). If the task
 * runs first, it sets timeUp and calls timedOut() on the watchdog's thread. Calls must pair
 * enter() then exit(). The task field is kept under the object's lock, while timeUp is volatile
 * because the watchdog writes it without that lock. The length comes from timeoutNanos() in the
 * superclass.
 */
package bytebuffer;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A timeout that acts on its own: between enter() and exit(), a watchdog calls timedOut() once
 * the time is up, and exit reports it with the exception newTimeoutException() makes.
 */
public class AsyncTimeout extends Timeout {
    /**
     * A daemon timer thread does not keep the process alive, and it serves every instance.
     */
    private static final Timer WATCHDOG = new Timer("timeout watchdog", true);
    private TimerTask task;
    private volatile boolean timeUp;

    public final synchronized void enter() {
        timeUp = false;
        long nanos = timeoutNanos();
        if (nanos > 0) {
            task = new TimerTask() {
                @Override
                public void run() {
                    timeUp = true;
                    timedOut();
                }
            };
            // Timer counts in milliseconds: 500_000 ns divides to 0 and is raised to 1 ms. A zero
            // or negative timeout arms nothing, so exit() reports false.
            WATCHDOG.schedule(task, Math.max(1, nanos / 1_000_000));
        }
    }

    /** True when the time ran out since enter(). */
    public final synchronized boolean exit() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        // The task may run just before cancel() takes effect; timeUp then reads true even though
        // exit() was reached.
        return timeUp;
    }

    /** The timeout's exception when the time ran out, else {@code cause} as it is. */
    public final IOException exit(IOException cause) {
        return exit() ? newTimeoutException(cause) : cause;
    }

    protected IOException newTimeoutException(IOException cause) {
        InterruptedIOException exception = new InterruptedIOException("timeout");
        if (cause != null) {
            exception.initCause(cause);
        }
        return exception;
    }

    /** Called on the watchdog's thread when the time runs out. */
    protected void timedOut() {
    }
}
