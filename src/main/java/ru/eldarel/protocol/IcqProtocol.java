/*
 * Connects one bot uin to the ICQ server named in the main settings and hands each incoming
 * message, with its sender, to the owning service's command processor. Replies go through the
 * MessageQueue mq, whose own thread sends them one at a time over the same connection. connect
 * must run before messages can leave; disconnect stops the sending thread and closes the
 * connection.
 */
package ru.eldarel.protocol;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ru.caffeineim.protocols.icq.integration.OscarConnection;
import ru.eldarel.modules.AbstractServer;
import ru.eldarel.util.Log;
import ru.eldarel.util.MainProps;

/**
 * Один бот-уин сервиса в ICQ (сервер: icq.host, icq.port главных настроек). Входящие сообщения
 * идут в cmd.parse сервиса, исходящие ставятся в очередь mq.
 */
public class IcqProtocol {

    public String baseUin;
    public MessageQueue mq = new MessageQueue();
    private AbstractServer srv;
    private String pass;
    private OscarConnection con;

    public IcqProtocol(AbstractServer srv, String uin, String pass) {
        this.srv = srv;
        this.baseUin = uin;
        this.pass = pass;
    }

    public void connect() {
        try {
            con = new OscarConnection(MainProps.getStringProperty("icq.host"), MainProps.getIntProperty("icq.port"),
                    baseUin, pass, (from, text) -> srv.cmd.parse(this, from, text));
            // Reached only after the connection is made; on a failed login con stays null and no
            // sending thread starts.
            mq.start();
            Log.getLogger(srv.getName()).info("Вход в ICQ: " + baseUin);
        } catch (IOException ex) {
            Log.getLogger(srv.getName()).error("Нет входа в ICQ для " + baseUin + ": " + ex.getMessage());
        }
    }

    public void disconnect() {
        mq.stop();
        if (con != null) {
            con.close();
        }
    }

    /**
     * Очередь исходящих сообщений; её поток отправляет их через соединение
     */
    public class MessageQueue implements Runnable {

        private LinkedBlockingQueue<String[]> queue = new LinkedBlockingQueue<String[]>();
        /**
         * volatile so the sending thread sees the null that stop writes.
         */
        private volatile Thread th;

        public void add(String uin, String text) {
            queue.add(new String[] {uin, text});
        }

        void start() {
            th = new Thread(this, "mq-" + baseUin);
            th.start();
        }

        void stop() {
            th = null;
        }

        public void run() {
            Thread me = Thread.currentThread();
            // Each thread runs only while it is the current th. stop sets th to null, and the loop
            // leaves within one 200 ms poll. Messages still queued at that point are not sent.
            while (th == me) {
                try {
                    String[] m = queue.poll(200, TimeUnit.MILLISECONDS);
                    if (m != null) {
                        con.sendMessage(m[0], m[1]);
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
