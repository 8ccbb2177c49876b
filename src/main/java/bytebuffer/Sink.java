/*
 * Receives bytes moved out of a Buffer and can be flushed, closed and given a Timeout.
 */
package bytebuffer;

import java.io.Closeable;
import java.io.Flushable;

public interface Sink extends Closeable, Flushable {
    void write(Buffer source, long byteCount);

    @Override
    void flush();

    @Override
    void close();

    Timeout timeout();
}
