package bytebuffer;

/**
 * A buffer of bytes held in a ring of segments: c is the head, the size is read with v0() and set
 * with u0().
 */
public final class e_2 {
    public v_2 c;
    private long size;

    public long v0() {
        return size;
    }

    public void u0(long size) {
        this.size = size;
    }

    /** Links {@code segment} at the tail of the ring, making it the head of an empty buffer. */
    void append(v_2 segment) {
        if (c == null) {
            segment.g = segment;
            segment.h = segment;
            c = segment;
        } else {
            c.h.c(segment);
        }
    }
}
