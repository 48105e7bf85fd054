/*
 * Listens on AppInfo.host, port 11112, for the box's connection. A daemon thread accepts
 * connections one after another and gives each one its own daemon reader thread. Each reader
 * appends every non-empty line to raw exactly as sent. It also strips a leading "ECHO ",
 * Base64-decodes the rest as UTF-8 and appends the result to received, which tests poll through
 * got. send and sendRaw write to the most recently accepted socket, so the box must have connected
 * before they are called.
 */
package com.elvovia.newvair;

import com.elvovia.newvair.sdk.appinfo.AppInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server's end of the box's TCP link, on the test run's host (AppInfo.host) at port 11112: it keeps every line the box sends
 * (raw and decoded) and sends lines framed as the box reads them.
 */
public class ServerPeer implements AutoCloseable {
    /**
     * Both lists are copy-on-write because reader threads append to them while the test thread
     * streams over them in got or clears them.
     */
    public final List<String> raw = new CopyOnWriteArrayList<>();
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final ServerSocket serverSocket;
    /**
     * This field is volatile so that the value written by the accept thread is seen by the test
     * thread in connected, sendRaw and close. Each new connection replaces it, while earlier
     * readers keep adding to the same lists.
     */
    private volatile Socket socket;

    public ServerPeer() throws IOException {
        serverSocket = new ServerSocket();
        // Setting reuse before bind lets this peer take the port even while a socket from an
        // earlier peer on the same port is still lingering.
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName(AppInfo.host), 11112));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    // accept blocks until the box connects. Closing serverSocket makes it throw,
                    // which ends the loop and the thread.
                    Socket accepted = serverSocket.accept();
                    socket = accepted;
                    // read returns as soon as it has started a reader, so the loop is back in
                    // accept while the previous connection is still being read.
                    read(accepted);
                }
            } catch (IOException closed) {
                // the peer is closed
            }
        });
        // As a daemon, this thread does not keep the JVM alive if close is never called.
        accept.setDaemon(true);
        accept.start();
    }

    private void read(Socket accepted) {
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(accepted.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    // Empty lines are skipped and reach neither list.
                    if (!line.isEmpty()) {
                        raw.add(line);
                        // For example, "ECHO aGI=" is kept whole in raw and becomes "hb" in
                        // received.
                        received.add(new String(Base64.getDecoder().decode(line.replaceFirst("^ECHO ", "")), StandardCharsets.UTF_8));
                    }
                }
            } catch (IOException closed) {
                // the connection ended
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    public boolean connected() {
        return socket != null;
    }

    /** True once a decoded line starting with this prefix has arrived. */
    public boolean got(String prefix) {
        // Every line received so far is scanned, so a match that arrived earlier in the run still
        // counts.
        return received.stream().anyMatch(line -> line.startsWith(prefix));
    }

    /** Sends the text Base64-encoded, as the server frames its lines. */
    public void send(String text) throws IOException {
        sendRaw(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
    }

    public void sendRaw(String line) throws IOException {
        // socket stays null until the box has connected, so wait for connected() or got first. The
        // write goes to the newest connection.
        OutputStream out = socket.getOutputStream();
        // Each line ends in CRLF.
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    @Override
    public void close() throws IOException {
        // Closing the server socket ends the accept loop, and closing the client socket ends its
        // reader's readLine.
        serverSocket.close();
        if (socket != null) {
            socket.close();
        }
    }
}
