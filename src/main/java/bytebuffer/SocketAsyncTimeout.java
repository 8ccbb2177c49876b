package bytebuffer;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import bytebuffer.d_2;
import bytebuffer.o_2;

final class SocketAsyncTimeout extends d_2 {
    private final Socket socket;
    private final Logger logger;

    @Override
    protected IOException t(IOException cause) {
        // Always a new SocketTimeoutException. The cause is attached only when one is given.
        SocketTimeoutException exception = new SocketTimeoutException("timeout");
        if (cause != null) {
            exception.initCause(cause);
        }

        return exception;
    }

    @Override
    protected void x() {
        try {
            // Close failures are logged, never thrown.
            this.socket.close();
        } catch (Exception e) {
            this.logger.log(Level.WARNING, "Failed to close timed out socket " + this.socket, e);
        } catch (AssertionError e) {
            // An AssertionError propagates unless o_2.c(e) is true. Only then is it logged like an
            // ordinary exception.
            if (!o_2.c(e)) {
                throw e;
            }

            this.logger.log(Level.WARNING, "Failed to close timed out socket " + this.socket, e);
        }

    }

    public SocketAsyncTimeout(Socket socket) {
        super();
        z4.f_2.c(socket, "socket");
        this.socket = socket;
        this.logger = Logger.getLogger("okio.Okio");
    }
}
