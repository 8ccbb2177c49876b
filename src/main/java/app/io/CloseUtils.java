package app.io;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import errors.ThrowableUtils;

/**
 * A file to mimic functionality under TWR: the modern way to ensure a stream closes in a for-
 * sure condition.
 */
public final class CloseUtils {
	public static final void closeWithSuppressed(Closeable closeable, Throwable t)
		throws IOException, IllegalAccessException, InvocationTargetException {
		if (closeable != null) {
			// With no pending throwable, a failure from close propagates to the caller.
			if (t == null) {
				closeable.close();
			} else {
				// Otherwise the close failure is attached to t as suppressed, so it never replaces
				// t.
				try {
					closeable.close();
				} catch (Throwable closeException) {
					ThrowableUtils.addSuppressed(t, closeException);
				}
			}
		}
	}
}
