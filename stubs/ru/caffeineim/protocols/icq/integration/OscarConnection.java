/*
 * STAND-IN for the ICQ (OSCAR) library's connection: logs one uin in to the ICQ server stand-in
 * (stubs/icqserver/IcqServer), hands each incoming message to a listener and sends messages.
 * A line break inside a message travels as "\n", a backslash as "\\".
 */
package ru.caffeineim.protocols.icq.integration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;

public class OscarConnection implements Runnable {

    private final Socket socket;
    private final BufferedReader in;
    private final PrintWriter out;
    private final BiConsumer<String, String> listener;

    /**
     * Logs uin in; listener takes (sender uin, text) of each incoming message.
     */
    public OscarConnection(String host, int port, String uin, String password,
            BiConsumer<String, String> listener) throws IOException {
        this.listener = listener;
        socket = new Socket(host, port);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        out.println("LOGIN " + uin + " " + password);
        String answer = in.readLine();
        if (!"OK".equals(answer)) {
            socket.close();
            throw new IOException("Вход " + uin + " не выполнен: " + answer);
        }
        Thread th = new Thread(this, "oscar-" + uin);
        th.start();
    }

    public synchronized void sendMessage(String uin, String text) {
        out.println("MSG " + uin + " " + text.replace("\\", "\\\\").replace("\r", "").replace("\n", "\\n"));
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    public void run() {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                String[] p = line.split(" ", 3);
                if (p.length == 3 && p[0].equals("MSG")) {
                    listener.accept(p[1], unescape(p[2]));
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    private static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
                b.append(c == 'n' ? '\n' : c);
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }
}
