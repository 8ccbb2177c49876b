package bytebuffer;

import java.io.Closeable;
import java.io.Flushable;

import bytebuffer.b0_2;
import bytebuffer.e_2;

public interface Sink extends Closeable, Flushable {
    void write(e_2 source, long byteCount);

    /**
     * flush and close declare no checked exceptions, unlike Closeable and Flushable.
     */
    @Override
    void flush();

    @Override
    void close();

    b0_2 timeout();
}
