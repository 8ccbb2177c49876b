/*
 * Adds a suppressed exception through reflection and returns quietly when the method cannot be
 * found.
 */
package errors;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Throwable helpers that go through reflection, for runtimes where addSuppressed may be missing.
 */
public final class ThrowableUtils {
    private ThrowableUtils() {
    }

    /**
     * Attaches {@code suppressed} to {@code target}; does nothing where the runtime lacks it, or
     * where {@code suppressed} is {@code target} itself.
     */
    public static void addSuppressed(Throwable target, Throwable suppressed)
            throws IllegalAccessException, InvocationTargetException {
        Method method;
        try {
            // The method is looked up on every call; a missing method ends the call without error.
            method = Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            return;
        }
        // Skipping self-suppression avoids the IllegalArgumentException that addSuppressed throws
        // for it; anything the suppressed call throws still surfaces, wrapped in
        // InvocationTargetException.
        if (suppressed != target) method.invoke(target, suppressed);
    }
}
