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
        return new SegmentedByteString(new byte[][]{a, b, c}, new int[]{5, 15, 23, 3, 0, 7});
    }

    @Test
    public void segmentPoolHandsOutFreshOrRecycledSegmentsAndKeepsAtMostSixtyFourKiB() {
        v_2 fresh = SegmentPool.take();
        assertEquals(8192, fresh.b.length);
        assertEquals(0, fresh.c);
        assertEquals(0, fresh.d);
        fresh.d = 100;
        SegmentPool.recycle(fresh);
        v_2 again = SegmentPool.take();
        assertSame(fresh, again);
        assertEquals(0, again.d);

        v_2[] many = new v_2[9];
        for (int i = 0; i < many.length; i++) {
            many[i] = new v_2();
            SegmentPool.recycle(many[i]);
        }
        for (int i = 7; i >= 0; i--) {
            assertSame(many[i], SegmentPool.take());
        }
        assertNotSame(many[8], SegmentPool.take());

        v_2 linked = new v_2();
        linked.g = new v_2();
        assertThrows(IllegalArgumentException.class, () -> SegmentPool.recycle(linked));
    }

    @Test
    public void segmentedByteStringActsLikeTheSameBytesInOnePiece() throws Exception {
        SegmentedByteString segmented = segmented();
        h_2 whole = new h_2(TEXT.clone());
        assertEquals(whole, segmented);
        assertEquals(segmented, whole);
        assertEquals(whole.hashCode(), segmented.hashCode());
        assertEquals(whole.e("SHA-256"), segmented.e("SHA-256"));
        assertEquals(whole.k(), segmented.k());
        assertEquals(whole.b(), segmented.b());
        assertEquals(new h_2("hello, segmented world!".getBytes(StandardCharsets.US_ASCII)), segmented.v());
        assertEquals(whole.toString(), segmented.toString());
        assertEquals(new String(TEXT, StandardCharsets.US_ASCII), new String(segmented.l(), StandardCharsets.US_ASCII));
        for (int i = 0; i < TEXT.length; i++) {
            assertEquals(TEXT[i], segmented.m(i));
        }
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> segmented.m(TEXT.length));
        assertTrue(segmented.o(4, "o, Segmented W".getBytes(StandardCharsets.US_ASCII), 0, 14));
        assertFalse(segmented.o(4, "o, segmented W".getBytes(StandardCharsets.US_ASCII), 0, 14));
        assertFalse(segmented.o(20, TEXT, 0, 5));
        assertTrue(segmented.n(14, new h_2(TEXT), 14, 9));
        assertFalse(segmented.n(-1, new h_2(TEXT), 0, 3));
        assertFalse(segmented.equals(new h_2("Hello".getBytes(StandardCharsets.US_ASCII))));
    }

    @Test
    public void writingARangeIntoABufferSharesTheSegmentsAndAddsItsSize() {
        e_2 buffer = new e_2();
        new h_2("ab".getBytes(StandardCharsets.US_ASCII)).x(buffer, 0, 2);
        segmented().x(buffer, 3, 14);
        assertEquals(16, buffer.v0());
        StringBuilder read = new StringBuilder();
        v_2 segment = buffer.c;
        do {
            assertTrue(segment.e);
            read.append(new String(segment.b, segment.c, segment.d - segment.c, StandardCharsets.US_ASCII));
            segment = segment.g;
        } while (segment != buffer.c);
        assertEquals("ablo, Segmented ", read.toString());
    }

    @Test
    public void socketTimeoutClosesTheSocketAndMakesSocketTimeoutExceptions() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            SocketAsyncTimeout timeout = new SocketAsyncTimeout(socket);
            timeout.timeout(50, TimeUnit.MILLISECONDS);
            timeout.enter();
            long end = System.currentTimeMillis() + 5000;
            while (!socket.isClosed() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            assertTrue(socket.isClosed());
            IOException cause = new IOException("read failed");
            IOException made = timeout.exit(cause);
            assertTrue(made instanceof SocketTimeoutException);
            assertSame(cause, made.getCause());

            timeout.timeout(10, TimeUnit.SECONDS);
            timeout.enter();
            assertSame(cause, timeout.exit(cause));
        }
    }
}
