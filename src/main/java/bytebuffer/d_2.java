package bytebuffer;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A timeout that acts on its own: between enter() and exit(), a watchdog calls x() once the time
 * is up, and exit reports it with the exception t() makes.
 */
public class d_2 extends b0_2 {
    private static final Timer WATCHDOG = new Timer("timeout watchdog", true);
    private TimerTask task;
    private volatile boolean timedOut;

    public final synchronized void enter() {
        timedOut = false;
        long nanos = timeoutNanos();
        if (nanos > 0) {
            task = new TimerTask() {
                @Override
                public void run() {
                    timedOut = true;
                    x();
                }
            };
            WATCHDOG.schedule(task, Math.max(1, nanos / 1_000_000));
        }
    }

    /** True when the time ran out since enter(). */
    public final synchronized boolean exit() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        return timedOut;
    }

    /** The timeout's exception when the time ran out, else {@code cause} as it is. */
    public final IOException exit(IOException cause) {
        return exit() ? t(cause) : cause;
    }

    protected IOException t(IOException cause) {
        InterruptedIOException exception = new InterruptedIOException("timeout");
        if (cause != null) {
            exception.initCause(cause);
        }
        return exception;
    }

    /** Called on the watchdog's thread when the time runs out. */
    protected void x() {
    }
}
