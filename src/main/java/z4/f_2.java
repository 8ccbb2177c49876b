package z4;

/** Null checks for the byte-buffer classes. */
public final class f_2 {
    private f_2() {
    }

    /** A value an expression gave must not be null. */
    public static void b(Object value, String expression) {
        if (value == null) {
            throw new IllegalStateException(expression + " must not be null");
        }
    }

    /** A parameter must not be null. */
    public static void c(Object value, String parameter) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + parameter);
        }
    }

    public static void g() {
        throw new NullPointerException();
    }
}
