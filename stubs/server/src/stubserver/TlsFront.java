package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.SSLContext;

/**
 * The HTTPS port: ends TLS and passes each connection on by its first request line, the push
 * WebSocket paths (wss) to the push port, all else to the HTTP port (the same handlers). The
 * first request gets the header "X-Forwarded-Proto: https".
 */
final class TlsFront {

    private final ServerSocket listener;
    private final ExecutorService executor;

    TlsFront(SSLContext ssl, InetSocketAddress address, ExecutorService executor) throws IOException {
        this.executor = executor;
        listener = ssl.getServerSocketFactory().createServerSocket();
        listener.setReuseAddress(true);
        listener.bind(address, 64);
        executor.execute(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket client = listener.accept();
                    executor.execute(() -> relay(client));
                } catch (IOException e) {
                    // closed by close(), or one failed accept
                }
            }
        });
    }

    void close() {
        try {
            listener.close();
        } catch (IOException e) {
            StubServer.log("https close failed: " + e);
        }
    }

    private void relay(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
                line.write(b);
            }
            String first = line.toString("ISO-8859-1").trim();
            boolean push = first.contains(" /push/subscribe") || first.contains(" /mhconfpush/subscribe");
            try (Socket back = new Socket(StubServer.HOST, push ? StubServer.WS_PORT : StubServer.HTTP_PORT)) {
                back.getOutputStream().write((first + "\r\nX-Forwarded-Proto: https\r\n").getBytes("ISO-8859-1"));
                executor.execute(() -> pump(back, c));
                pump(c, back);
            }
        } catch (IOException e) {
            // the peer went away
        }
    }

    /** Copies until either side ends, then closes both. */
    private static void pump(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try (Socket a = from; Socket b = to) {
            InputStream in = a.getInputStream();
            OutputStream out = b.getOutputStream();
            for (int n = in.read(buf); n != -1; n = in.read(buf)) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other direction closed them
        }
    }
}
