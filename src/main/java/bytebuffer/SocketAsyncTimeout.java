/*
 * Timeout that closes its socket when it fires and reports expiry as a SocketTimeoutException
 * carrying any given cause.
 */
package bytebuffer;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import kotlin.jvm.internal.Intrinsics;

final class SocketAsyncTimeout extends AsyncTimeout {
    private final Socket socket;
    private final Logger logger;

    @Override
    protected IOException newTimeoutException(IOException cause) {
        // The message is always "timeout"; the cause is attached only when one is given.
        SocketTimeoutException exception = new SocketTimeoutException("timeout");
        if (cause != null) {
            exception.initCause(cause);
        }

        return exception;
    }

    @Override
    protected void timedOut() {
        // An Exception from close is logged at WARNING and swallowed, so the timeout path does not
        // fail.
        try {
            this.socket.close();
        } catch (Exception e) {
            this.logger.log(Level.WARNING, "Failed to close timed out socket " + this.socket, e);
        } catch (AssertionError e) {
            // An AssertionError propagates unless it is the getsockname failure. Only then is it
            // logged like an ordinary exception.
            if (!SocketErrors.isAndroidGetsocknameError(e)) {
                throw e;
            }

            this.logger.log(Level.WARNING, "Failed to close timed out socket " + this.socket, e);
        }

    }

    public SocketAsyncTimeout(Socket socket) {
        super();
        Intrinsics.checkNotNullParameter(socket, "socket");
        this.socket = socket;
        // Warnings go to the logger named "okio.Okio".
        this.logger = Logger.getLogger("okio.Okio");
    }
}
