package bytebuffer;

/**
 * A segment of a buffer: bytes b[c..d) of an 8 KiB array, linked in a ring through g (next) and h
 * (prev). A shared segment (e) may not be written; the owner (f) may append to its array.
 */
public final class v_2 {
    public static final int SIZE = 8192;
    public final byte[] b;
    public int c;
    public int d;
    public boolean e;
    public boolean f;
    public v_2 g;
    public v_2 h;

    public v_2() {
        this(new byte[SIZE], 0, 0, false, true);
    }

    public v_2(byte[] data, int pos, int limit, boolean shared, boolean owner) {
        this.b = data;
        this.c = pos;
        this.d = limit;
        this.e = shared;
        this.f = owner;
    }

    /** Links {@code segment} after this one in the ring and returns it. */
    public v_2 c(v_2 segment) {
        segment.h = this;
        segment.g = this.g;
        this.g.h = segment;
        this.g = segment;
        return segment;
    }
}
