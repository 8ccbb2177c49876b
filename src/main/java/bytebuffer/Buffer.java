/*
 * Holds the head of a circular, doubly linked list of Segments and a byte count. append only links
 * segments, so callers keep the size in step with setSize, as ByteString.write does.
 */
package bytebuffer;

/**
 * A buffer of bytes held in a ring of segments: head is the first, the size is read with size()
 * and set with setSize().
 */
public final class Buffer {
    public Segment head;
    private long size;

    public long size() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** Links {@code segment} at the tail of the ring, making it the head of an empty buffer. */
    void append(Segment segment) {
        if (head == null) {
            segment.next = segment;
            segment.prev = segment;
            head = segment;
        } else {
            // head.prev is the ring's last segment, and the new segment is linked on through that
            // segment's push. Size is not changed here.
            head.prev.push(segment);
        }
    }
}
