/*
 * Exercises the byte-buffer classes: the shared pool of 8192-byte segments, a byte string spread
 * over several arrays that must behave like one contiguous ByteString, writing byte-string ranges
 * into a Buffer's ring of segments, and a socket watchdog that closes the socket when its deadline
 * passes and turns the next failure into a timeout.
 */
package bytebuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class ByteBufferTest {
    private static final byte[] TEXT = "Hello, Segmented World!".getBytes(StandardCharsets.US_ASCII);

    /** TEXT split over three arrays, each starting at an offset inside its array. */
    private static SegmentedByteString segmented() {
        byte[] a = new byte[10], b = new byte[20], c = new byte[30];
        System.arraycopy(TEXT, 0, a, 3, 5);
        System.arraycopy(TEXT, 5, b, 0, 10);
        System.arraycopy(TEXT, 15, c, 7, 8);
        // The directory holds each array's cumulative end, 5, 15 and 23, then each array's start
        // offset, 3, 0 and 7; byte 7 of TEXT lies in the second array (5 ≤ 7 < 15), at b[0 + 7 -
        // 5] = b[2].
        return new SegmentedByteString(new byte[][]{a, b, c}, new int[]{5, 15, 23, 3, 0, 7});
    }

    @Test
    public void segmentPoolHandsOutFreshOrRecycledSegmentsAndKeepsAtMostSixtyFourKiB() {
        Segment fresh = SegmentPool.take();
        assertEquals(8192, fresh.data.length);
        assertEquals(0, fresh.pos);
        assertEquals(0, fresh.limit);
        // The limit is dirtied before recycling; the same object coming back with limit 0 shows
        // recycle keeps it and resets it.
        fresh.limit = 100;
        SegmentPool.recycle(fresh);
        Segment again = SegmentPool.take();
        assertSame(fresh, again);
        assertEquals(0, again.limit);

        // Nine segments of 8192 bytes would be 73728 bytes, past the 65536 the pool keeps, so the
        // first eight are pooled and the ninth is dropped.
        Segment[] many = new Segment[9];
        for (int i = 0; i < many.length; i++) {
            many[i] = new Segment();
            SegmentPool.recycle(many[i]);
        }
        // Pooled segments come back last in, first out: many[7] first, many[0] last.
        for (int i = 7; i >= 0; i--) {
            assertSame(many[i], SegmentPool.take());
        }
        // The pool is now empty, so take() makes a new segment instead of returning the dropped
        // one.
        assertNotSame(many[8], SegmentPool.take());

        Segment linked = new Segment();
        linked.next = new Segment();
        assertThrows(IllegalArgumentException.class, () -> SegmentPool.recycle(linked));
    }

    @Test
    public void segmentedByteStringActsLikeTheSameBytesInOnePiece() throws Exception {
        SegmentedByteString segmented = segmented();
        ByteString whole = new ByteString(TEXT.clone());
        // Equality is checked in both directions, since one side is the segmented class and the
        // other the plain one.
        assertEquals(whole, segmented);
        assertEquals(segmented, whole);
        assertEquals(whole.hashCode(), segmented.hashCode());
        assertEquals(whole.digest("SHA-256"), segmented.digest("SHA-256"));
        assertEquals(whole.hex(), segmented.hex());
        assertEquals(whole.base64(), segmented.base64());
        assertEquals(new ByteString("hello, segmented world!".getBytes(StandardCharsets.US_ASCII)), segmented.toAsciiLowercase());
        assertEquals(whole.toString(), segmented.toString());
        assertEquals(new String(TEXT, StandardCharsets.US_ASCII), new String(segmented.toByteArray(), StandardCharsets.US_ASCII));
        for (int i = 0; i < TEXT.length; i++) {
            assertEquals(TEXT[i], segmented.getByte(i));
        }
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> segmented.getByte(TEXT.length));
        // Offsets 4 to 17 cross all three arrays: byte 4 from the first, 5 to 14 from the second,
        // 15 to 17 from the third.
        assertTrue(segmented.rangeEquals(4, "o, Segmented W".getBytes(StandardCharsets.US_ASCII), 0, 14));
        // Differs only at TEXT[7], 'S' against 's'.
        assertFalse(segmented.rangeEquals(4, "o, segmented W".getBytes(StandardCharsets.US_ASCII), 0, 14));
        // 20 + 5 runs past the 23 bytes, which gives false rather than an exception.
        assertFalse(segmented.rangeEquals(20, TEXT, 0, 5));
        assertTrue(segmented.rangeEquals(14, new ByteString(TEXT), 14, 9));
        assertFalse(segmented.rangeEquals(-1, new ByteString(TEXT), 0, 3));
        assertFalse(segmented.equals(new ByteString("Hello".getBytes(StandardCharsets.US_ASCII))));
    }

    @Test
    public void writingARangeIntoABufferSharesTheSegmentsAndAddsItsSize() {
        Buffer buffer = new Buffer();
        new ByteString("ab".getBytes(StandardCharsets.US_ASCII)).write(buffer, 0, 2);
        // Bytes 3 to 16, "lo, Segmented ", span all three arrays, so after "ab" the buffer holds 2
        // + 14 = 16 bytes.
        segmented().write(buffer, 3, 14);
        assertEquals(16, buffer.size());
        StringBuilder read = new StringBuilder();
        Segment segment = buffer.head;
        // The segments form a ring, so the walk ends on coming back to head, and every segment
        // must be flagged shared.
        do {
            assertTrue(segment.shared);
            read.append(new String(segment.data, segment.pos, segment.limit - segment.pos, StandardCharsets.US_ASCII));
            segment = segment.next;
        } while (segment != buffer.head);
        assertEquals("ablo, Segmented ", read.toString());
    }

    @Test
    public void socketTimeoutClosesTheSocketAndMakesSocketTimeoutExceptions() throws Exception {
        // A backlog of 1 on loopback lets the client connect without accept() ever being called.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            SocketAsyncTimeout timeout = new SocketAsyncTimeout(socket);
            // enter() arms a 50 ms deadline; the loop then polls for up to 5 s for the watchdog to
            // close the socket.
            timeout.timeout(50, TimeUnit.MILLISECONDS);
            timeout.enter();
            long end = System.currentTimeMillis() + 5000;
            while (!socket.isClosed() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            assertTrue(socket.isClosed());
            IOException cause = new IOException("read failed");
            // Exiting after the deadline fired turns the caller's IOException into a
            // SocketTimeoutException whose cause is the original.
            IOException made = timeout.exit(cause);
            assertTrue(made instanceof SocketTimeoutException);
            assertSame(cause, made.getCause());

            // A 10 s deadline cannot pass before exit(), so the same object, entered again, hands
            // the cause back unchanged.
            timeout.timeout(10, TimeUnit.SECONDS);
            timeout.enter();
            assertSame(cause, timeout.exit(cause));
        }
    }
}
