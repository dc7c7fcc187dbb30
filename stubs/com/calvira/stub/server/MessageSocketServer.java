/*
 * Stand-in for the platform's unread-message socket service (the customer-service red dot of
 * the user center, config cimRedDotUrl:cimRedDotUrlPort), which is not rebuilt. It listens on
 * 127.0.0.1 at a free port. A client connects and writes its userNo; the service answers with
 * that user's unread count as decimal text, and pushes the new count to each of the user's open
 * connections whenever a message arrives for it (addMessage) or its messages are read (markRead).
 */
package com.calvira.stub.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageSocketServer {

    private final ServerSocket serverSocket;
    private final Map<String, Integer> unread = new HashMap<>();
    private final Map<String, List<Socket>> connections = new HashMap<>();
    private volatile boolean running = true;

    private MessageSocketServer() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread acceptor = new Thread(this::acceptLoop, "MessageSocketServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static MessageSocketServer start() throws IOException {
        return new MessageSocketServer();
    }

    public String host() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** A message for the user arrived: its count goes up by one and is pushed. */
    public synchronized void addMessage(String userNo) {
        unread.put(userNo, unread(userNo) + 1);
        push(userNo);
    }

    /** The user read its messages: the count goes back to 0 and is pushed. */
    public synchronized void markRead(String userNo) {
        unread.put(userNo, 0);
        push(userNo);
    }

    public synchronized int unread(String userNo) {
        Integer count = unread.get(userNo);
        return count == null ? 0 : count;
    }

    /** How many connections are open for the user now. */
    public synchronized int connections(String userNo) {
        List<Socket> list = connections.get(userNo);
        if (list == null) {
            return 0;
        }
        list.removeIf(Socket::isClosed);
        return list.size();
    }

    public void stop() throws IOException {
        running = false;
        serverSocket.close();
        synchronized (this) {
            for (List<Socket> list : connections.values()) {
                for (Socket socket : list) {
                    socket.close();
                }
            }
            connections.clear();
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket socket = serverSocket.accept();
                Thread session = new Thread(() -> serve(socket), "MessageSocketServer-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the userNo the client writes first, answers its count, then waits for the close. */
    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[256];
            int len = in.read(buffer);
            if (len <= 0) {
                socket.close();
                return;
            }
            String userNo = new String(buffer, 0, len, StandardCharsets.UTF_8).trim();
            synchronized (this) {
                connections.computeIfAbsent(userNo, k -> new ArrayList<>()).add(socket);
                send(socket, unread(userNo));
            }
            // Anything further the client sends (its urgent probe bytes are dropped by TCP) is read
            // and ignored until it closes.
            while (in.read(buffer) >= 0) {
                // keep the connection open
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void push(String userNo) {
        List<Socket> list = connections.get(userNo);
        if (list == null) {
            return;
        }
        for (Socket socket : new ArrayList<>(list)) {
            if (!send(socket, unread(userNo))) {
                list.remove(socket);
            }
        }
    }

    private static boolean send(Socket socket, int count) {
        try {
            OutputStream out = socket.getOutputStream();
            out.write(String.valueOf(count).getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
