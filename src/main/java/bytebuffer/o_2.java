package bytebuffer;

public final class o_2 {
    private o_2() {
    }

    /** Whether the error is the getsockname failure some Android releases throw on closed sockets. */
    public static boolean c(AssertionError e) {
        return e.getCause() != null && e.getMessage() != null && e.getMessage().contains("getsockname failed");
    }
}
