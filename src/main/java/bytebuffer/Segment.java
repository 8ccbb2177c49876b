/*
 * Holds one piece of a segmented buffer's bytes and splices pieces into a circular doubly linked
 * list. The readable bytes are data[pos..limit), so pos and limit move as bytes are consumed and
 * appended.
 */
package bytebuffer;

/**
 * A segment of a buffer: bytes data[pos..limit) of an 8 KiB array, linked in a ring through next
 * and prev. A shared segment may not be written; the owner may append to its array.
 */
public final class Segment {
    public static final int SIZE = 8192;
    public final byte[] data;
    public int pos;
    public int limit;
    public boolean shared;
    public boolean owner;
    public Segment next;
    public Segment prev;

    public Segment() {
        this(new byte[SIZE], 0, 0, false, true);
    }

    public Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.shared = shared;
        this.owner = owner;
    }

    /** Links {@code segment} after this one in the ring and returns it. */
    public Segment push(Segment segment) {
        // Requires this segment to already be in a ring with next not null; a lone segment must
        // first point next and prev at itself.
        segment.prev = this;
        segment.next = this.next;
        this.next.prev = segment;
        this.next = segment;
        return segment;
    }
}
