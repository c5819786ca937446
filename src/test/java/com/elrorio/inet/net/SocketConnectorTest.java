/*
 * Runs a one-connection HTTP proxy on a loopback port to check SocketConnector.createProxySocket.
 * The proxy thread records the request header lines in a list and answers with a chosen status.
 * The test then checks the CONNECT line and the Basic credentials built from domain, user and
 * password, and that a 407 reply surfaces as an IOException carrying the status line.
 */
package com.elrorio.inet.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Base64;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Connections through a one-shot HTTP proxy the test runs on loopback. */
class SocketConnectorTest {

    /** Answers one CONNECT with the given status line, then writes "ok"; returns the request lines. */
    private static List<String> proxy(ServerSocket server, String status) {
        // A copy-on-write list, because the proxy thread adds lines while the test thread reads
        // them afterwards.
        List<String> request = new CopyOnWriteArrayList<>();
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                    StandardCharsets.ISO_8859_1));
                // Reads header lines until the blank line that ends the request, or until the peer
                // closes.
                for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                    request.add(line);
                }
                // Bytes after the blank line are what the tunnelled socket should hand to the
                // caller, so the client reads "ok".
                socket.getOutputStream().write((status + "\r\n\r\nok").getBytes(StandardCharsets.ISO_8859_1));
                // Shutting down output lets the client's readAllBytes reach end of stream; the
                // final read waits for the client to close before the socket is closed.
                socket.shutdownOutput();
                in.read();
            } catch (IOException ignored) {
            }
        }).start();
        return request;
    }

    @Test
    void proxyTunnelsWithCredentialsOrRefuses() throws Exception {
        // Port 0 picks a free port; the same server socket serves both proxy runs, one connection
        // each.
        try (ServerSocket server = new ServerSocket(0)) {
            List<String> request = proxy(server, "HTTP/1.1 200 Connection established");
            try (Socket socket = SocketConnector.createProxySocket("ftp.example.test", 21, 2000, "127.0.0.1",
                server.getLocalPort(), "user", "secret", "DOMAIN")) {
                byte[] body = socket.getInputStream().readAllBytes();
                assertEquals("ok", new String(body, StandardCharsets.ISO_8859_1));
            }
            // The request lines were all recorded before the proxy replied, and the client read
            // that reply, so the list is complete by now.
            assertEquals("CONNECT ftp.example.test:21 HTTP/1.0", request.get(0));
            // Expected credentials are domain, backslash, user, colon, password, encoded as
            // ISO-8859-1 then base64.
            String credentials = Base64.getEncoder().encodeToString(
                "DOMAIN\\user:secret".getBytes(StandardCharsets.ISO_8859_1));
            assertTrue(request.contains("Proxy-Authorization: Basic " + credentials), request.toString());

            proxy(server, "HTTP/1.1 407 Proxy Authentication Required");
            IOException refused = assertThrows(IOException.class, () -> SocketConnector.createProxySocket(
                "ftp.example.test", 21, 2000, "127.0.0.1", server.getLocalPort(), null, null, null));
            // With no credentials and a 407 reply, the exception message is exactly the proxy's
            // status line.
            assertEquals("HTTP/1.1 407 Proxy Authentication Required", refused.getMessage());
        }
    }
}
