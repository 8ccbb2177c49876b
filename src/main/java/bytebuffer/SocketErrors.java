/*
 * Tells one AssertionError apart from others by its cause and message text.
 */
package bytebuffer;

public final class SocketErrors {
    private SocketErrors() {
    }

    /** Whether the error is the getsockname failure some Android releases throw on closed sockets. */
    public static boolean isAndroidGetsocknameError(AssertionError e) {
        // Both a cause and a non-null message are required.
        return e.getCause() != null && e.getMessage() != null && e.getMessage().contains("getsockname failed");
    }
}
