/*
 * STAND-IN for the ICQ server: a small TCP server on this machine that relays text messages
 * between logged-in uins, one line a message. A client sends "LOGIN <uin> <password>" (any
 * password; the answer is "OK"), then "MSG <to uin> <text>"; the addressee gets
 * "MSG <from uin> <text>", or the sender "ERR offline <uin>". A line break inside a text travels
 * escaped as "\n". A person logs in with a line client: nc localhost 5190
 */
package icqserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;

public class IcqServer implements Runnable {

    private final ServerSocket server;
    private final ConcurrentHashMap<String, PrintWriter> online = new ConcurrentHashMap<String, PrintWriter>();

    public IcqServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public static void main(String[] args) throws IOException {
        IcqServer s = new IcqServer(args.length > 0 ? Integer.parseInt(args[0]) : 5190);
        System.out.println("ICQ server stand-in on port " + s.getPort());
        s.run();
    }

    public void run() {
        while (true) {
            try {
                Socket s = server.accept();
                new Thread(() -> client(s)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void client(Socket s) {
        String uin = null;
        PrintWriter out = null;
        try (s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
            String line;
            while ((line = in.readLine()) != null) {
                String[] p = line.split(" ", 3);
                if (p[0].equals("LOGIN") && p.length > 1) {
                    uin = p[1];
                    online.put(uin, out);
                    out.println("OK");
                } else if (p[0].equals("MSG") && p.length == 3 && uin != null) {
                    PrintWriter to = online.get(p[1]);
                    if (to == null) {
                        out.println("ERR offline " + p[1]);
                    } else {
                        to.println("MSG " + uin + " " + p[2]);
                    }
                } else {
                    out.println("ERR LOGIN <uin> <password> | MSG <uin> <text>");
                }
            }
        } catch (IOException e) {
            // the client left
        }
        if (uin != null) {
            online.remove(uin, out);
        }
    }
}
